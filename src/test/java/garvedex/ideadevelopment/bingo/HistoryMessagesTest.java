/*
 * Robolectric tests for the history and messages lists, run against StandInRule's server. entries
 * builds JSON arrays of numbered items, and the tests check order, row contents, row colours, and
 * paging through a trailing load-more button. They also check that a loading dialog is closed when
 * the screen goes away, that a logged-out user is sent to login, and the offline toast.
 */
package garvedex.ideadevelopment.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(HttpClientTestRunner.class)
public class HistoryMessagesTest {

	@Rule
	public StandInRule standIn = new StandInRule();

	Context context = RuntimeEnvironment.getApplication();

	/**
	 * The format gets i twice, so the history format with i = 7 yields user "u7" and time
	 * "10:07:00".
	 */
	private static String entries(int count, String format) {
		StringBuilder list = new StringBuilder("[");
		for (int i = 1; i <= count; i++) {
			list.append(i > 1 ? "," : "").append(String.format(format, i, i));
		}
		return list.append("]").toString();
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	/**
	 * The load-more button is always the last adapter item, after the rows.
	 */
	private static void loadMore(ListView list) {
		Button more = (Button) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals("өмнөх", more.getText().toString());
		more.performClick();
	}

	@Test
	public void historyListsNewestFirstAndPagesBack() throws Exception {
		// 25 entries, so the first page cannot hold them all.
		String history = entries(25, "{\"User\": \"u%d\", \"Timestamp\": \"2026-12-01 10:%02d:00\", \"BingoNumber\": \"123\", \"AvatarUrl\": \"http://contest-api.example/images/a.png\"}");
		standIn.start(StandInRule.USER, "[{\"Id\": 5, \"Title\": \"T\", \"BingoLength\": 3, \"Secret\": \"123\", \"AvailableTo\": 1893456000, "
				+ "\"CheatScoreFiftyFifty\": 1, \"CheatScoreIgnoreFirstDigit\": 1, \"History\": " + history + "}]", "[]", "[]");
		Prefs.setMyStringAuthorizationToken(context, "token-1");
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, new Intent(context, HistoryActivity.class).putExtra("Id", "5")).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listViewHistory);
		StandInRule.waitFor(() -> list.getAdapter() != null);
		// 21 items are 20 rows plus the load-more button; the first row is u25, so the newest
		// comes first.
		assertEquals(21, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("u25", text(first, R.id.historyUser));
		assertEquals("123", text(first, R.id.historyBingoNumber));
		assertEquals("2026-12-01 10:25:00", text(first, R.id.historyTimestamp));

		loadMore(list);
		// After one more page, 26 items are all 25 rows plus the button, and u1 sits last at index
		// 24.
		StandInRule.waitFor(() -> list.getAdapter().getCount() == 26);
		assertEquals("u1", text(list.getAdapter().getView(24, null, list), R.id.historyUser));
		activity.findViewById(R.id.imageButtonLogo).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void messagesListAlternateColoursAndPageBack() throws Exception {
		standIn.start(StandInRule.USER, StandInRule.CONTESTS, "[]",
				entries(21, "{\"Id\": %d, \"Subject\": \"s%d\", \"Text\": \"t\", \"Link\": \"http://app.example/l\", \"Timestamp\": \"2026-12-01\"}"));
		Prefs.setMyStringAuthorizationToken(context, "token-1");
		MessagesActivity activity = Robolectric.setupActivity(MessagesActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listViewMessages);
		StandInRule.waitFor(() -> list.getAdapter() != null);
		// 21 messages again give 20 rows plus the button, with Id 21 first.
		assertEquals(21, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("21", text(first, R.id.messagesId));
		assertEquals("s21", text(first, R.id.messagesSubject));
		assertEquals("http://app.example/l", text(first, R.id.messagesLink));
		// Row 0 and row 1 get different backgrounds, so rows alternate colour.
		assertEquals(0xfff3f3f3, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals(0xffffffff, ((ColorDrawable) list.getAdapter().getView(1, null, list).getBackground()).getColor());

		loadMore(list);
		// 22 items are all 21 messages plus the button, with Id 1 last.
		StandInRule.waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("1", text(list.getAdapter().getView(20, null, list), R.id.messagesId));
	}

	@Test
	public void leavingBeforeTheListLoadsClosesTheDialogOnBothScreens() throws Exception {
		standIn.start();
		Prefs.setMyStringAuthorizationToken(context, "token-1");
		for (ActivityController<?> screen : new ActivityController<?>[] { Robolectric.buildActivity(MessagesActivity.class),
				Robolectric.buildActivity(HistoryActivity.class, new Intent(context, HistoryActivity.class).putExtra("Id", "5")) }) {
			// the stand-in answers nothing while the test holds it
			synchronized (standIn.server) {
				screen.setup();
				Dialog loading = ShadowDialog.getLatestDialog();
				assertTrue(loading.isShowing());
				screen.pause().stop().destroy();
				assertFalse(loading.isShowing());
			}
		}
	}

	@Test
	public void messagesLoggedOutGoToLoginWithMessageToast() {
		Prefs.setMyBooleanHaveMessages(context, true);
		MessagesActivity activity = Robolectric.setupActivity(MessagesActivity.class);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(context.getString(R.string.notification_you_have_message), text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_text));
		assertFalse(Prefs.getMyBooleanHaveMessages(context));
	}

	@Test
	public void noNetworkShowsToastOnBothScreens() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Robolectric.setupActivity(MessagesActivity.class);
		// Each screen shows exactly one toast when offline; the count goes 1, then 2.
		assertEquals(1, ShadowToast.shownToastCount());
		Robolectric.setupActivity(HistoryActivity.class);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(context.getString(R.string.notification_check_internet_connection), text(ShadowToast.getLatestToast().getView(), R.id.custom_toast_text));
	}
}
