/*
 * Shows a contest's winner history as a paged list fetched from the contest API. When offline,
 * onCreate shows a toast and stops. Otherwise it reads the contest id from the launching intent,
 * stores the first-page URL in Prefs and starts HistoryTask. HistoryTask reads that URL back,
 * downloads a JSON array, appends its rows to listItems and rebuilds the adapter. A footer button,
 * added only after a full first page, raises the page number, stores the next page URL and runs
 * another task, so the list grows page by page.
 */
package garvedex.ideadevelopment.bingo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryActivity extends Activity {
	
	//API url
	private static final String URL_CONTESTS_DETAIL = "https://contest-api.example/api/contests/";
	//JSON Keys
	static final String KEY_Id = "Id";
	static final String KEY_User = "User";
	static final String KEY_Timestamp = "Timestamp";
	static final String KEY_BingoNumber = "BingoNumber";
	static final String KEY_AvatarUrl = "AvatarUrl";
	
	private static final String TAG = "HistoryActivity";
	
	/**
	 * If the intent has no Id extra this is null, and the URL is built with the text null in its
	 * place.
	 */
	String bingoId = "";
	
	//Local arrayList to store response
	ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Raised only by the footer button; it drives both the footer rule and the scroll position.
	 */
	int currentPageNumber = 1;
	
	ListView listViewHistory;
	HistoryAdapter historyAdapter;
	ProgressDialog progressDialog;
	
	//Network connection detector
	ConnectionDetector connectionDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		
		//Check internet connection
		connectionDetector = new ConnectionDetector(getApplicationContext());
		// When offline, only the toast is shown: the logo button gets no listener and nothing is
		// loaded.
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
			
			ImageButton imageButtonLogo = (ImageButton)findViewById(R.id.imageButtonLogo);
			imageButtonLogo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			
			//Retrieve intent values
			Intent intent = getIntent();
			bingoId = intent.getStringExtra(KEY_Id);
			// The URL is passed through Prefs rather than a field, and HistoryTask reads whatever
			// was stored last.
			Prefs.setMyStringUrlHistory(getApplicationContext(), URL_CONTESTS_DETAIL + bingoId + "/history");
			//Start loading data
			new HistoryTask().execute();
		}
	}
	
	public class HistoryTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			// Each task creates a new dialog and overwrites the field, so onDestroy dismisses only
			// the latest one.
			progressDialog = new ProgressDialog(HistoryActivity.this, R.style.CustomProgressDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.layout.progress_animation));
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
			progressDialog.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			String strResult = "";
			//Authorization
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());	
			try {
				HttpClient httpClient = new DefaultHttpClient();
				
				//Set user agent
	            httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
	            
				HttpGet httpGet = new HttpGet();
				httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				httpGet.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:"+authToken);
				httpGet.setURI(new URI(Prefs.getMyStringUrlHistory(getApplicationContext())));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				// Any other status leaves the result empty. new JSONArray on an empty string then
				// throws in onPostExecute, which logs the error and still dismisses the dialog.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					strResult = EntityUtils.toString(httpResponse.getEntity()); 
				}
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "HistoryTask: UnsupportedEncodingException " + e.getMessage());
			}
			catch (Exception e) {
				Log.d(TAG, "HistoryTask: Exception " + e.getMessage());
			}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				JSONArray jsonArray = new JSONArray(result);
				for(int i=0; i<jsonArray.length(); i++){
					JSONObject element = jsonArray.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					// get throws for a missing key, which ends the page at that element while rows
					// already added stay. JSON null values become the text null.
					map.put(KEY_User, element.get(KEY_User).toString());
					map.put(KEY_Timestamp, element.get(KEY_Timestamp).toString());
					map.put(KEY_BingoNumber, element.get(KEY_BingoNumber).toString());
					map.put(KEY_AvatarUrl, element.get(KEY_AvatarUrl).toString());
					listItems.add(map);
				}
				if (listItems != null) {
					listViewHistory = (ListView)findViewById(R.id.listViewHistory);
					//Display Loadmore button ONLY if it's the first page and list size 20
					if(currentPageNumber == 1 && listItems.size() == 20) {
						Button btnLoadMore = new Button(HistoryActivity.this);
						btnLoadMore.setText("өмнөх");
						listViewHistory.addFooterView(btnLoadMore);	
						btnLoadMore.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// Page 2 stores .../history?page=2, so the new task fetches that
								// page and appends it after the existing rows.
								currentPageNumber++;
								Prefs.setMyStringUrlHistory(getApplicationContext(), URL_CONTESTS_DETAIL + bingoId + "/history?page="+currentPageNumber);
								new HistoryTask().execute();
							}
						});
					}
					// A fresh adapter over the same growing list redraws every page loaded so far.
					historyAdapter = new HistoryAdapter(getApplicationContext(), listItems);
					listViewHistory.setAdapter(historyAdapter);
					//Move scroll position to  selected item (display first item in next page)
					listViewHistory.setSelectionFromTop((currentPageNumber-1)*20, 0);
				}
			} catch (JSONException e) {
				Log.d(TAG, "HistoryTask: JSONException " + e.getMessage());
			}
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onBackPressed(){
		finish();
	}
	
	//Closes the loading dialog with the screen, so that no dismiss comes after the window is gone
	@Override
	protected void onDestroy(){
		if(progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}
	
	//Logout from facebook
	public static void callFacebookLogout(Context context) {
	    // Clears the app authorization token only when an open active session existed. Without an
	    // active session, a new one is created, made active and closed, and the app token is left
	    // as it was. An already closed active session is left alone.
	    Session session = Session.getActiveSession();
	    if (session != null) {
	        if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();
	            Prefs.setMyStringAuthorizationToken(context, "");
	        }
	    } else {
	        session = new Session(context);
	        Session.setActiveSession(session);
	        session.closeAndClearTokenInformation();
	    }
	}
	
}
