/*
 * Fetches a URL with a plain HTTP GET and returns the response body as text. Any status other than
 * 200, and any exception, is logged under the caller's tag and gives an empty string.
 */
package garvedex.ideadevelopment.bingo;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public final class CommonUtilities {

	//GET the url: the body on 200, "" otherwise
	public static String executeHttpGet(String url, String tag) {
		// The empty string is kept on every failure path, so an empty 200 body and a failed
		// request look the same to callers.
		String strResult = "";
		try {
			// A new client is built on each call, so no connection state is carried between
			// requests.
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			} else {
				Log.d(tag, "executeHttpGet: status code " + statusCode);
			}
		} catch (Exception e) {
			Log.d(tag, "executeHttpGet: Exception " + e.getMessage());
		}
		return strResult;
	}
}
