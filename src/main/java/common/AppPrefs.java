package common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and session, on SharedPreferences. Where the screens read one value
 * under several names, each name reads the same key.
 */
public class AppPrefs {

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    private void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("loggedIn", loggedIn);
    }

    public int getUserId() {
        return prefs.getInt("userId", 0);
    }

    public void setUserId(int userId) {
        put("userId", userId);
    }

    public String getTimeZone() {
        return prefs.getString("timeZone", "");
    }

    public String getTimeZones() {
        return getTimeZone();
    }

    public void setTimeZone(String timeZone) {
        put("timeZone", timeZone);
    }
}
