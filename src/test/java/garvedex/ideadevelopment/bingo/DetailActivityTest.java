/*
 * Robolectric tests that drive DetailActivity against the server run by StandInRule. open() builds
 * the same extras MainActivity sends, for two contests, and waits until the contest title is
 * filled from the server. Tests then click views, confirm dialogs and read back texts, toasts,
 * Prefs and the guesses the server recorded. They cover sending a guess with its banner popup,
 * empty boxes, running out of bingos, the two paid chances and how they exclude each other, the
 * clock popup, switching contests in the grid, navigation, no network, and the time-left text.
 */
package garvedex.ideadevelopment.bingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import garvedex.ideadevelopment.bingo.model.Banner;
import garvedex.ideadevelopment.bingo.sqlite.MySQLiteHelper;

/**
 * HttpClientTestRunner loads org.apache.http from httpclient, so the app's DefaultHttpClient calls
 * reach the test server over HTTPS.
 */
@RunWith(HttpClientTestRunner.class)
public class DetailActivityTest {

	@Rule
	public StandInRule standIn = new StandInRule();

	Context context = RuntimeEnvironment.getApplication();
	ActivityController<DetailActivity> controller;
	DetailActivity activity;

	/**
	 * Every test begins logged in with token "token-1".
	 */
	@Before
	public void login() {
		Prefs.setMyStringAuthorizationToken(context, "token-1");
	}

