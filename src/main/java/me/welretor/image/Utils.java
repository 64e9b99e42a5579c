/*
 * Gathers app-wide helpers: a build-resource switch, a foreground check, JSON parsing with the
 * app's Gson setup, a connectivity check and a broadcast kept inside the package.
 */
package me.welretor.image;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import me.welretor.R;

public class Utils {
    /** Broadcast sent when a micro app is picked, for screens of the previous one to close. */
    public static final String ACTION_SUICIDE = "me.welretor.action.SUICIDE";

    public static boolean shouldUseBranch(Context context) {
        // Read from a boolean resource, so the answer depends on the resources packaged with the
        // build.
        return context.getResources().getBoolean(R.bool.use_branch);
    }

    public static boolean isApplicationBroughtToBackground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // Fills info with this process's current importance; anything below foreground, including
        // merely visible, counts as background.
        ActivityManager.getMyMemoryState(info);
        return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** A JSON object's members as strings; empty when the data is not a JSON object. */
    public static Map<String, String> deserializeJsonToMap(byte[] data) {
        Map<String, String> map = null;
        try {
            // A null array also fails inside the try, so it too ends in an empty map.
            map = createGsonParser().fromJson(new String(data, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
        } catch (RuntimeException e) {
            // not a JSON object: no structured error
        }
        // Gson returns null for a JSON null, so the map is replaced with an empty one here.
        return map == null ? new HashMap<String, String>() : map;
    }

    public static Gson createGsonParser() {
        // A new Gson per call, reading and writing dates with milliseconds and a numeric zone
        // offset such as +0100.
        return new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that is still
        // connecting also counts as offline.
        return info != null && info.isConnected();
    }

    public static void sendSuicideBroadcast(Context context) {
        // setPackage keeps the broadcast within this app's own receivers.
        context.sendBroadcast(new Intent(ACTION_SUICIDE).setPackage(context.getPackageName()));
    }
}
