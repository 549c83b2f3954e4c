package app.leave.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.List;

import in.belralia.leaveapplication.application.LeaveApplication;

/**
 * Static wrapper over the app's one SharedPreferences file. {@link #init()} must run once, from
 * LeaveApplication.onCreate, after the application context is stored. Keys are plain strings.
 */
public class Prefs {
    // The verified company belongs to the device, not to the signed-in user, so clear() keeps it:
    // sign-in after a logout or password change still knows which company to look in.
    private static final List<String> COMPANY_KEYS = Arrays.asList("KEY_COMPANY_CODE", "KEY_COMPANY_NAME",
            "KEY_COMPANY_FCM_KEY", "KEY_TOTAL_BUY_EMPLOYEES", "KEY_COMPANY_REGISTRATION_DATE");

    private static SharedPreferences preferences;

    public static void init() {
        Context context = LeaveApplication.getAppContext();
        preferences = context.getSharedPreferences(context.getPackageName() + "_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        put(key, value);
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Ends the signed-in session: removes every value except the company ones.
     */
    public static void clear() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            if (!COMPANY_KEYS.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
