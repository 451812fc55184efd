/*
 * Shows one contest's detail screen, where the user types a guessed number into up to twelve
 * single-character boxes and sends it to a contest web API. onCreate wires the boxes, help toggles
 * and contest grid, then DetailTask fetches the contest, resets the boxes through checkBingoLength
 * and fills in score, bingo count, time left and the cost of each help. A guess goes through
 * checkBingo, requestBingo and BingoTask, then a timed banner popup whose countdown reports the
 * banner and runs DetailTask again. The two help toggles share flag fields with DetailTask and
 * clearBingo, and their use is stored per contest in Prefs so that a reload turns them back on
 * without asking again.
 */
package garvedex.ideadevelopment.bingo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.facebook.Session;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import garvedex.ideadevelopment.bingo.model.Banner;
import garvedex.ideadevelopment.bingo.sqlite.MySQLiteHelper;

/**
 * A single Activity drives the screen. All network work runs in inner AsyncTasks that read and
 * write this activity's fields, so bingoId, bingoLength and the help flags must be set on the UI
 * thread before a task is started.
 */
@SuppressLint("SimpleDateFormat")
public class DetailActivity extends Activity {

	/**
	 * Log tag shared by every debug message in this class and its tasks.
	 */
	private static final String TAG = "DetailActivity";
	/**
	 * Base of the contest endpoints. DetailTask sends a GET to this base plus bingoId, and
	 * BingoTask and BingoFiftyTask POST to the base plus bingoId plus "/send".
	 */
	private static final String URL_CONTESTS_DETAIL = "https://contest-api.example/api/contests/";
	/**
	 * BannerTask posts the shown BannerId here when a banner popup opens.
	 */
	private static final String URL_BANNER = "https://contest-api.example/api/banners/start";
	/**
	 * BannerDoneTask posts to this base plus bannerId plus "/done" once the banner countdown ends.
	 */
	private static final String URL_BANNER_DONE = "https://contest-api.example/api/banners/";
	
	/**
	 * textViewBingo and textViewScore show TotalBingos and TotalScores from the last detail
	 * response. The help toggles may write a reduced score into textViewScore for display only,
	 * leaving totalScore unchanged.
	 */
	TextView textViewBingo;
	TextView textViewScore;
	TextView textViewContestTitle;
	TextView textViewAvailableTo;
	TextView textViewStatActivities;
	TextView textViewStatUsers;
	
	/**
	 * Views of the clock popup, looked up again each time initiatePopupWindowClock inflates it.
	 */
	TextView textViewPopupInfo;
	TextView textViewSecond;
	Button buttonClosePopupClock;
	PopupWindow popupWindowClock;
	/**
	 * Banner popup. Its showing state is checked when the countdown finishes, so it is dismissed
	 * only if it is still open.
	 */
	PopupWindow popupWindowBanner;
	
	/**
	 * Three rows of four boxes. checkBingoLength hides the rows that hold no visible box.
	 */
	LinearLayout linearLayoutBox1;
	LinearLayout linearLayoutBox2;
	LinearLayout linearLayoutBox3;
	RelativeLayout relativeLayoutScore;
	RelativeLayout relativeLayoutBingo;
	
	/**
	 * Both stat panels open HistoryActivity for the current contest.
	 */
	LinearLayout linearLayoutStatUsers;
	LinearLayout linearLayoutStatActivities;
	
	EditText editText1;
	EditText editText2;
	EditText editText3;
	EditText editText4;
	EditText editText5;
	EditText editText6;
	EditText editText7;
	EditText editText8;
	EditText editText9;
	EditText editText10;
	EditText editText11;
	EditText editText12;
	/**
	 * The twelve boxes in order, so index i is box i+1. It is filled at the end of onCreate's
	 * online branch, and checkBingoLength, checkBingo and requestBingo index into it, which needs
	 * all twelve entries.
	 */
	List<EditText> editTextList = new ArrayList<EditText>();
	
	/**
	 * Help toggles. The digit help disables box 1; the fifty help sends a request and shows the
	 * server's reply text.
	 */
	ToggleButton toggleButtonChanceDigit;
	ToggleButton toggleButtonChanceFifty;
	
	/**
	 * Keys used both as intent extras and as detail JSON field names. KEY_Id names the contest id
	 * in both places, and KEY_Position is the grid index extra.
	 */
	static final String KEY_Contests = "Contests";
	static final String KEY_User = "User";
	static final String KEY_User_TotalBingos = "TotalBingos";
	static final String KEY_User_TotalScores = "TotalScores";
	static final String KEY_User_AvatarUrl = "AvatarUrl";
	static final String KEY_Title = "Title";
	static final String KEY_AvailableTo = "AvailableTo";
	static final String KEY_StatActivities = "StatActivities";
	static final String KEY_StatUsers = "StatUsers";
	static final String KEY_BingoLength = "BingoLength";
	static final String KEY_ContestActivityCheatScoreFiftyFifty = "ContestActivityCheatScoreFiftyFifty";
	static final String KEY_ContestActivityCheatScoreIgnoreFirstDigit = "ContestActivityCheatScoreIgnoreFirstDigit";
	static final String KEY_Id = "Id";
	static final String KEY_UtcNow = "UtcNow";
	static final String KEY_Position = "Contests_Selected";
    
	/**
	 * Created in BingoFiftyTask.onPreExecute and dismissed in its onPostExecute and in onDestroy.
	 */
	ProgressDialog progressDialog;
	DetailAdapter detailAdapter;
	/**
	 * Checked before every action that needs the network; when offline, a custom toast is shown
	 * instead.
	 */
	ConnectionDetector connectionDetector;
	MySQLiteHelper db;
	
	/**
	 * Id of the contest on screen. When it is empty, onCreate starts no DetailTask. Grid clicks
	 * overwrite it, and so does the Id in every detail response.
	 */
	String bingoId = "";
	/**
	 * Score from the last detail response. Each help compares its cost against this value.
	 */
	int totalScore = 0;
	/**
	 * Starts at 1 so checkBingo lets a guess through before the first detail arrives. A value of 0
	 * from the server makes checkBingo refuse every submission.
	 */
	int totalBingo = 1;
	/**
	 * Help costs from the detail response. They start at 0, so until a response arrives the score
	 * check always passes.
	 */
	int cheatScoreFiftyFifty = 0;
	int cheatScoreIgnoreFirstDigit = 0;
	/**
	 * Number of visible boxes. It must stay within 0 to 12, because checkBingoLength, checkBingo
	 * and requestBingo read editTextList up to this index.
	 */
	int bingoLength = 0;
	
	/**
	 * In-use flags of the two helps. Each toggle refuses to turn on while the other help's flag is
	 * true.
	 */
	Boolean UseFiftyFifty = false;
	Boolean UseIgnoreFirstDigit = false;
	/**
	 * When true, unchecking the digit toggle forces it back on. DetailTask sets it when Prefs
	 * records the help as already used for this contest, and clearBingo clears it.
	 */
	Boolean useForUsedDigit = false;
	/**
	 * One-shot flag that tells the fifty toggle's unchecked branch to reset only, instead of
	 * re-checking and sending the request again.
	 */
	Boolean useForClearFifty = false;
	/**
	 * One-shot flags set by DetailTask just before it re-checks a stored help, so the checked
	 * branch skips the score test and confirm dialog and clears the flag.
	 */
	Boolean hideAlertDialogFifty = false;
	Boolean hideAlertDialogDigit = false;
	
