/*
 * Entry screen that gets the user logged in and then opens the first contest. When there is no
 * network, only a custom toast is shown. Otherwise the login button, or a token already stored in
 * Prefs, leads to startContests. That method starts DownloadService and runs ContestsTask. The
 * task shows a progress dialog, GETs the contest list with the stored token in the Authorization
 * header, and parses the JSON array into Id, Title and BingoLength maps. It then starts
 * DetailActivity with the whole list and the first contest selected.
 */
package garvedex.ideadevelopment.bingo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	//API url
	private static final String URL_CONTESTS = "https://contest-api.example/api/contests";
	//JSON Keys
	static final String KEY_Contests = "Contests";
	static final String KEY_Id = "Id";
	static final String KEY_Title = "Title";
	static final String KEY_BingoLength = "BingoLength";
	/**
	 * Extra name for the index of the chosen contest in the list; DetailActivityTest builds its
	 * intent with the same key names.
	 */
	static final String KEY_Position = "Contests_Selected";

	private static final String TAG = "MainActivity";

	/**
	 * Shared between onPreExecute, which creates it, and onPostExecute, which dismisses it.
	 */
	ProgressDialog progressDialog;
	ConnectionDetector connectionDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		//Check internet connection
		connectionDetector = new ConnectionDetector(getApplicationContext());
		// When offline, the login button never gets a listener, so tapping it does nothing until
		// the screen is created again.
		if(!connectionDetector.isConnectingToInternet()){
			//Show toast
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) findViewById(R.id.custom_toast_layout));
			TextView text = (TextView)layout.findViewById(R.id.custom_toast_text);
			text.setText(R.string.notification_check_internet_connection);
			Toast toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();
		} else {
			Button loginButton = (Button)findViewById(R.id.loginButton);
			loginButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The Facebook session is opened only when no token is stored. The session's
					// access token is saved before the contests are loaded.
					if(Prefs.getMyStringAuthorizationToken(getApplicationContext()).equals("")) {
						Session session = Session.openActiveSession(MainActivity.this);
						Prefs.setMyStringAuthorizationToken(getApplicationContext(), session.getAccessToken());
					}
					startContests();
				}
			});
			// A token kept from an earlier run skips the button and loads the contests at once.
			if(!Prefs.getMyStringAuthorizationToken(getApplicationContext()).equals("")) {
				startContests();
			}
		}
	}

	//Logged in: cache stats and banners, then open the first contest
	public void startContests() {
		// The service and the task are started back to back; the code imposes no order between
		// their network calls.
		startService(new Intent(getApplicationContext(), DownloadService.class));
		new ContestsTask().execute();
	}

	public class ContestsTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MainActivity.this, R.style.CustomProgressDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.layout.progress_animation));
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// This empty string is what gets returned on a non-200 status or a thrown exception.
			String strResult = "";
			//Authorization
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				// The stored login token is appended after the colon, so each request carries the
				// current user's token.
				httpGet.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:"+authToken);
				httpGet.setURI(new URI(URL_CONTESTS));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (UnsupportedEncodingException e) {
				// This catch must come before the general Exception one, because Java rejects a
				// subclass catch placed after its superclass.
				Log.d(TAG, "ContestsTask: UnsupportedEncodingException " + e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "ContestsTask: Exception " + e.getMessage());
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissed before parsing, so the spinner closes even when the body cannot be parsed.
			progressDialog.dismiss();
			try {
				ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
				// An empty result, as left by a failed request, makes the JSONArray constructor
				// throw. That is caught below, so no screen opens.
				JSONArray jsonArray = new JSONArray(result);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject element = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// toString turns numeric fields into text, for example a BingoLength of 3
					// becomes "3". A missing key throws JSONException and drops the whole list.
					map.put(KEY_Id, element.get(KEY_Id).toString());
					map.put(KEY_Title, element.get(KEY_Title).toString());
					map.put(KEY_BingoLength, element.get(KEY_BingoLength).toString());
					listItems.add(map);
				}
				// An empty array leaves the user on this screen with no message.
				if(listItems.size() > 0) {
					Intent in = new Intent(getApplicationContext(), DetailActivity.class);
					// ArrayList and HashMap are Serializable, so the whole list goes as one extra
					// and the next screen can offer every contest.
					in.putExtra(KEY_Contests, listItems);
					// The first contest's Id and length are sent with index 0, so the three extras
					// describe the same entry.
					in.putExtra(KEY_Id, listItems.get(0).get(KEY_Id));
					in.putExtra(KEY_BingoLength, listItems.get(0).get(KEY_BingoLength));
					in.putExtra(KEY_Position, 0);
					startActivity(in);
				}
			} catch (JSONException e) {
				Log.d(TAG, "ContestsTask: JSONException " + e.getMessage());
			}
		}
	}
}
