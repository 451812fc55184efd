/*
 * Shows the signed-in user's messages, fetched from a web service, as a paged list. onCreate first
 * checks connectivity and the stored authorization token. With no connection it only shows a
 * toast, and with no token it opens MainActivity. Otherwise it stores the first-page URL in Prefs
 * and starts MessagesTask, which reads that URL and the token back from Prefs and downloads a JSON
 * array off the UI thread. The task appends each message as a map to listItems and rebinds the
 * list through MessagesAdapter. A footer button stores the next page URL and runs a new task, so
 * pages accumulate in listItems.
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
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends Activity {

    private static final String TAG = "MessagesActivity";
    /**
     * Base endpoint for page 1; later pages append a page query to it in the footer button
     * handler.
     */
    private static final String URL_MESSAGES = "https://app.example/api/account/messages";
    String authToken = "";
    ProgressDialog progressDialog;
    /**
     * These keys are used both to read each JSON message object and to fill the per-message maps,
     * and they must match the keys MessagesAdapter reads.
     */
    static final String KEY_Id = "Id";
    static final String KEY_Text = "Text";
    static final String KEY_Subject = "Subject";
    static final String KEY_Link = "Link";
    static final String KEY_Timestamp = "Timestamp";
    MessagesAdapter messagesAdapter;
    ListView listViewMessages;
    /**
     * This list grows across pages and is never cleared, so each page's messages are added after
     * the earlier ones; the adapter is built over this same list.
     */
    ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
    ConnectionDetector connectionDetector;
    /**
     * One-based page counter that drives the footer-button decision and the scroll position after
     * each load.
     */
    int currentPageNumber = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        // Setting up a toast if not connecting to internet
        connectionDetector = new ConnectionDetector(getApplicationContext());
        // Without a connection nothing is fetched and the list stays empty; the toast is the only
        // feedback.
        if (!connectionDetector.isConnectingToInternet()) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.custom_toast,
                    (ViewGroup) findViewById(R.id.custom_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
            text.setText(R.string.notification_check_internet_connection);
            Toast toast = new Toast(getApplicationContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(layout);
            toast.show();
        } else {
            // Checking if the user is logged in or not
            if (Prefs.getMyStringAuthorizationToken(getApplicationContext()).equals("")) {
                // Checking if the user have messages to be read
                if (Prefs.getMyBooleanHaveMessages(getApplicationContext())) {
                    // The flag is cleared before showing the toast, so the message notice is shown
                    // only once for each time the flag is set.
                    Prefs.setMyBooleanHaveMessages(getApplicationContext(), false);
                    LayoutInflater inflater = getLayoutInflater();
                    View layout = inflater.inflate(R.layout.custom_toast,
                            (ViewGroup) findViewById(R.id.custom_toast_layout));
                    TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
                    text.setText(R.string.notification_you_have_message);
                    Toast toast = new Toast(MessagesActivity.this);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(layout);
                    toast.show();
                    // An empty token means no signed-in user, so both branches open MainActivity;
                    // this one shows the toast first.
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(in);
                } else {
                    Intent in = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(in);
                }
            } else {
                // Setting up logo to be clicked so it closes the activity
                ImageButton imageButtonLogo = (ImageButton) findViewById(R.id.imageButtonLogo);
                imageButtonLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessagesActivity.this.finish();
                    }
                });

                // The URL must be stored before execute, because MessagesTask reads the address
                // from Prefs rather than from a parameter.
                Prefs.setMyStringUrlMessages(getApplicationContext(), URL_MESSAGES);
                MessagesTask messagesTask = new MessagesTask();
                messagesTask.execute();
            }
        }
    }

    // Handling back button pressed in the activity
    @Override
    public void onBackPressed() {
        MessagesActivity.this.finish();
    }

    // Closing the loading dialog with the screen, so that no dismiss comes after the window is gone
    @Override
    protected void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    // Closing the Facebook session and clearing its token information
    public static void callFacebookLogout(Context context) {
        // With a live session, the token is cleared both in the session and in Prefs. An already
        // closed session is left alone. With no active session, a new one is created, made active
        // and closed, while the token in Prefs is left as it is.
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

    /**
     * Each run loads one page: onPreExecute shows a dialog, doInBackground does the HTTP GET, and
     * onPostExecute parses and binds. An AsyncTask instance runs only once, so each page uses a
     * new MessagesTask.
     */
    public class MessagesTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The field is replaced on each run, so onDestroy and onPostExecute dismiss the dialog
            // of the latest task.
            progressDialog = new ProgressDialog(MessagesActivity.this, R.style.CustomProgressDialog);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.layout.progress_animation));
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... nothing) {
            // Stays empty on a non-200 status or on any exception, which onPostExecute treats as
            // nothing to show.
            String strResult = "";
            String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // The header value is the fixed prefix followed by the token saved at login.
                httpGet.setHeader("Authorization", "Token YOUR_API_KEY:" + authToken);
                // The address is whatever was stored last: the base URL from onCreate or a page
                // URL from the footer button.
                httpGet.setURI(new URI(Prefs.getMyStringUrlMessages(getApplicationContext())));
                HttpResponse httpResponse = httpClient.execute(httpGet);
                StatusLine statusLine = httpResponse.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                if (statusCode == 200) {
                    // Reading the response body as a string
                    strResult = EntityUtils.toString(httpResponse.getEntity());
                }
            } catch (UnsupportedEncodingException e) {
                Log.d(TAG, "MessagesTask: UnsupportedEncodingException " + e.getMessage());
            } catch (Exception e) {
                // Network and URI failures are only logged, and the task still returns the empty
                // result.
                Log.d(TAG, "MessagesTask: Exception " + e.getMessage());
            }

            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // An empty result skips parsing and leaves the current list unchanged.
            if (result != "") {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element needs all five keys. If one is missing, get throws
                        // JSONException and the loop stops; maps added so far stay in listItems,
                        // but the list is not rebound for this page.
                        JSONObject element = jsonArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(KEY_Id, element.get(KEY_Id).toString());
                        map.put(KEY_Text, element.get(KEY_Text).toString());
                        map.put(KEY_Subject, element.get(KEY_Subject).toString());
                        map.put(KEY_Link, element.get(KEY_Link).toString());
                        map.put(KEY_Timestamp, element.get(KEY_Timestamp).toString());
                        // Adding the HashMap to our ArrayList
                        listItems.add(map);
                    }
                    if (listItems != null) {
                        // Putting all the data into MessagesAdapter and then merging that with listView
                        listViewMessages = (ListView) findViewById(R.id.listViewMessages);
                        // The footer is added once, on the first page, and only when that page
                        // came back full with 20 items. For example, 19 items on page 1 means no
                        // button, and later pages never add another.
                        if (currentPageNumber == 1 && listItems.size() == 20) {
                            Button btnLoadMore = new Button(MessagesActivity.this);
                            btnLoadMore.setText("өмнөх");
                            listViewMessages.addFooterView(btnLoadMore);
                            btnLoadMore.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    // Moving from page 1 to 2 stores URL_MESSAGES plus ?page=2,
                                    // and the fresh task appends that page's messages.
                                    currentPageNumber = currentPageNumber + 1;
                                    Prefs.setMyStringUrlMessages(getApplicationContext(), URL_MESSAGES + "?page=" + currentPageNumber);
                                    MessagesTask messagesTask = new MessagesTask();
                                    messagesTask.execute();
                                }
                            });
                        }
                        // A new adapter over the whole accumulated list is set each time, so all
                        // loaded pages are shown.
                        messagesAdapter = new MessagesAdapter(getApplicationContext(), listItems);
                        listViewMessages.setAdapter(messagesAdapter);
                        // Scrolls to the first row of the page just loaded: after page 2, (2 - 1)
                        // * 20 = 20 puts the 21st row at the top.
                        listViewMessages.setSelectionFromTop((currentPageNumber - 1) * 20, 0);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "MessagesTask: JSONException " + e.getMessage());
                }
            }
            // Runs on success and on failure alike, so the dialog from onPreExecute closes either
            // way.
            progressDialog.dismiss();
        }
    }
}