	/**
	 * Contest maps taken from the intent. They feed the grid adapter and are looked up by grid
	 * position on a click.
	 */
	ArrayList<HashMap<String, String>> listItems = new ArrayList<HashMap<String, String>>();
	
	/**
	 * UI-thread handler that drives the banner countdown, one tick per second.
	 */
	Handler handler = new Handler();
	
	//banner
	String bannerId = "";
	/**
	 * URL opened when the banner image is tapped. A null or empty value makes the tap do nothing.
	 */
	String navigateUrl = "";
	/**
	 * Read from Prefs each time a banner opens. runSeconds counts countdown ticks from 0 up to
	 * SecondsToShow.
	 */
	int UserAge;
	int SecondsToShow;
	int runSeconds;
	
    /**
     * Builds the screen only when online. Offline, it shows a toast, attaches no listeners and
     * starts no task. Online, it wires navigation, stat panels, help toggles and the twelve box
     * watchers, then reads the contest list, id and length from the intent and starts DetailTask
     * when an id was passed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        
        connectionDetector = new ConnectionDetector(getApplicationContext());
        if(!connectionDetector.isConnectingToInternet()){
    		//alert message in custom toast
    		LayoutInflater inflater = getLayoutInflater();
    		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
    		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
    		text.setText(R.string.notification_check_internet_connection);
    		Toast toast = new Toast(getApplicationContext());
    		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
    		toast.setDuration(Toast.LENGTH_LONG);
    		toast.setView(layout);
    		toast.show();
        }else{
        	// Keeps the keyboard hidden when the screen opens. checkBingo later shows it on the
        	// first empty box.
        	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        	db=new MySQLiteHelper(this);

            ImageButton imageButtonLogo = (ImageButton)findViewById(R.id.imageButtonLogo);
            imageButtonLogo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	// The logo closes this screen and returns to the previous one.
                	finish();
                }
            });
            
            ImageButton imageButtonMessages = (ImageButton)findViewById(R.id.imageButtonMessages);
            imageButtonMessages.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	if(!connectionDetector.isConnectingToInternet()){
            			//alert message in custom toast
           		    LayoutInflater inflater = getLayoutInflater();
           		    View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) view.findViewById(R.id.custom_toast_layout));
           		    TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
           		    text.setText(R.string.notification_check_internet_connection);
           		    Toast toast = new Toast(getApplicationContext());
           		    toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
           		    toast.setDuration(Toast.LENGTH_LONG);
           		    toast.setView(layout);
           		    toast.show();
            		}else{
	                    // Hides the keyboard before leaving, using the currently focused view's
	                    // window token.
	                    InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
	                    inputManager.hideSoftInputFromWindow(DetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	                	Intent in = new Intent(getApplicationContext(), MessagesActivity.class);
	                    startActivity(in);
                	}
                }
            });
            
            ImageButton imageButtonSend = (ImageButton)findViewById(R.id.imageButtonSend);
            imageButtonSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	if(!connectionDetector.isConnectingToInternet()){
    		       		//alert message in custom toast
    		       		LayoutInflater inflater = getLayoutInflater();
    		       		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) view.findViewById(R.id.custom_toast_layout));
    		       		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
    		       		text.setText(R.string.notification_check_internet_connection);
    		       		Toast toast = new Toast(getApplicationContext());
    		       		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
    		       		toast.setDuration(Toast.LENGTH_LONG);
    		       		toast.setView(layout);
    		       		toast.show();
		           }else{
		               // The send button shows the confirm dialog only when checkBingo passes.
		               // requestBingo runs only on the positive answer; the negative answer just
		               // closes the dialog.
		               if(checkBingo()){
		               	AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
		     		    builder.setMessage(R.string.alert_bingo_message).setCancelable(false);
		     		    builder.setPositiveButton(getResources().getString(R.string.alert_bingo_yes),new DialogInterface.OnClickListener() {
			     			public void onClick(DialogInterface dialog, int id) {
			     				requestBingo();
			     			}
		     		    });
		     		    builder.setNegativeButton(getResources().getString(R.string.alert_bingo_no),new DialogInterface.OnClickListener() {
			     			public void onClick(DialogInterface dialog, int id) {
			     				dialog.cancel();
			     			}
		     		    });
		     		    AlertDialog alert = builder.create();
		     		    alert.show();
		               }
		           }
                }
            });

            textViewContestTitle = (TextView)findViewById(R.id.textViewContestTitle);
            textViewBingo = (TextView)findViewById(R.id.textViewBingo);
            textViewScore = (TextView)findViewById(R.id.textViewScore);
            
            textViewAvailableTo = (TextView)findViewById(R.id.textViewAvailableTo);
            // Tapping the time-left text opens the clock popup, which shows the server time that
            // DetailTask last saved in Prefs.
            textViewAvailableTo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	//initiate popup window
                	initiatePopupWindowClock();
                }
            });

            textViewStatActivities = (TextView)findViewById(R.id.textViewStatActivities);
            textViewStatUsers = (TextView)findViewById(R.id.textViewStatUsers);

            linearLayoutStatActivities=(LinearLayout)findViewById(R.id.linearLayoutStatActivities);
            linearLayoutStatActivities.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	if(!connectionDetector.isConnectingToInternet()){
    		       		//alert message in custom toast
    		       		LayoutInflater inflater = getLayoutInflater();
    		       		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) view.findViewById(R.id.custom_toast_layout));
    		       		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
    		       		text.setText(R.string.notification_check_internet_connection);
    		       		Toast toast = new Toast(getApplicationContext());
    		       		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
    		       		toast.setDuration(Toast.LENGTH_LONG);
    		       		toast.setView(layout);
    		       		toast.show();
                	}else{ 
    	                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    	                inputManager.hideSoftInputFromWindow(DetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    		       		Intent in = new Intent(getApplicationContext(), HistoryActivity.class);
    					// Passes the current contest id so the history screen opens the same
    					// contest.
    					in.putExtra(KEY_Id, bingoId);
                		startActivity(in);
                	}
                }
            });
            linearLayoutStatUsers=(LinearLayout)findViewById(R.id.linearLayoutStatUsers);
            linearLayoutStatUsers.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                	if(!connectionDetector.isConnectingToInternet()){
    		       		//alert message in custom toast
    		       		LayoutInflater inflater = getLayoutInflater();
    		       		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) view.findViewById(R.id.custom_toast_layout));
    		       		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
    		       		text.setText(R.string.notification_check_internet_connection);
    		       		Toast toast = new Toast(getApplicationContext());
    		       		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
    		       		toast.setDuration(Toast.LENGTH_LONG);
    		       		toast.setView(layout);
    		       		toast.show();
                	}else{ 
		                InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		                inputManager.hideSoftInputFromWindow(DetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

	                	Intent in = new Intent(getApplicationContext(), HistoryActivity.class);
            			in.putExtra(KEY_Id, bingoId);
	            		startActivity(in);
                	}
                }
            });
            
            relativeLayoutScore=(RelativeLayout)findViewById(R.id.relativeLayoutScore);
            // Score and bingo panels only show an explanatory toast.
            relativeLayoutScore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
	               		//alert message in custom toast
	               		LayoutInflater inflater = getLayoutInflater();
	               		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
	               		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
	               		text.setText(R.string.notification_score);
	               		Toast toast = new Toast(DetailActivity.this);
	               		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
	               		toast.setDuration(Toast.LENGTH_LONG);
	               		toast.setView(layout);
	               		toast.show();
                	}
            });
            // Returning true consumes the long click so no other long-press handling follows.
            relativeLayoutScore.setOnLongClickListener(new View.OnLongClickListener() {
            	public boolean onLongClick(View v) {
            	    return true;
            	}
            });
            relativeLayoutBingo=(RelativeLayout)findViewById(R.id.relativeLayoutBingo);
            relativeLayoutBingo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
	               		//alert message in custom toast
	               		LayoutInflater inflater = getLayoutInflater();
	               		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
	               		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
	               		text.setText(R.string.notification_bingo);
	               		Toast toast = new Toast(DetailActivity.this);
	               		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
	               		toast.setDuration(Toast.LENGTH_LONG);
	               		toast.setView(layout);
	               		toast.show();
                	}
            });
            relativeLayoutBingo.setOnLongClickListener(new View.OnLongClickListener() {
            	public boolean onLongClick(View v) {
            	    return true;
            	}
            });
            
            toggleButtonChanceDigit=(ToggleButton) findViewById(R.id.toggleButtonChanceDigit);
            toggleButtonChanceFifty=(ToggleButton) findViewById(R.id.toggleButtonChanceFifty);
            // The digit help disables box 1 so the guess is sent with "+" in its place. Every
            // setChecked call inside this listener fires it again with the new state, so a refusal
            // in the checked branch runs through the unchecked branch next.
            toggleButtonChanceDigit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		            if (isChecked) {
		          		// The two helps exclude each other, so the digit help cannot start while
		          		// the fifty help is on.
		          		if(UseFiftyFifty){
		          			UseIgnoreFirstDigit = false;
		          			toggleButtonChanceDigit.setChecked(false);
		          			textViewScore.setText(String.valueOf(totalScore));
		          			//alert message in custom toast
		          			LayoutInflater inflater = getLayoutInflater();
		          			View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		          			TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
		          			text.setText(R.string.notification_cannot_check_first);
		          			Toast toast = new Toast(DetailActivity.this);
				          	toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
				          	toast.setDuration(Toast.LENGTH_LONG);
				          	toast.setView(layout);
				          	toast.show();
		          		}else{
		          			// Refuses when the cost exceeds the score, unless a stored use is
		          			// being restored. For example, a score of 30 and a cost of 50 give
		          			// -20, so the toggle is turned back off.
		          			if(totalScore-cheatScoreIgnoreFirstDigit<0 && hideAlertDialogDigit==false){
		          				UseIgnoreFirstDigit = false;
		          				toggleButtonChanceDigit.setChecked(false);
		          				textViewScore.setText(String.valueOf(totalScore));
			          			//alert message in custom toast
		          				LayoutInflater inflater = getLayoutInflater();
		          				View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		          				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
		          				text.setText(R.string.notification_not_enouch_score);
		          				Toast toast = new Toast(DetailActivity.this);
		          				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
		          				toast.setDuration(Toast.LENGTH_LONG);
		          				toast.setView(layout);
		          				toast.show();
		          			}else if(hideAlertDialogDigit){
          						hideAlertDialogDigit=false;
	               				UseIgnoreFirstDigit = true;
	               				textViewScore.setText(String.valueOf(totalScore));
	               				editText1.setText("");
	               				editText1.setEnabled(false);
	                			// A white star on red marks the skipped first digit. The disabled
	                			// box is passed over by checkBingo and becomes "+" in
	                			// requestBingo.
	                			editText1.setHint((Html.fromHtml("<font color='#FFFFFF'>*</font>")));
	                			editText1.setBackgroundColor(Color.RED);
	                        	// Moves on to box 2 only when it exists.
	                        	if(bingoLength>1)editText2.requestFocus();
          		          	}else{
		          				//alert message in custom
		          				AlertDialog.Builder builderDigit = new AlertDialog.Builder(DetailActivity.this);
		          				builderDigit.setMessage(getResources().getString(R.string.alert_digit_message)+" "+
		          						getResources().getString(R.string.alert_use_start)+" "+String.valueOf(cheatScoreIgnoreFirstDigit)+" "+
		          						getResources().getString(R.string.alert_use_end)).setCancelable(false);
			     	          	builderDigit.setPositiveButton(getResources().getString(R.string.alert_digit_yes),new DialogInterface.OnClickListener() {
		          					public void onClick(DialogInterface dialog, int id) {
				          	                UseIgnoreFirstDigit = true;
				          	            	// Shows the score after the cost for display only.
				          	            	// totalScore keeps the server value until the next
				          	            	// detail response.
				          	            	textViewScore.setText(String.valueOf(totalScore-cheatScoreIgnoreFirstDigit));
		          		                	editText1.setText("");
		          		                	editText1.setEnabled(false);
		          		                	editText1.setHint((Html.fromHtml("<font color='#FFFFFF'>*</font>")));
		          		                	editText1.setBackgroundColor(Color.RED);
		          		                	if(bingoLength>1)editText2.requestFocus();
		          		                }
			     	          	});
			     	          	builderDigit.setNegativeButton(getResources().getString(R.string.alert_digit_no),new DialogInterface.OnClickListener() {
		          		          	public void onClick(DialogInterface dialog, int id) {
		          		          		UseIgnoreFirstDigit = false;
		          		          		toggleButtonChanceDigit.setChecked(false);
					          			textViewScore.setText(String.valueOf(totalScore));
		          		          		dialog.cancel();
		          		          	}
			     	          	});
			     	          	AlertDialog alert = builderDigit.create();
			     	          	alert.show();
		          			}
		          		}
		          	}else{
	          			// Once the help is recorded as used, it cannot be turned off: the toggle
	          			// is forced back on, which fires the checked branch again.
	          			if(useForUsedDigit){
	          				UseIgnoreFirstDigit = true;
		          			toggleButtonChanceDigit.setChecked(true);
		          			textViewScore.setText(String.valueOf(totalScore));
	                	}else{
	                		// Releases box 1: it is enabled again with a white background and
	                		// focused for typing.
	                		UseIgnoreFirstDigit = false;
	                		textViewScore.setText(String.valueOf(totalScore));
		          			editText1.setEnabled(true);
	    		          	editText1.setHint("*");
	                		editText1.setBackgroundColor(Color.WHITE);
	                		editText1.requestFocus();
	                	}
		          	}
		        }
		    });
            // The fifty help asks the server for a hint on this contest and shows the reply. Each
            // setChecked call inside this listener fires it again, as with the digit toggle.
            toggleButtonChanceFifty.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		            if (isChecked) {
		          		// The fifty help is refused while the digit help is on.
		          		if(UseIgnoreFirstDigit){
		          			UseFiftyFifty = false;
		          			toggleButtonChanceFifty.setChecked(false);
		          			textViewScore.setText(String.valueOf(totalScore));
		          			//alert message in custom toast
		          			LayoutInflater inflater = getLayoutInflater();
		          			View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		          			TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
		          			text.setText(R.string.notification_cannot_check_50);
		          			Toast toast = new Toast(DetailActivity.this);
				          	toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
				          	toast.setDuration(Toast.LENGTH_LONG);
				          	toast.setView(layout);
				          	toast.show();
		          		}else{
		          			// The same score test as the digit help, using the fifty cost. It is
		          			// skipped while a stored use is being restored.
		          			if(totalScore-cheatScoreFiftyFifty<0 && hideAlertDialogFifty==false){
		          				UseFiftyFifty = false;
		          				toggleButtonChanceFifty.setChecked(false);
		          				textViewScore.setText(String.valueOf(totalScore));
			          			//alert message in custom toast
		          				LayoutInflater inflater = getLayoutInflater();
		          				View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
		          				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
		          				text.setText(R.string.notification_not_enouch_score);
		          				Toast toast = new Toast(DetailActivity.this);
		          				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
		          				toast.setDuration(Toast.LENGTH_LONG);
		          				toast.setView(layout);
		          				toast.show();
		          			}else if(hideAlertDialogFifty){
		          				UseFiftyFifty = true;
		          				hideAlertDialogFifty=false;
		          			}else{
		          				//alert message in custom
		          				AlertDialog.Builder builderFifty = new AlertDialog.Builder(DetailActivity.this);
		          				builderFifty.setMessage(getResources().getString(R.string.alert_50_message)+" "+
		          						getResources().getString(R.string.alert_use_start)+" "+String.valueOf(cheatScoreFiftyFifty)+" "+
		          						getResources().getString(R.string.alert_use_end)).setCancelable(false);
			     	          	builderFifty.setPositiveButton(getResources().getString(R.string.alert_50_yes),new DialogInterface.OnClickListener() {
		          					public void onClick(DialogInterface dialog, int id) {
		          						UseFiftyFifty = true;
		          		                textViewScore.setText(String.valueOf(totalScore-cheatScoreFiftyFifty));
		          		                //request data
		          		                HashMap<String,String> dataFifty = new HashMap<String,String>();
		          		        		dataFifty.put("BingoNumber", "");
		          		        		dataFifty.put("UseFiftyFifty", String.valueOf(true));
		          		        		dataFifty.put("UseIgnoreFirstDigit", String.valueOf(false));
		          		    			//execute
		          		    	 		BingoFiftyTask bingoFiftyTask = new BingoFiftyTask(dataFifty);
		          		    	 		bingoFiftyTask.execute();
				          			}
				     	          });
				     	          builderFifty.setNegativeButton(getResources().getString(R.string.alert_50_no),new DialogInterface.OnClickListener() {
				          				public void onClick(DialogInterface dialog, int id) {
				          		        	// useForClearFifty is set before setChecked(false), so
				          		        	// the unchecked branch it fires only resets instead of
				          		        	// forcing the toggle back on.
				          		        	useForClearFifty = true;
				          		            UseFiftyFifty = false;
				          		            toggleButtonChanceFifty.setChecked(false);
				          		            textViewScore.setText(String.valueOf(totalScore));
				          		            dialog.cancel();
		          		          		}
				     	          });
				     	          AlertDialog alert = builderFifty.create();
				     	          alert.show();
		          			}
		          		}
		          	}else{
		          		// The clear path consumes the one-shot flag and turns the help off without
		          		// any request.
		          		if(useForClearFifty){
		          			useForClearFifty = false;
		          			UseFiftyFifty = false;
	          			textViewScore.setText(String.valueOf(totalScore));
	                	}else{
	                		// Any other uncheck turns the toggle back on and sends the hint
	                		// request again. The setChecked call fires the checked branch first.
	                		UseFiftyFifty = true;
	    		          	toggleButtonChanceFifty.setChecked(true);
	    		          	textViewScore.setText(String.valueOf(totalScore));
		          	        HashMap<String,String> dataFifty = new HashMap<String,String>();
		          	 		dataFifty.put("BingoNumber", "");
		          			dataFifty.put("UseFiftyFifty", String.valueOf(true));
		          			dataFifty.put("UseIgnoreFirstDigit", String.valueOf(false));
		          			//execute
		          			BingoFiftyTask bingoFiftyTask = new BingoFiftyTask(dataFifty);
		          			bingoFiftyTask.execute();
	                	}
		          	}
		        }
		    });
            
            linearLayoutBox1 = (LinearLayout)findViewById(R.id.linearLayoutBox1);
            linearLayoutBox2 = (LinearLayout)findViewById(R.id.linearLayoutBox2);
            linearLayoutBox3 = (LinearLayout)findViewById(R.id.linearLayoutBox3);
            
            // Each box watcher works the same way. Typed text moves focus to the next box when one
            // exists within bingoLength, or runs checkBingo when this is the last box. Cleared
            // text moves focus back one box, and box 1 keeps its own focus.
            editText1 = (EditText)findViewById(R.id.editText1);
            editText1.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		// Example: with bingoLength 3, filling box 1 focuses box 2, and filling
                		// box 3 runs checkBingo instead of moving on.
                		if(bingoLength>=2) editText2.requestFocus();
                        // Here checkBingo only moves focus to the first empty box; its result is
                        // ignored, so no dialog opens.
                        if(bingoLength==1)checkBingo();
                	}else{
                		editText1.requestFocus();
                	}
                }
            });
            editText2 = (EditText)findViewById(R.id.editText2);
            editText2.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=3) editText3.requestFocus();
                        if(bingoLength==2)checkBingo();
                	}else{
                		editText1.requestFocus();
                	}
                }
            });
            editText3 = (EditText)findViewById(R.id.editText3);
            editText3.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=4) editText4.requestFocus();
                        if(bingoLength==3)checkBingo();
                	}else{
                		editText2.requestFocus();
                	}
                }
            });
            editText4 = (EditText)findViewById(R.id.editText4);
            editText4.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=5) editText5.requestFocus();
                        if(bingoLength==4)checkBingo();
                	}else{
                		editText3.requestFocus();
                	}
                }
            });
            editText5 = (EditText)findViewById(R.id.editText5);
            editText5.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=6) editText6.requestFocus();
                        if(bingoLength==5)checkBingo();
                	}else{
                		editText4.requestFocus();
                	}
                }
            });
            editText6 = (EditText)findViewById(R.id.editText6);
            editText6.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=7) editText7.requestFocus();
                        if(bingoLength==6)checkBingo();
                	}else{
                		editText5.requestFocus();
                	}
                }
            });
            editText7 = (EditText)findViewById(R.id.editText7);
            editText7.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=8) editText8.requestFocus();
                        if(bingoLength==7)checkBingo();
                	}else{
                		editText6.requestFocus();
                	}
                }
            });
            editText8 = (EditText)findViewById(R.id.editText8);
            editText8.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=9) editText9.requestFocus();
                        if(bingoLength==8)checkBingo();
                	}else{
                		editText7.requestFocus();
                	}
                }
            });
            editText9 = (EditText)findViewById(R.id.editText9);
            editText9.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=10) editText10.requestFocus();
                        if(bingoLength==9)checkBingo();
                	}else{
                		editText8.requestFocus();
                	}
                }
            });
            editText10 = (EditText)findViewById(R.id.editText10);
            editText10.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=11) editText11.requestFocus();
                        if(bingoLength==10)checkBingo();
                	}else{
                		editText9.requestFocus();
                	}
                }
            });
            editText11 = (EditText)findViewById(R.id.editText11);
            editText11.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	if(s.toString()!=null && !s.toString().isEmpty()){
                		if(bingoLength>=12) editText12.requestFocus();
                        if(bingoLength==11)checkBingo();
                	}else{
                		editText10.requestFocus();
                	}
                }
            });
            editText12 = (EditText)findViewById(R.id.editText12);
            editText12.addTextChangedListener(new TextWatcher() {
                
            	@Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                     
                }
                @Override
                public void afterTextChanged(Editable s) {
                    
                	// Box 12 never moves forward; cleared text sends focus back to box 11.
                	if(s.toString()==null || s.toString().isEmpty()){
                		editText11.requestFocus();
                	}
                }
            });
            
            // The order of this list defines box numbering for checkBingoLength, checkBingo and
            // requestBingo.
            editTextList.add(editText1);
            editTextList.add(editText2);
            editTextList.add(editText3);
            editTextList.add(editText4);
        	editTextList.add(editText5);
            editTextList.add(editText6);
            editTextList.add(editText7);
            editTextList.add(editText8);
        	editTextList.add(editText9);
            editTextList.add(editText10);
            editTextList.add(editText11);
            editTextList.add(editText12);

    		Intent in = getIntent();
    	    // The contest list comes from the launching screen as a serializable extra.
    	    listItems = (ArrayList<HashMap<String, String>>) in.getSerializableExtra(KEY_Contests);
            
            // The adapter receives the selected contest id and a color resource read as a string,
            // which it uses to mark the current contest.
            detailAdapter = new DetailAdapter(getApplicationContext(),listItems,in.getStringExtra(KEY_Id),getResources().getString(R.color.bg_contest_detail));
    	    bingoId = in.getStringExtra(KEY_Id);
    	    // Integer.parseInt needs KEY_BingoLength to hold decimal text, or it throws here.
    	    bingoLength = Integer.parseInt(in.getStringExtra(KEY_BingoLength));
            final GridView gridView = (GridView) findViewById(R.id.gridViewMain);
            gridView.setAdapter(detailAdapter);
            // Scrolls the grid to the launching position, or to index 0 when the extra is missing.
            gridView.setSelection(in.getIntExtra(KEY_Position, 0));
    		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			public void onItemClick(AdapterView<?> parent, View v,
    					int position, long id) {
                	if(!connectionDetector.isConnectingToInternet()){
    		       		//alert message in custom toast
    		       		LayoutInflater inflater = getLayoutInflater();
    		       		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) v.findViewById(R.id.custom_toast_layout));
    		       		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
    		       		text.setText(R.string.notification_check_internet_connection);
    		       		Toast toast = new Toast(getApplicationContext());
    		       		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
    		       		toast.setDuration(Toast.LENGTH_LONG);
    		       		toast.setView(layout);
    		       		toast.show();
                	}else{
	                    // A grid click switches contests. It rebuilds the adapter so the new id is
	                    // marked, then updates bingoId and bingoLength before DetailTask starts,
	                    // because DetailTask's onPreExecute runs checkBingoLength right away on
	                    // execute.
	                    HashMap<String, String> dataItem = listItems.get(position);
	                    
	                    detailAdapter = new DetailAdapter(getApplicationContext(),listItems,dataItem.get(KEY_Id),getResources().getString(R.color.bg_contest_detail));
	            	    gridView.setAdapter(detailAdapter);
	            	    gridView.setSelection(position);
	                    
	            	    bingoId = dataItem.get(KEY_Id);
	            	    bingoLength = Integer.parseInt(dataItem.get(KEY_BingoLength));
	            	    
	     	            new DetailTask().execute();
                	}
    			}
    		});
    		
            // With no contest id in the intent, the boxes stay as laid out and no detail is
            // fetched.
            if(bingoId.equals("")==false){
     	       	new DetailTask().execute();
            }
        }
    }

    @Override
    public void onBackPressed(){
    	finish();
    }
    
    //Closes the 50/50 loading dialog with the screen, so that no dismiss comes after the window is gone
    @Override
    protected void onDestroy(){
    	if(progressDialog != null) progressDialog.dismiss();
    	super.onDestroy();
    }
    
    /**
     * Resets the boxes for the current bingoLength. It runs from DetailTask.onPreExecute, so it
     * must run on the UI thread with bingoLength already set.
     */
    public void checkBingoLength() {
    	
    	linearLayoutBox1.setVisibility(View.VISIBLE);
    	linearLayoutBox2.setVisibility(View.VISIBLE);
    	linearLayoutBox3.setVisibility(View.VISIBLE);
    	
    	// All twelve boxes are hidden first so that a shorter contest does not leave boxes from a
    	// longer one visible.
    	for(int i=0; i<12; i++) {
    		EditText eText=editTextList.get(i);
    		eText.setVisibility(View.GONE);
    	}
    	for(int i=0; i<bingoLength; i++) {
    		EditText eText=editTextList.get(i);
    		eText.setVisibility(View.VISIBLE);
    		// Only the last visible box gets the Done key and the listener that opens the send
    		// confirmation.
    		if(i==bingoLength-1){
    			eText.setOnEditorActionListener(editTextOnEditorActionListener);
        		eText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    		}
    	}
    	
    	// Row visibility follows the box count: 0 hides every row, 1 to 4 keeps row 1, 5 to 8
    	// keeps rows 1 and 2, and 9 to 12 keeps all three.
    	if(bingoLength==0){
    		linearLayoutBox1.setVisibility(View.GONE);
    		linearLayoutBox2.setVisibility(View.GONE);
    		linearLayoutBox3.setVisibility(View.GONE);
    	}else if(bingoLength<=4){
    		linearLayoutBox2.setVisibility(View.GONE);
    		linearLayoutBox3.setVisibility(View.GONE);
    	}else if(bingoLength<=8){
    		linearLayoutBox3.setVisibility(View.GONE);
    	}
    	
    	// Clearing each box fires its watcher's empty branch, which moves focus back one box as
    	// the loop goes.
    	for(int i=0; i<bingoLength; i++) {
    		EditText eText=editTextList.get(i);
    		eText.setText("");
    	}
    }
    