	private DetailActivity open() throws Exception {
		// The default server is started only when the test has not already started one with its
		// own replies, as noBingosLeftShowsNotEnoughToast does.
		if (standIn.server == null) {
			standIn.start();
		}
		ArrayList<HashMap<String, String>> contests = new ArrayList<HashMap<String, String>>();
		// Contest 5 has 3 digits and contest 6 has 5. The extras below select contest 5 at index
		// 0, the same way ContestsTask does.
		for (String[] contest : new String[][] { { "5", "Шалгалт", "3" }, { "6", "Хоёр", "5" } }) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("Id", contest[0]);
			map.put("Title", contest[1]);
			map.put("BingoLength", contest[2]);
			contests.add(map);
		}
		Intent intent = new Intent(context, DetailActivity.class).putExtra("Contests", contests)
				.putExtra("Id", "5").putExtra("BingoLength", "3").putExtra("Contests_Selected", 0);
		controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
		activity = controller.get();
		// A filled title means the detail request has returned, so later assertions see server
		// data.
		StandInRule.waitFor(() -> text(R.id.textViewContestTitle).length() > 0);
		// Robolectric's activity reports no focused view unless told
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.custom_toast_text)).getText().toString();
	}

	/**
	 * Clicks OK on the newest dialog, then idles the main looper so the work that click posts runs
	 * before the test goes on.
	 */
	private static AlertDialog confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/**
	 * Writes one digit per box in order, so "12" fills boxes 1 and 2 and leaves box 3 empty.
	 */
	private void type(String digits) {
		for (int i = 0; i < digits.length(); i++) {
			activity.editTextList.get(i).setText(digits.substring(i, i + 1));
		}
	}

	/**
	 * The guess bodies the server recorded for contest 5, oldest first.
	 */
	private List<JSONObject> history() {
		return standIn.server.history.get("5");
	}

	@Test
	public void detailShowsTheContestFromTheServer() throws Exception {
		open();
		assertEquals("Шалгалт", text(R.id.textViewContestTitle));
		assertEquals("3", text(R.id.textViewBingo));
		assertEquals("40", text(R.id.textViewScore));
		assertEquals("0", text(R.id.textViewStatActivities));
		assertEquals("0", text(R.id.textViewStatUsers));
		assertTrue(text(R.id.textViewAvailableTo).contains("өдөр"));
		assertFalse(Prefs.getMyStringSystemDate(context).isEmpty());
		// BingoLength 3 means three boxes: box 3 is shown and box 4 is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.editText3).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.editText4).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayoutBox2).getVisibility());
		// The avatar loads in the background, so it is waited for and not asserted at once.
		StandInRule.waitFor(() -> ((ImageView) activity.findViewById(R.id.imageViewAvatar)).getDrawable() != null);
	}

	@Test
	public void guessIsSentThenBannerCountsDownAndDetailReloads() throws Exception {
		MySQLiteHelper db = new MySQLiteHelper(context);
		db.addBanner(new Banner(9, "Зар", "Тайлбар", "http://app.example/ad", "<b>Зар</b>", "http://contest-api.example/images/ad9.png", "0", "0"));
		Prefs.setMyIntBannerSeconds(context, 2);
		open();
		type("123");
		activity.findViewById(R.id.imageButtonSend).performClick();
		confirm();

		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Зар", ((TextView) popup.getContentView().findViewById(R.id.textViewTitle)).getText().toString());
		assertEquals("2", ((TextView) popup.getContentView().findViewById(R.id.textViewSecond)).getText().toString());
		// Clicking the banner image opens the banner's link as the started activity's data.
		popup.getContentView().findViewById(R.id.imageViewPopupBanner).performClick();
		assertEquals("http://app.example/ad", shadowOf(activity).getNextStartedActivity().getDataString());

		// The guess and the banner start reach the server on their own threads, so both are
		// polled.
		StandInRule.waitFor(() -> history().size() == 1 && standIn.server.bannerStarts.containsKey("9"));
		assertEquals("123", history().get(0).getString("BingoNumber"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(popup.isShowing());
		StandInRule.waitFor(() -> text(R.id.textViewBingo).equals("2") && standIn.server.bannerDone.containsKey("9"));
		assertEquals("1", text(R.id.textViewStatActivities));
	}

	@Test
	public void guessWithNoStoredBannerStillReloadsDetail() throws Exception {
		open();
		type("123");
		activity.findViewById(R.id.imageButtonSend).performClick();
		confirm();
		StandInRule.waitFor(() -> text(R.id.textViewBingo).equals("2"));
		assertEquals("1", text(R.id.textViewStatActivities));
	}

	@Test
	public void emptyBoxTakesFocusAndSendsNothing() throws Exception {
		open();
		type("12");
		activity.findViewById(R.id.imageButtonSend).performClick();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(activity.findViewById(R.id.editText3).isFocused());
	}

	@Test
	public void noBingosLeftShowsNotEnoughToast() throws Exception {
		// The first reply gives the user 0 bingos, so sending a guess is refused with a toast.
		standIn.start("{\"TotalBingos\": 0, \"TotalScores\": 40, \"Age\": 20}", StandInRule.CONTESTS, "[]", "[]");
		open();
		type("123");
		// Reset so the toast read below is the one the send click raised.
		ShadowToast.reset();
		activity.findViewById(R.id.imageButtonSend).performClick();
		assertEquals(activity.getString(R.string.notification_not_enouch_score), toast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void fiftyFiftyConfirmsItsCostAndShowsTheServersHalf() throws Exception {
		open();
		((ToggleButton) activity.findViewById(R.id.toggleButtonChanceFifty)).setChecked(true);
		AlertDialog dialog = confirm();
		assertTrue(shadowOf(dialog).getMessage().toString().contains(" 15 "));
		StandInRule.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast shows the server's reply text as it arrives.
		assertEquals("Нууц тоо 000 - 499 хооронд байна", toast());
		assertTrue(Prefs.getMyBooleanFifty(context, "5"));
		assertEquals("25", text(R.id.textViewScore));
	}

	@Test
	public void leavingDuringFiftyFiftyClosesItsDialog() throws Exception {
		open();
		// the stand-in answers nothing while the test holds it
		synchronized (standIn.server) {
			((ToggleButton) activity.findViewById(R.id.toggleButtonChanceFifty)).setChecked(true);
			confirm();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			controller.pause().stop().destroy();
			assertFalse(loading.isShowing());
		}
	}

	@Test
	public void ignoreFirstDigitSendsPlusAndIsRestored() throws Exception {
		open();
		((ToggleButton) activity.findViewById(R.id.toggleButtonChanceDigit)).setChecked(true);
		confirm();
		assertFalse(activity.findViewById(R.id.editText1).isEnabled());
		assertEquals("15", text(R.id.textViewScore));
		activity.editText2.setText("2");
		activity.editText3.setText("3");
		// Pressing Done on the last box starts the same send-and-confirm path as the send button.
		activity.editText3.onEditorAction(EditorInfo.IME_ACTION_DONE);
		confirm();
		StandInRule.waitFor(() -> history().size() == 1);
		assertEquals("+23", history().get(0).getString("BingoNumber"));
		assertTrue(Prefs.getMyBooleanDigit(context, "5"));

		// A new activity for the same contest restores the checked toggle and the disabled box
		// from the saved per-contest flag.
		open();
		assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButtonChanceDigit)).isChecked());
		assertFalse(activity.findViewById(R.id.editText1).isEnabled());
	}

	@Test
	public void chancesRefuseWithoutEnoughScore() throws Exception {
		// A score of 10 makes both chances uncheck themselves with a toast and no dialog.
		standIn.start("{\"TotalBingos\": 3, \"TotalScores\": 10, \"Age\": 20}", StandInRule.CONTESTS, "[]", "[]");
		open();
		ToggleButton digit = (ToggleButton) activity.findViewById(R.id.toggleButtonChanceDigit);
		ToggleButton fifty = (ToggleButton) activity.findViewById(R.id.toggleButtonChanceFifty);
		digit.setChecked(true);
		assertFalse(digit.isChecked());
		assertEquals(activity.getString(R.string.notification_not_enouch_score), toast());
		ShadowToast.reset();
		fifty.setChecked(true);
		assertFalse(fifty.isChecked());
		assertEquals(activity.getString(R.string.notification_not_enouch_score), toast());
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void chancesRefuseWhileTheOtherIsOn() throws Exception {
		open();
		ToggleButton digit = (ToggleButton) activity.findViewById(R.id.toggleButtonChanceDigit);
		ToggleButton fifty = (ToggleButton) activity.findViewById(R.id.toggleButtonChanceFifty);
		digit.setChecked(true);
		confirm();
		fifty.setChecked(true);
		assertFalse(fifty.isChecked());
		assertEquals(activity.getString(R.string.notification_cannot_check_50), toast());
		digit.setChecked(false);
		fifty.setChecked(true);
		confirm();
		digit.setChecked(true);
		assertFalse(digit.isChecked());
		assertEquals(activity.getString(R.string.notification_cannot_check_first), toast());
	}

	@Test
	public void clockPopupShowsServerDateAndCloses() throws Exception {
		open();
		activity.findViewById(R.id.textViewAvailableTo).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The popup shows the server date that loading the detail saved in Prefs.
		assertEquals(Prefs.getMyStringSystemDate(context), ((TextView) popup.getContentView().findViewById(R.id.textViewPopupInfo)).getText().toString());
		popup.getContentView().findViewById(R.id.buttonClosePopup).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void gridHighlightsSelectedContestAndSwitches() throws Exception {
		open();
		GridView grid = (GridView) activity.findViewById(R.id.gridViewMain);
		View first = grid.getAdapter().getView(0, null, grid);
		View second = grid.getAdapter().getView(1, null, grid);
		// Item 0, contest 5, which was opened, has the highlight background.
		assertEquals(0xffffd54f, ((ColorDrawable) first.getBackground()).getColor());
		assertEquals("Хоёр", ((TextView) second.findViewById(R.id.grid_item_text)).getText().toString());
		// Clicking item 1 reloads the screen for contest 6: its Id becomes current, its five boxes
		// show, and the highlight moves to item 1.
		grid.performItemClick(second, 1, 1);
		StandInRule.waitFor(() -> text(R.id.textViewContestTitle).equals("Хоёр"));
		assertEquals("6", activity.bingoId);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.editText5).getVisibility());
		assertEquals(0xffffd54f, ((ColorDrawable) grid.getAdapter().getView(1, null, grid).getBackground()).getColor());
	}

	@Test
	public void navigationAndInfoToasts() throws Exception {
		open();
		activity.findViewById(R.id.relativeLayoutScore).performClick();
		assertEquals(activity.getString(R.string.notification_score), toast());
		activity.findViewById(R.id.relativeLayoutBingo).performClick();
		assertEquals(activity.getString(R.string.notification_bingo), toast());
		activity.findViewById(R.id.imageButtonMessages).performClick();
		assertEquals(MessagesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.linearLayoutStatUsers).performClick();
		assertEquals("5", shadowOf(activity).getNextStartedActivity().getStringExtra("Id"));
		activity.findViewById(R.id.linearLayoutStatActivities).performClick();
		Intent history = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		activity.findViewById(R.id.imageButtonLogo).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noNetworkShowsToast() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ConnectionDetector's check returns false, so the activity shows
		// its offline toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Intent intent = new Intent(context, DetailActivity.class).putExtra("Id", "5").putExtra("BingoLength", "3");
		Robolectric.buildActivity(DetailActivity.class, intent).setup();
		assertEquals(context.getString(R.string.notification_check_internet_connection), toast());
	}

	@Test
	public void dateDiffStringHasDayHourAndMinuteForms() {
		Date now = new Date(0);
		// the shown time left is 8 hours ahead of the difference
		assertEquals("1 өдөр\n 2 цаг", DetailActivity.getDateDiffString(now, new Date((18 * 60 + 30) * 60000L)));
		// 65 min plus 8 h is 9 h 5 min, shown as hours and minutes.
		assertEquals("9 цаг\n 5 мин", DetailActivity.getDateDiffString(now, new Date(65 * 60000L)));
		// -7 h 1 min plus 8 h is 59 min, so only the minute form is left.
		assertEquals("59 мин", DetailActivity.getDateDiffString(now, new Date(-(7 * 60 + 1) * 60000L)));
	}
}
