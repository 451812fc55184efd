/*
 * Background service that, on each start request, refreshes contest statistics and the banner
 * cache from the contest API. StatTask stores total winners and users in Prefs. BannerCacheTask
 * stores banner display settings in Prefs, replaces the banner rows held by the SQLite helper, and
 * saves each banner image to a cache directory through downloadFile. The helper is opened in
 * onCreate, used from the banner task's background thread, and closed in onDestroy.
 */
package garvedex.ideadevelopment.bingo;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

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

import garvedex.ideadevelopment.bingo.model.Banner;
import garvedex.ideadevelopment.bingo.sqlite.MySQLiteHelper;

public class DownloadService extends Service {
	
	//Api urls
	private static final String URL_STAT = "http://contest-api.example/api/contests/stat";
	private static final String URL_BANNER_CACHE = "https://contest-api.example/api/banners/cache";
	
	//JSON Keys
	private static final String KEY_Id = "Id";
	private static final String KEY_Title = "Title";
	private static final String KEY_Description = "Description";
	private static final String KEY_NavigateUrl = "NavigateUrl";
	private static final String KEY_HtmlText = "HtmlText";
	private static final String KEY_ImageUrl = "ImageUrl";
	private static final String KEY_AllowedMinAge = "AllowedMinAge";
	private static final String KEY_AllowedMinTime = "AllowedMinTime";
	
	private static final String TAG = "DownloadService";
	
	MySQLiteHelper db;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		db = new MySQLiteHelper(this);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {		
		// Each start request launches a new pair of tasks, so starting the service twice fetches
		// both endpoints twice.
		new StatTask().execute();
		new BannerCacheTask().execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(db!=null) {
			db.close();
		}
	}
	
	/**
	 * Saves the resource at imageUrl under fileName, unless a file of that name already exists; in
	 * that case nothing is fetched, even if the remote image changed. Failures are logged and
	 * swallowed, so a caller looping over banners moves on to the next one.
	 */
	public void downloadFile(String imageUrl, String fileName){		     
		try {
			 File cacheDir;
			 // External storage is used only when it is mounted, in a folder named by the
			 // app_cache_dir string resource; otherwise the app's private cache directory is used.
			 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				 cacheDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_cache_dir));
			 } else {
				 cacheDir = getApplicationContext().getCacheDir();
			 }
			 if(!cacheDir.exists()) {
				 cacheDir.mkdirs();
			 }
			 File destinationFile = new File(cacheDir + File.separator + fileName);
			 // Canonical paths resolve doubled separators and dot segments before the prefix
			 // check. A name such as /a.png gives cacheDir//a.png, which becomes cacheDir/a.png
			 // and passes. A name such as /../a.png resolves to the parent directory and is
			 // rejected.
			 String cachePath = cacheDir.getCanonicalPath() + File.separator;
			 if(!destinationFile.getCanonicalPath().startsWith(cachePath)) {
				 Log.d(TAG, "downloadFile: invalid file name " + fileName);
				 return;
			 }
			 if(!destinationFile.exists()){
				URL u = new URL(imageUrl);
				URLConnection conn = u.openConnection();
				// The length only sizes the in-memory buffer; the bytes themselves come from the
				// stream opened by u.openStream().
				int contentLength = conn.getContentLength();
				DataInputStream stream = new DataInputStream(u.openStream());
				//contentLength is -1 when the server sends no length, so read to the end
				ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(contentLength, 0));
				byte[] buffer = new byte[4096];
				try {
					for(int count; (count = stream.read(buffer)) != -1; ) bytes.write(buffer, 0, count);
				} finally {
					stream.close();
				}
				// The file is created only after the whole image has been read into memory, so a
				// read failure leaves no file behind.
				DataOutputStream fos = new DataOutputStream(new FileOutputStream(destinationFile));
				try {
					fos.write(bytes.toByteArray());
					fos.flush();
				} finally {
					fos.close();
				}
			 }
		} catch (FileNotFoundException e) {
			Log.d(TAG, "downloadFile: FileNotFoundException " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "downloadFile: IOException " + e.getMessage());
		}
	}
	
	//Download banners
	public class BannerCacheTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute(){
		}
		
		/**
		 * Fetches the banner cache with the stored authorization token. Only on HTTP 200 does it
		 * write SecondsToShow and UserAge to Prefs and replace the banner rows; any other status
		 * leaves Prefs, rows and files as they were.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//Authorization
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());	
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet();
				httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				httpGet.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:"+authToken);
				httpGet.setURI(new URI(URL_BANNER_CACHE));
				HttpResponse httpResponse = httpClient.execute(httpGet);
				StatusLine statusLine = httpResponse.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					String strResult = EntityUtils.toString(httpResponse.getEntity()); 
					JSONObject jsonObject = new JSONObject(strResult);
					Prefs.setMyIntBannerSeconds(getApplicationContext(), jsonObject.getInt("SecondsToShow"));
					Prefs.setMyIntUserAge(getApplicationContext(), jsonObject.getInt("UserAge"));
					Log.d(TAG, "BannerCacheTask: UserAge " + Prefs.getMyIntUserAge(getApplicationContext()));
					JSONArray jsonArray = jsonObject.getJSONArray("Banners");
					//Old banners stay until new ones have come
					db.clearDB();
					// Rows are written as each element is read. A missing key ends the loop
					// through the outer catch and keeps only the banners stored before it.
					for(int i=0; i < jsonArray.length(); i++){
						JSONObject element = jsonArray.getJSONObject(i);
						String imageUrl = element.get(KEY_ImageUrl).toString();
						String AllowedMinAge = element.getString(KEY_AllowedMinAge);
						// A JSON null reads back from getString as the text null, and it is stored
						// as 0 instead.
						if(AllowedMinAge.equals("null")) AllowedMinAge = "0";
						String AllowedMinTime = element.getString(KEY_AllowedMinTime);
						if(AllowedMinTime.equals("null")) AllowedMinTime = "0";
						int index = imageUrl.lastIndexOf("/");
						String fileName = imageUrl.substring(index);
						//DB Save operation
						db.addBanner(new Banner(element.getInt(KEY_Id), element.getString(KEY_Title), element.getString(KEY_Description), element.getString(KEY_NavigateUrl),  element.getString(KEY_HtmlText), imageUrl,  AllowedMinAge,  AllowedMinTime));
						//Save files to the cache directory
						downloadFile(imageUrl,fileName);
					}
				}
			} catch (Exception e) {
				Log.d(TAG, "BannerCacheTask: Exception " + e.getMessage());
			}
			return null;
		}
		
		protected void onPostExecute(){
		}
		
	}

	//Download contest stats
	public class StatTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			String strResult = "";
			try {
				 strResult = CommonUtilities.executeHttpGet(URL_STAT, TAG);
			} catch (Exception e) {
				Log.d(TAG, "StatTask: Exception " + e.getMessage());
			}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != "") {
				try {
					// Runs on the main thread. toString stores the counts as text, so a numeric 42
					// is saved as the string 42. A parse or missing-key error leaves the previous
					// Prefs values in place.
					JSONObject json = new JSONObject(result);
					String TotalWinners = json.get("TotalWinners").toString();
					String TotalUsers = json.get("TotalUsers").toString();
					Prefs.setMyStringTotalWinners(getApplicationContext(), TotalWinners);
					Prefs.setMyStringTotalUsers(getApplicationContext(), TotalUsers);
				} catch (JSONException e) {
					Log.d(TAG, "StatTask: JSONException " + e.getMessage());
				}
			}
			
		}
	}
	
}
