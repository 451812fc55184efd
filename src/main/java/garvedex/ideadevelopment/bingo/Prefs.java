/*
 * Stores app settings in one named SharedPreferences file, with a static getter and setter pair
 * for each setting. Every getter supplies a default when its key is absent: an empty string for
 * text, false for flags, an empty set for contests, 3 for banner seconds and 0 for user age. Every
 * setter writes with commit, which saves synchronously before returning. The fifty and digit flags
 * are kept per id by building the key from a prefix plus the id.
 */
package garvedex.ideadevelopment.bingo;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Prefs {

    /**
     * Fixed keys inside the shared file; renaming one leaves earlier saved values under the old
     * key, where the getters no longer find them.
     */
    private static String PREF_STRINGSET_CONTESTS = "garvedex.ideadevelopment.bingo.Contests";
    private static String PREF_BOOLEAN_HAVE_MESSAGES = "garvedex.ideadevelopment.bingo.HaveMessages";
    private static String PREF_STRING_AUTHORIZATION_TOKEN = "garvedex.ideadevelopment.bingo.AuthorizationToken";
    private static String PREF_STRING_REGISTRATION_ID = "garvedex.ideadevelopment.bingo.RegistrationId";
    private static String PREF_STRING_URL_HISTORY = "garvedex.ideadevelopment.bingo.UrlHistory";
    private static String PREF_STRING_URL_MESSAGES = "garvedex.ideadevelopment.bingo.UrlMessages";
    private static String PREF_STRING_NOTIFICATION_TYPE = "garvedex.ideadevelopment.bingo.NotificationType";
    private static String PREF_STRING_TOTAL_WINNERS = "garvedex.ideadevelopment.bingo.TotalWinners";
    private static String PREF_STRING_TOTAL_USERS = "garvedex.ideadevelopment.bingo.TotalUsers";
    private static String PREF_STRING_SYSTEM_DATE = "garvedex.ideadevelopment.bingo.SystemDate";
    private static String PREF_INT_BANNER_SECONDS = "garvedex.ideadevelopment.bingo.BannerSeconds";
    private static String PREF_INT_USER_AGE = "garvedex.ideadevelopment.bingo.UserAge";

    private static SharedPreferences getPrefs(Context context) {
        // All accessors go through this single file name. MODE_MULTI_PROCESS makes
        // getSharedPreferences check the file for changes written by other processes.
        return context.getSharedPreferences("garvedex.ideadevelopment.bingo", Context.MODE_MULTI_PROCESS);
    }

    // GETTERS AND SETTERS FOR BOOLEAN PREFERENCES

    public static Boolean getMyBooleanHaveMessages(Context context) {
        return getPrefs(context).getBoolean(PREF_BOOLEAN_HAVE_MESSAGES, false);
    }

    public static void setMyBooleanHaveMessages(Context context, Boolean flag) {
        // A null flag throws NullPointerException when it is unboxed for putBoolean.
        getPrefs(context).edit().putBoolean(PREF_BOOLEAN_HAVE_MESSAGES, flag).commit();
    }

    // GETTERS AND SETTERS FOR STRING PREFERENCES

    public static Set<String> getMyStringSetContests(Context context) {
        // Returns a new empty HashSet when nothing is stored, so callers always get a non-null
        // set.
        return Prefs.getPrefs(context).getStringSet(PREF_STRINGSET_CONTESTS, new HashSet<String>());
    }

    public static void setMyStringSetContests(Context context, Set<String> set) {
        Prefs.getPrefs(context).edit().putStringSet(PREF_STRINGSET_CONTESTS, set).commit();
    }

    public static String getMyStringSystemDate(Context context) {
        return Prefs.getPrefs(context).getString(PREF_STRING_SYSTEM_DATE, "");
    }

    public static void setMyStringSystemDate(Context context, String systemDate) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_SYSTEM_DATE, systemDate).commit();
    }

    public static String getMyStringTotalWinners(Context context) {
        return Prefs.getPrefs(context).getString(PREF_STRING_TOTAL_WINNERS, "");
    }

    public static void setMyStringTotalWinners(Context context, String totalWinners) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_TOTAL_WINNERS, totalWinners).commit();
    }

    public static String getMyStringTotalUsers(Context context) {
        return Prefs.getPrefs(context).getString(PREF_STRING_TOTAL_USERS, "");
    }

    public static void setMyStringTotalUsers(Context context, String totalUsers) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_TOTAL_USERS, totalUsers).commit();
    }

    public static String getMyStringUrlHistory(Context context) {
        return Prefs.getPrefs(context).getString(PREF_STRING_URL_HISTORY, "");
    }

    public static void setMyStringUrlHistory(Context context, String urlHistory) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_URL_HISTORY, urlHistory).commit();
    }

    public static String getMyStringUrlMessages(Context context) {
        // MessagesActivity stores the page address here before each fetch, and its task reads it
        // back.
        return Prefs.getPrefs(context).getString(PREF_STRING_URL_MESSAGES, "");
    }

    public static void setMyStringUrlMessages(Context context, String urlMessages) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_URL_MESSAGES, urlMessages).commit();
    }

    public static String getMyStringNotificationType(Context context) {
        return Prefs.getPrefs(context).getString(PREF_STRING_NOTIFICATION_TYPE, "");
    }

    public static void setMyStringNotificationType(Context context, String notificationType) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_NOTIFICATION_TYPE, notificationType).commit();
    }

    public static String getMyStringRegistrationId(Context context) {
        return Prefs.getPrefs(context).getString(PREF_STRING_REGISTRATION_ID, "");
    }

    public static void setMyStringRegistrationId(Context context, String registrationId) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_REGISTRATION_ID, registrationId).commit();
    }

    public static String getMyStringAuthorizationToken(Context context) {
        // MessagesActivity treats the empty default as no signed-in user, and callFacebookLogout
        // sets the token back to empty.
        return Prefs.getPrefs(context).getString(PREF_STRING_AUTHORIZATION_TOKEN, "");
    }

    public static void setMyStringAuthorizationToken(Context context, String authToken) {
        Prefs.getPrefs(context).edit().putString(PREF_STRING_AUTHORIZATION_TOKEN, authToken).commit();
    }

    // Getting and setting the per-id "fifty" flag
    public static boolean getMyBooleanFifty(Context context, String id) {
        // The key is the prefix plus the id; for example, id 7 reads PREF_BOOLEAN_FIFTY_7. Unlike
        // the fixed keys, it has no package prefix, and an id never set gives false.
        return getPrefs(context).getBoolean("PREF_BOOLEAN_FIFTY_" + id, false);

    }

    public static void setMyBooleanFifty(Context context, String id, Boolean flag) {

        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor spEditor = sp.edit();
        // The removal and the put target the same key in one editor, and after commit the key
        // holds flag.
        spEditor.remove("PREF_BOOLEAN_FIFTY_" + id);
        spEditor.putBoolean("PREF_BOOLEAN_FIFTY_" + id, flag);
        spEditor.commit();

    }

    // Getting and setting the per-id "digit" flag
    public static boolean getMyBooleanDigit(Context context, String id) {
        // Same scheme with the DIGIT prefix; for example, id 7 reads PREF_BOOLEAN_DIGIT_7.
        return getPrefs(context).getBoolean("PREF_BOOLEAN_DIGIT_" + id, false);

    }

    public static void setMyBooleanDigit(Context context, String id, Boolean flag) {

        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.remove("PREF_BOOLEAN_DIGIT_" + id);
        spEditor.putBoolean("PREF_BOOLEAN_DIGIT_" + id, flag);
        spEditor.commit();

    }

    // SETTERS AND GETTERS FOR INTEGERS ONLY

    public static int getMyIntBannerSeconds(Context context) {
        // Defaults to 3 when the value was never set.
        return Prefs.getPrefs(context).getInt(PREF_INT_BANNER_SECONDS, 3);
    }

    public static void setMyIntBannerSeconds(Context context, int bannerSeconds) {
        Prefs.getPrefs(context).edit().putInt(PREF_INT_BANNER_SECONDS, bannerSeconds).commit();
    }

    public static int getMyIntUserAge(Context context) {
        // Defaults to 0 when the value was never set, so a missing age cannot be told apart from a
        // stored age of 0.
        return Prefs.getPrefs(context).getInt(PREF_INT_USER_AGE, 0);
    }

    public static void setMyIntUserAge(Context context, int userAge) {
        Prefs.getPrefs(context).edit().putInt(PREF_INT_USER_AGE, userAge).commit();
    }
}
