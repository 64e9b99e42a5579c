/*
 * Keeps app-wide state in the private "state" SharedPreferences file: the install id, the
 * signed-in GlobalUser as Gson JSON, the last username and menu and group choices. The user is
 * decoded again on every read, and getUserId goes through getGlobalUser, so it reflects the last
 * setGlobalUser, or null after clearGlobalUser. clearSharedPref wipes the file and can keep the
 * install id.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

import me.welretor.image.Utils;
import me.welretor.model.GlobalUser;

/** The signed-in user and the app's own settings, kept in SharedPreferences. */
public class StateManager {
    private static final String PREFS = "state";
    private static final String INSTALL_ID = "install_id";
    private static final String GLOBAL_USER = "global_user";
    private static final String USERNAME = "username";
    private static final String USER_SELECTED_GROUP = "user_selected_group";
    private static final String MENU_SELECTED_ITEM = "menu_selected_item";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getInstallId(Context context) {
        return prefs(context).getString(INSTALL_ID, null);
    }

    public static void keepInstallId(Context context, String installId) {
        prefs(context).edit().putString(INSTALL_ID, installId).apply();
    }

    public static GlobalUser getGlobalUser(Context context) {
        // Gson returns null for a null string, so this yields null when no user is stored.
        return Utils.createGsonParser().fromJson(prefs(context).getString(GLOBAL_USER, null), GlobalUser.class);
    }

    public static void setGlobalUser(Context context, GlobalUser globalUser) {
        // Serialised with the same parser getGlobalUser reads with, so the fields come back the
        // same.
        prefs(context).edit().putString(GLOBAL_USER, Utils.createGsonParser().toJson(globalUser)).apply();
    }

    public static void clearGlobalUser(Context context) {
        prefs(context).edit().remove(GLOBAL_USER).apply();
    }

    /** Clears every setting; the install id stays unless clearInstallId. */
    public static void clearSharedPref(Context context, boolean clearInstallId) {
        // Read before the clear, because the clear removes it too.
        String installId = getInstallId(context);
        prefs(context).edit().clear().apply();
        // The clear and the re-put are two apply calls on the same file and are applied in order,
        // so the kept id survives. If no id was stored, putting null leaves the key absent.
        if (!clearInstallId) {
            keepInstallId(context, installId);
        }
    }

    public static String getUsername(Context context) {
        return prefs(context).getString(USERNAME, null);
    }

    public static void keepUsername(Context context, String username) {
        prefs(context).edit().putString(USERNAME, username).apply();
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public static String getUserId(Context context) {
        GlobalUser user = getGlobalUser(context);
        // Null when no user is stored; otherwise the stored user's id.
        return user == null ? null : user.getUserId();
    }

    public static boolean hasUserSelectedGroup(Context context) {
        // False when the flag was never stored.
        return prefs(context).getBoolean(USER_SELECTED_GROUP, false);
    }

    public static int getMenuSelectedItem(Context context) {
        // -1 means no menu item has been chosen yet.
        return prefs(context).getInt(MENU_SELECTED_ITEM, -1);
    }

    public static void setMenuSelectedItem(Context context, int position) {
        prefs(context).edit().putInt(MENU_SELECTED_ITEM, position).apply();
    }
}