    /**
     * Done on the last box opens the same confirmation as the send button. The handler returns
     * false, so the event is not consumed.
     */
    private TextView.OnEditorActionListener editTextOnEditorActionListener = new TextView.OnEditorActionListener() {
       @Override
       public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
           if(actionId == EditorInfo.IME_ACTION_DONE){
        	   if(checkBingo()){
	        	   AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
	     		   builder.setMessage(R.string.alert_bingo_message).setCancelable(false);
	     		   builder.setPositiveButton(getResources().getString(R.string.alert_bingo_yes),new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int id) {
		     				requestBingo();
		     			}
	     		   });
	     		   builder.setNegativeButton(getResources().getString(R.string.alert_bingo_no),new DialogInterface.OnClickListener() {
		     			public void onClick(DialogInterface dialog, int id) {
		     				dialog.cancel();
		     			}
	     		   });
	     		   AlertDialog alert = builder.create();
	     		   alert.show();
        	   }
           }
           return false;
       }
    };
    
    /**
     * Returns true when every enabled visible box has non-blank text. Otherwise it focuses the
     * first enabled empty box, asks the keyboard to show and returns false. A disabled box, such
     * as box 1 under the digit help, never blocks. When totalBingo is 0, it only shows the
     * not-enough-score toast and returns false.
     */
    public boolean checkBingo() {
    	
    	if(totalBingo!=0){
    		EditText eText;
    		for(int i=0; i<bingoLength; i++) {
    			eText = editTextList.get(i);
    			// trim makes a box holding only spaces count as empty.
    			if(eText.isEnabled() && eText.getText().toString().trim().isEmpty()) {
    				eText.requestFocus();
    				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    				imm.showSoftInput(eText, InputMethodManager.SHOW_IMPLICIT);
    				return false;
    			}
			}
    		return true;
    	}else{
    		//alert message in custom toast
       		LayoutInflater inflater = getLayoutInflater();
       		View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
       		TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
       		text.setText(R.string.notification_not_enouch_score);
       		Toast toast = new Toast(DetailActivity.this);
       		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
       		toast.setDuration(Toast.LENGTH_LONG);
       		toast.setView(layout);
       		toast.show();
    		return false;
    	}
    }
    
    /**
     * Turns both help toggles off after a detail load. Each flag is set before setChecked because
     * the listener it fires reads that flag: the fifty uncheck only resets, and the digit uncheck
     * re-enables box 1.
     */
    public void clearBingo() {
		if (toggleButtonChanceFifty.isChecked()) {
			useForClearFifty = true;
			toggleButtonChanceFifty.setChecked(false);
		}
		if (toggleButtonChanceDigit.isChecked()) {
			useForUsedDigit = false;
			toggleButtonChanceDigit.setChecked(false);
		}
	}
    
    /**
     * Builds the guess from the visible boxes and sends it with BingoTask, then opens the banner
     * popup at once. The banner countdown, or its failure path, starts the DetailTask that
     * refreshes the screen.
     */
    public void requestBingo() {
    	String bingoNumber = "";
    	EditText eText;
    	// Enabled boxes add their trimmed text and disabled boxes add "+". For example, with
    	// bingoLength 4, box 1 disabled and boxes 2 to 4 holding 5, 7 and 2, the guess is "+572".
    	for(int i=0; i<bingoLength; i++) {
			eText = editTextList.get(i);
			if(eText.isEnabled()){
				bingoNumber = bingoNumber.concat(eText.getText().toString().trim());
			}else{
				bingoNumber = bingoNumber.concat("+");
			}	
		}

        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
        // getCurrentFocus supplies the window token here, so a view must hold focus when this
        // runs.
        inputManager.hideSoftInputFromWindow(DetailActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        
        //request data
        HashMap<String,String> data = new HashMap<String,String>();
 		data.put("BingoNumber", bingoNumber);
		data.put("UseFiftyFifty", String.valueOf(false));
		// UseIgnoreFirstDigit is sent as its current value, so the server learns whether the first
		// digit was skipped. UseFiftyFifty is always false for a guess.
		data.put("UseIgnoreFirstDigit", String.valueOf(UseIgnoreFirstDigit));
		//execute
		BingoTask bingoTask = new BingoTask(data);
		bingoTask.execute();
		
		//popup window here
		initiatePopupWindowBanner();
    }
    
    /**
     * Shows a random stored banner over the whole screen, reports its start to the server and
     * counts down SecondsToShow seconds. When the countdown ends, it reports completion, reloads
     * the contest and closes the popup. When no banner is returned, nothing further happens here.
     * Any exception is logged and the detail is reloaded at once.
     */
    public void initiatePopupWindowBanner() {
		try {
			SecondsToShow = Prefs.getMyIntBannerSeconds(getApplicationContext());
			UserAge = Prefs.getMyIntUserAge(getApplicationContext());

			// Picks a banner from the local database using the user's age from Prefs.
			final Banner bannerShow = db.getRandomBanner(UserAge, 10);
			if(bannerShow!=null){
				bannerId = String.valueOf(bannerShow.getBannerId());
				HashMap<String,String> dataBanner = new HashMap<String,String>();
				dataBanner.put("BannerId", bannerId);
				// Reports the banner start in the background. The reply is not used.
				BannerTask bannerTask = new BannerTask(dataBanner);
				bannerTask.execute();
				
				LayoutInflater inflater = (LayoutInflater) DetailActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				// Inflate the Layout
				View layout = inflater.inflate(R.layout.popup_banner,
						(ViewGroup) findViewById(R.id.linearLayoutPopupBanner));
	
				textViewSecond = (TextView) layout.findViewById(R.id.textViewSecond);
				
				// create PopupWindow instance
				popupWindowBanner = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
				
				// display the popup window
				popupWindowBanner.showAtLocation(layout, Gravity.CENTER, 0, 0);
				
				TextView textViewTitle = (TextView) layout.findViewById(R.id.textViewTitle);
				textViewTitle.setText(bannerShow.getTitle());
				
				TextView textViewDescription = (TextView) layout.findViewById(R.id.textViewDescription);
				textViewDescription.setText(bannerShow.getDescription());
				
				navigateUrl = bannerShow.getNavigateUrl();
				TextView textViewNavigateUrl = (TextView) layout.findViewById(R.id.textViewNavigateUrl);
				textViewNavigateUrl.setText(navigateUrl);

				TextView textViewHtmlText = (TextView) layout.findViewById(R.id.textViewHtmlText);
				textViewHtmlText.setText(bannerShow.getHtmlText());
	
				ImageView bannerImage = (ImageView) layout.findViewById(R.id.imageViewPopupBanner);
				String imageUrl = bannerShow.getImageUrl();
				// The file name keeps its leading slash; for example, ".../img/a.png" gives
				// "/a.png". A URL without any slash makes substring(-1) throw, which the catch
				// below handles.
				String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
				//cache directory for banner images
				File cacheDir;
				// Uses the named folder on external storage when it is mounted, and the app's
				// private cache otherwise, creating the folder if it is missing.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				    cacheDir=new File(Environment.getExternalStorageDirectory(),getResources().getString(R.string.app_cache_dir));
				else
				    cacheDir=getApplicationContext().getCacheDir();
				if(!cacheDir.exists())
				    cacheDir.mkdirs();
				//get image from destination
				File destinationFile = new File(cacheDir + File.separator + fileName);
				// A cached file is decoded directly. Otherwise AQuery loads the image from its
				// URL.
				if(destinationFile.exists()){
					bannerImage.setImageBitmap(BitmapFactory.decodeFile(destinationFile.getAbsolutePath()));
				}else{
					AQuery aq = new AQuery(this);
					aq.id(bannerImage).image(bannerShow.getImageUrl());
				}
				
				bannerImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(navigateUrl!=null && navigateUrl.isEmpty()==false){
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigateUrl));
							startActivity(intent);
						}
					}
				});
				
				// Ticks run once a second, starting immediately. With SecondsToShow 5, the label
				// reads 5, 4, 3, 2 and 1. On the sixth tick runSeconds reaches 5, so no further
				// tick is posted and the done report, reload and dismiss run. A value of 0 ends on
				// the first tick.
				runSeconds = 0;
				final Runnable runnable = new Runnable() {
					public void run() {
						if (runSeconds < SecondsToShow) {
							textViewSecond.setText(String.valueOf(SecondsToShow-runSeconds));
							handler.postDelayed(this, 1000);
						} else {
							//banner.done()
							BannerDoneTask bannerTaskDone = new BannerDoneTask();
							bannerTaskDone.execute();
							
				     	    // Reloading here refreshes score and bingo count after the guess sent
				     	    // by requestBingo.
				     	    new DetailTask().execute();
				     	    if (popupWindowBanner.isShowing()) {
				     	    	popupWindowBanner.dismiss();
				    		}
				     	}
						runSeconds++;
					}
				};
				handler.post(runnable);
			}
		} catch (Exception e) {
			Log.d(TAG, "initiatePopupWindowBanner: Exception " + e.getMessage());
			//No banner to count down, so reload the detail now
			new DetailTask().execute();
		}
	}

    /**
     * Close button for the clock popup.
     */
    private View.OnClickListener buttonClosePopupClockListener = new View.OnClickListener() {
		public void onClick(View v) {
			// close the popup window on button clicked
			popupWindowClock.dismiss();
		}
	};

	/**
	 * Opens a popup with the server time that DetailTask last saved. It closes on the button or by
	 * itself 2000 ms later. Errors are only logged.
	 */
	public void initiatePopupWindowClock() {
		try {
			// Ask the container Context for a custom Layout Inflater
			LayoutInflater inflater = (LayoutInflater) DetailActivity.this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflate the Layout
			View layout = inflater.inflate(R.layout.popup_clock,
					(ViewGroup) findViewById(R.id.linearLayoutPopup));

			// create PopupWindow instance
			popupWindowClock = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
	
			// display the popup window
			popupWindowClock.showAtLocation(layout, Gravity.CENTER, 0, 0);
	
			// This local handler shadows the banner countdown's field handler and only schedules
			// the automatic close.
			Handler handler = new Handler();
			Runnable runnable = new Runnable() {
				public void run() {
					if (popupWindowClock.isShowing()) {
						popupWindowClock.dismiss();
					}
				}
			};

			textViewPopupInfo = (TextView) layout.findViewById(R.id.textViewPopupInfo);
			textViewPopupInfo.setText(Prefs.getMyStringSystemDate(getApplicationContext()));
			buttonClosePopupClock = (Button) layout.findViewById(R.id.buttonClosePopup);
			buttonClosePopupClock.setOnClickListener(buttonClosePopupClockListener);
			handler.postDelayed(runnable, 2000);

		} catch (Exception e) {
			Log.d(TAG, "initiatePopupWindowClock: Exception " + e.getMessage());
		}
	}
    
	/**
	 * Formats the time between two dates after adding 480 minutes. At 1440 minutes or more it
	 * shows days and hours, from 60 it shows hours and minutes, and below that only minutes. For
	 * example, a 2-hour gap gives 600 minutes, shown as 10 hours and 0 minutes; a 1-day gap gives
	 * 1920 minutes, shown as 1 day and 8 hours.
	 */
	public static String getDateDiffString(Date date1, Date date2) {
		// difference shifted by 8 hours
	    long minutes = getDateDiff(date1, date2, TimeUnit.MINUTES)+8*60;
	    String retValue="";
	    if(minutes>=1440){
	    	long day=minutes/1440;
	    	long hour=(minutes%1440)/60;
	    	retValue = String.valueOf(day)+" өдөр\n "+String.valueOf(hour)+" цаг";
	    }else if(minutes>=60){
	    	long hour=minutes/60;
	    	long minute=minutes%60;
	    	retValue = String.valueOf(hour)+" цаг\n "+String.valueOf(minute)+" мин";
	    }else{
	    	retValue = String.valueOf(minutes)+" мин";
	    }
	    return retValue;
	}
	
	/**
	 * Returns date2 minus date1 in the given unit. TimeUnit.convert truncates, so 90 seconds
	 * becomes 1 minute, and the result is negative when date2 is earlier.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
	    long diffInMillies = date2.getTime() - date1.getTime();
	    return timeUnit.convert(diffInMillies,TimeUnit.MILLISECONDS);
	}
	
	/**
	 * Closes the Facebook session and clears its token. The stored authorization token is blanked
	 * only when an active session was still open. When there is no active session, a new one is
	 * created, made active and closed.
	 */
	public static void callFacebookLogout(Context context) {
	    Session session = Session.getActiveSession();
	    if (session != null) {
	        if (!session.isClosed()) {
	            session.closeAndClearTokenInformation();
	            //clear your preferences if saved
	            Prefs.setMyStringAuthorizationToken(context,"");
	        }
	    } else {
	        session = new Session(context);
	        Session.setActiveSession(session);
	        session.closeAndClearTokenInformation();
	    }
	}
	
	//banner
	public class BannerDoneTask extends AsyncTask<Void, Void, String> {

		String strResult;
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {

			strResult="";
			
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());
					
			try {
		        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		        // bannerId is read from the activity field when the task runs in the background,
		        // so it is the last banner shown.
		        HttpPost httpPost = new HttpPost(URL_BANNER_DONE + bannerId + "/done");
		        httpPost.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:" + authToken);
		        
		        httpClient.execute(httpPost);
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "BannerDoneTask: UnsupportedEncodingException "+ e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "BannerDoneTask: Exception "+ e.getMessage());
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
	
	//banner
	public class BannerTask extends AsyncTask<Void, Void, String> {

		String strResult;
		private HashMap<String,String> data = null;
		
		public BannerTask(HashMap<String,String> postData) {
		    data = postData;
		}
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {

			strResult="";
			
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());
			
			try {
		        org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		        HttpPost httpPost = new HttpPost(URL_BANNER);
		        httpPost.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:" + authToken);
		        
		        ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			    Iterator<String> it = data.keySet().iterator();
			    while(it.hasNext()) {
			    	String key = it.next();
			    	nameValuePair.add(new BasicNameValuePair(key, data.get(key)));
			    }
			    // Fields are sent form-encoded as UTF-8 in the order the map iterates.
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));	        
		        
		        HttpResponse httpResponse = httpClient.execute(httpPost);
		        StatusLine statusLine = httpResponse.getStatusLine();
		        int statusCode=statusLine.getStatusCode();
		        if(statusCode == 200){
		        	strResult=EntityUtils.toString(httpResponse.getEntity());
		        }
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "BannerTask: UnsupportedEncodingException "+ e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "BannerTask: Exception "+ e.getMessage());
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {

		}
	}
	
	/**
	 * Sends a guess for the current contest as form fields. While sending, it may record the digit
	 * help as used in Prefs for this contest. The reply is only logged; the screen refresh comes
	 * from the banner countdown.
	 */
	public class BingoTask extends AsyncTask<Void, Void, String> {

		String strResult;
		private HashMap<String,String> data = null;

	    public BingoTask(HashMap<String,String> postData) {
	        data = postData;
	    }
			
		@Override
		protected void onPreExecute() {
			
			Log.d(TAG, "bingo task start");
		}

		@Override
		protected String doInBackground(Void... params) {

			strResult="";
			
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());
					
			try {
				org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
			    // The target contest is the bingoId in effect when the background work runs.
			    String urlGuess = URL_CONTESTS_DETAIL + bingoId + "/send";
			    HttpPost httpPost = new HttpPost(urlGuess);
			    httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			    httpPost.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:" + authToken);
			    
			    ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			    Iterator<String> it = data.keySet().iterator();
			    while(it.hasNext()) {
			    	String key = it.next();
			    	nameValuePair.add(new BasicNameValuePair(key, data.get(key)));
			    	Log.d(TAG, "bingo task values = " + key + ":" + data.get(key));

			    	// Records the digit help per contest so the next DetailTask turns the toggle
			    	// back on and locks it.
			    	if(key == "UseIgnoreFirstDigit" && data.get(key) == "true") {
						Prefs.setMyBooleanDigit(getApplicationContext(), bingoId, true);
			    	}
			    }
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
			    HttpResponse httpResponse = httpClient.execute(httpPost);
		        StatusLine statusLine = httpResponse.getStatusLine();
		        int statusCode=statusLine.getStatusCode();
		        Log.d(TAG, "bingo task status code " + statusCode);
		        if(statusCode == 200){
		        	strResult=EntityUtils.toString(httpResponse.getEntity());
		        	Log.d(TAG, "bingo task status result " + strResult);
		        }
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "BingoTask: UnsupportedEncodingException "+ e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "BingoTask: Exception "+ e.getMessage());
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			
			Log.d(TAG, "BingoTask: done");
			
		}
	}

	/**
	 * Asks for the fifty hint while showing a modal progress dialog. On a parsable reply, it
	 * stores the fifty use for this contest in Prefs and toasts the reply's Text field.
	 */
	public class BingoFiftyTask extends AsyncTask<Void, Void, String> {

		String strResult;
		private HashMap<String,String> data = null;
		
		public BingoFiftyTask(HashMap<String,String> postData) {
		    data = postData;
		}
		
		@Override
		protected void onPreExecute() {
			//progress dialog
	   		progressDialog = new ProgressDialog(DetailActivity.this, R.style.CustomProgressDialog);
			progressDialog.setIndeterminate(true);
			progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.layout.progress_animation));
			progressDialog.setMessage(getResources().getString(R.string.progress_dialog_loading)); 
	   		progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {

			strResult="";
			
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());
					
			try {
				org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
			    String urlGuess = URL_CONTESTS_DETAIL + bingoId + "/send";
			    HttpPost httpPost = new HttpPost(urlGuess);
			    httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			    httpPost.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:" + authToken);
			    
			    ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			    Iterator<String> it = data.keySet().iterator();
			    while(it.hasNext()) {
			    	String key = it.next();
			    	nameValuePair.add(new BasicNameValuePair(key, data.get(key)));
			    }
			    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair,"UTF-8"));
			    HttpResponse httpResponse = httpClient.execute(httpPost);
		        StatusLine statusLine = httpResponse.getStatusLine();
		        int statusCode=statusLine.getStatusCode();
		        if(statusCode == 200){
		        	strResult=EntityUtils.toString(httpResponse.getEntity());
		        }
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "BingoFiftyTask: UnsupportedEncodingException "+ e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "BingoFiftyTask: Exception "+ e.getMessage());
			}
			
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			try {
				// An empty result, from a non-200 status or a failed request, makes JSONObject
				// throw, so nothing is stored and no toast is shown.
				JSONObject jsonDetail = new JSONObject(result);
				Prefs.setMyBooleanFifty(getApplicationContext(), bingoId, true);
				
				//alert message in custom toast
				LayoutInflater inflater = getLayoutInflater();
				View layout = inflater.inflate(R.layout.custom_toast,(ViewGroup) findViewById(R.id.custom_toast_layout));
				TextView text = (TextView) layout.findViewById(R.id.custom_toast_text);
				text.setText(jsonDetail.getString("Text"));
				Toast toast = new Toast(DetailActivity.this);
				toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setView(layout);
				toast.show();
			} catch (JSONException e) {
				Log.d(TAG, "BingoFiftyTask: JSONException " + e.getMessage());
			}
		}
	}

    /**
     * Loads the current contest and refreshes the screen. onPreExecute resets the boxes, the
     * background step performs the GET, and onPostExecute fills the views, clears both helps and
     * restores any help stored for this contest.
     */
    public class DetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			Log.d(TAG, "DetailTask: onPreExecute checkBingoLength before");
			// Runs on the UI thread as soon as execute is called, so the boxes match bingoLength
			// before the request starts.
			checkBingoLength();
			Log.d(TAG, "DetailTask: onPreExecute checkBingoLength after");
		}

		@Override
		protected String doInBackground(Void... params) {
			Log.d(TAG, "DetailTask: doInBackground before");

			String strResult="";
			
			String authToken = Prefs.getMyStringAuthorizationToken(getApplicationContext());
			
			try {
		        org.apache.http.client.HttpClient httpClient=new DefaultHttpClient();
		        httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
		        HttpGet httpGet=new HttpGet();
		        httpGet.setHeader("Content-Type", "text/plain; charset=utf-8");
		        httpGet.setHeader("Authorization", "Token API_KEY_PLACEHOLDER:" + authToken);
		        // The request URL is built from bingoId as it stands when the background work
		        // runs.
		        httpGet.setURI(new URI(URL_CONTESTS_DETAIL + bingoId));
		        Log.d(TAG, "DetailTask: doInBackground bingoId:" + bingoId);
		        
		        HttpResponse httpResponse=httpClient.execute(httpGet);
		        StatusLine statusLine = httpResponse.getStatusLine();
		        int statusCode=statusLine.getStatusCode();
		        if(statusCode == 200){
		        	strResult=EntityUtils.toString(httpResponse.getEntity());
		        	Log.d(TAG, "DetailTask: strResult:" + strResult);
		        }
			} catch (UnsupportedEncodingException e) {
				Log.d(TAG, "DetailTask: UnsupportedEncodingException "+ e.getMessage());
			} catch (Exception e) {
				Log.d(TAG, "DetailTask: Exception "+ e.getMessage());
			}
			// Stays empty unless the status is 200; onPostExecute then fails to parse it and
			// leaves the screen unchanged.
			return strResult;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			Log.d(TAG, "DetailTask: onPostExecute before");

			try {
				JSONObject jsonDetail = new JSONObject(result);
				// Replaces bingoId with the id sent back by the server, which later tasks and
				// Prefs lookups use.
				bingoId = jsonDetail.getString(KEY_Id);
				
				Log.d(TAG, "DetailTask: bingoId:" + bingoId);

				JSONObject jsonDetailUser = jsonDetail.getJSONObject(KEY_User);
				// totalBingo controls whether checkBingo allows a guess: 0 blocks every
				// submission.
				totalBingo = jsonDetailUser.getInt(KEY_User_TotalBingos);
				textViewBingo.setText(String.valueOf(totalBingo));
				
				totalScore = jsonDetailUser.getInt(KEY_User_TotalScores);
				textViewScore.setText(String.valueOf(totalScore));

				textViewContestTitle.setText(jsonDetail.getString(KEY_Title));
				
				// Both times come as second counts, possibly with fractions, which are cut off.
				// They are multiplied by 1000 because Date expects milliseconds.
				long availableTo = (long)Double.parseDouble(jsonDetail.getString(KEY_AvailableTo));
				Date dateFinish=new Date(availableTo*1000);
				
				long utcNow = (long)Double.parseDouble(jsonDetail.getString(KEY_UtcNow));
				Date dateNow=new Date(utcNow*1000);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
				// Saves the server's current time for the clock popup.
				Prefs.setMyStringSystemDate(getApplicationContext(),sdf.format(dateNow));
				
				// Shows the remaining time from the server's now to the contest end.
				textViewAvailableTo.setText(getDateDiffString(dateNow,dateFinish));

				textViewStatActivities.setText(jsonDetail.getString(KEY_StatActivities));
				
				textViewStatUsers.setText(jsonDetail.getString(KEY_StatUsers));

				cheatScoreFiftyFifty = jsonDetail.getInt(KEY_ContestActivityCheatScoreFiftyFifty);
				cheatScoreIgnoreFirstDigit = jsonDetail.getInt(KEY_ContestActivityCheatScoreIgnoreFirstDigit);
				
				// The helps are cleared first so that the stored flags below start from both
				// toggles off, and checkBingo then focuses the first empty box.
				clearBingo();
				checkBingo();
				
				//check digit or fifty from storage
				//digit
				Boolean flagDigit = Prefs.getMyBooleanDigit(getApplicationContext(),bingoId);
				// A stored digit use sets both one-shot flags before setChecked, so the listener
				// disables box 1 without a dialog and later refuses to uncheck.
				if(flagDigit) {
					hideAlertDialogDigit=true;
					useForUsedDigit=true;
					toggleButtonChanceDigit.setChecked(true);
				}
				//fifty
				Boolean flagFifty = Prefs.getMyBooleanFifty(getApplicationContext(),bingoId);
				// A stored fifty use turns the toggle on without a dialog or a new request.
				if(flagFifty) {
					hideAlertDialogFifty=true;
					toggleButtonChanceFifty.setChecked(true);
				}
				
				//image api
				AQuery aq = new AQuery(DetailActivity.this);
				ImageView itemImage = (ImageView)findViewById(R.id.imageViewAvatar);
			    // Loads the user's avatar from its URL into the header image through AQuery.
			    aq.id(itemImage).image(jsonDetailUser.getString(KEY_User_AvatarUrl));
			    
			} catch (JSONException e) {
				Log.d(TAG, "DetailTask: JSONException "+ e.getMessage());
			}
		}
	}
}
