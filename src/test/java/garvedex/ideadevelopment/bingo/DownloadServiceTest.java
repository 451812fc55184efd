/*
 * Robolectric tests for DownloadService and for logout. The first starts the service against
 * StandInRule's server and checks what it leaves behind: stats and banner settings in Prefs, a
 * banner table holding only the server's banners, and a downloaded image. The second runs the
 * logout helper of each screen in turn and checks the Facebook session and the stored token.
 */
package garvedex.ideadevelopment.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.facebook.Session;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import garvedex.ideadevelopment.bingo.model.Banner;
import garvedex.ideadevelopment.bingo.sqlite.MySQLiteHelper;

@RunWith(HttpClientTestRunner.class)
public class DownloadServiceTest {

	@Rule
	public StandInRule standIn = new StandInRule();

	Context context = RuntimeEnvironment.getApplication();

	@Test
	public void serviceStoresStatsAndReplacesBannerCache() throws Exception {
		standIn.start();
		Prefs.setMyStringAuthorizationToken(context, "token-1");
		MySQLiteHelper db = new MySQLiteHelper(context);
		// A banner stored before the run must be gone afterwards, since the service replaces the
		// whole cached set.
		db.addBanner(new Banner(1, "old", "", "", "", "http://contest-api.example/images/old.png", "0", "0"));
		// external storage is not mounted here, so the app's cache folder is used
		File image = new File(context.getCacheDir(), "ad9.png");
		// Two users guess contest 5, one with 123 and one with 999; the stats then report 2 users
		// and 1 winner.
		StandInRule.post("https://contest-api.example/api/contests/5/send", "winner", "BingoNumber=123");
		StandInRule.post("https://contest-api.example/api/contests/5/send", "loser", "BingoNumber=999");

		// create().startCommand(0, 1) runs the service the way a startService call does, on the
		// test thread.
		DownloadService service = Robolectric.buildService(DownloadService.class, new Intent(context, DownloadService.class)).create().startCommand(0, 1).get();
		// Users text and the image file are both written in the background, so the test polls for
		// both.
		StandInRule.waitFor(() -> !Prefs.getMyStringTotalUsers(context).isEmpty() && image.exists());
		assertEquals("1", Prefs.getMyStringTotalWinners(context));
		assertEquals("2", Prefs.getMyStringTotalUsers(context));
		assertEquals(2, Prefs.getMyIntBannerSeconds(context));
		assertEquals(20, Prefs.getMyIntUserAge(context));
		List<Banner> banners = db.getAllBanners();
		assertEquals(1, banners.size());
		assertEquals(9, banners.get(0).getBannerId());
		assertEquals("0", banners.get(0).getAllowedMinAge());
		assertEquals("0", banners.get(0).getAllowedMinTime());
		assertTrue(image.length() > 0);

		// A file name with a parent-directory part must not create a file outside the cache
		// folder.
		service.downloadFile("http://contest-api.example/images/x.png", "/../escape.png");
		assertFalse(new File(context.getCacheDir().getParentFile(), "escape.png").exists());
	}

	@Test
	public void logoutClosesTheSessionAndClearsTheToken() {
		// Each of the three screens' static logout is checked against a freshly opened session
		// with its token stored.
		for (Runnable logout : new Runnable[] { () -> DetailActivity.callFacebookLogout(context),
				() -> HistoryActivity.callFacebookLogout(context), () -> MessagesActivity.callFacebookLogout(context) }) {
			Session session = Session.openActiveSession(context);
			Prefs.setMyStringAuthorizationToken(context, session.getAccessToken());
			logout.run();
			assertTrue(session.isClosed());
			assertEquals("", Prefs.getMyStringAuthorizationToken(context));
		}
	}
}
