/*
 * Checks MainActivity start-up with Robolectric shadows. One test starts the local API server with
 * StandInRule's default data, clicks login and follows the result into the DetailActivity intent.
 * The other removes the active network and expects only a toast. Started services and activities
 * are read from the activity's shadow queues: getNext… takes an entry off the queue and peek…
 * leaves it there.
 */
package garvedex.ideadevelopment.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpClientTestRunner.class)
public class MainActivityTest {

	/**
	 * After each test the rule cancels pending AjaxCallback requests and stops its server only if
	 * start was called, so noNetworkShowsToast, which never starts one, needs no cleanup of its
	 * own.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();

	@Test
	public void loginStoresTokenStartsServiceAndOpensFirstContest() throws Exception {
		standIn.start();
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(R.id.loginButton).performClick();

		assertFalse(Prefs.getMyStringAuthorizationToken(activity).isEmpty());
		assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
		// The detail intent may arrive later than the click, so waitFor idles the main looper and
		// checks again for up to ten seconds; peek leaves the intent queued for the next line to
		// take.
		StandInRule.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The default data lists contest Id 5 (BingoLength 3) before Id 6 (BingoLength 5), and the
		// server answers in that order, so index 0 gives "5" and "3" as string extras.
		assertEquals("5", detail.getStringExtra("Id"));
		assertEquals("3", detail.getStringExtra("BingoLength"));
		assertEquals(0, detail.getIntExtra("Contests_Selected", -1));
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, String>> contests = (ArrayList<HashMap<String, String>>) detail.getSerializableExtra("Contests");
		// Both contests travel in the Contests extra with every field as a String, so the second
		// one's length reads "5".
		assertEquals(2, contests.size());
		assertEquals("Хоёр", contests.get(1).get("Title"));
		assertEquals("5", contests.get(1).get("BingoLength"));
	}

	@Test
	public void noNetworkShowsToast() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active NetworkInfo is how Robolectric reports that there is no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(activity.getString(R.string.notification_check_internet_connection),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString());
		// No server was started here, and the activity must not start DownloadService either.
		assertNull(shadowOf(activity).getNextStartedService());
	}
}
