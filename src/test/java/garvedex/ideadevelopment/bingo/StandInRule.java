package garvedex.ideadevelopment.bingo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.rules.ExternalResource;

import standin.ApiStandIn;

/** Starts the API stand-in on a data file that the test gives, and waits on the app's tasks. */
public class StandInRule extends ExternalResource {

	static final String USER = "{\"TotalBingos\": 3, \"TotalScores\": 40, \"Age\": 20}";
	static final String CONTESTS = "[{\"Id\": 5, \"Title\": \"Шалгалт\", \"BingoLength\": 3, \"Secret\": \"123\", \"AvailableTo\": 1893456000, "
			+ "\"CheatScoreFiftyFifty\": 15, \"CheatScoreIgnoreFirstDigit\": 25}, "
			+ "{\"Id\": 6, \"Title\": \"Хоёр\", \"BingoLength\": 5, \"Secret\": \"98765\", \"AvailableTo\": 1893456000, "
			+ "\"CheatScoreFiftyFifty\": 1, \"CheatScoreIgnoreFirstDigit\": 1}]";
	static final String BANNERS = "[{\"Id\": 9, \"Title\": \"Зар\", \"Description\": \"Тайлбар\", \"NavigateUrl\": \"http://app.example/ad\", "
			+ "\"HtmlText\": \"<b>Зар</b>\", \"ImageUrl\": \"http://contest-api.example/images/ad9.png\", \"AllowedMinAge\": null, \"AllowedMinTime\": null}]";

	ApiStandIn server;

	/** Data with the default user, contests, banners and no messages. */
	public void start() throws Exception {
		start(USER, CONTESTS, BANNERS, "[]");
	}

	public void start(String user, String contests, String banners, String messages) throws Exception {
		File data = File.createTempFile("standin", ".json");
		data.deleteOnExit();
		Files.write(data.toPath(), ("{\"SecondsToShow\": 2, \"NewUser\": " + user + ", \"Contests\": " + contests
				+ ", \"Banners\": " + banners + ", \"Messages\": " + messages + "}").getBytes(StandardCharsets.UTF_8));
		server = new ApiStandIn(data);
		server.start();
	}

	@Override
	protected void after() {
		//An image that a test left loading must not answer the next test's request for the same URL
		AjaxCallback.cancel();
		if (server != null) {
			server.stop();
		}
	}

	/** Posts a form to the stand-in as the user with this token. */
	public static void post(String url, String token, String form) throws Exception {
		HttpPost request = new HttpPost(url);
		request.setHeader("Authorization", "Token test:" + token);
		request.setEntity(new StringEntity(form, ContentType.APPLICATION_FORM_URLENCODED));
		new DefaultHttpClient().execute(request);
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
