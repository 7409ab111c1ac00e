package common;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's saved settings and session, on SharedPreferences. */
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

    private String text(String key) {
        return prefs.getString(key, "");
    }

    private int number(String key) {
        return prefs.getInt(key, 0);
    }

    private boolean flag(String key, boolean otherwise) {
        return prefs.getBoolean(key, otherwise);
    }

    public boolean isLoggedIn() {
        return flag("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        put("loggedIn", loggedIn);
    }

    /** Ends the session: logged out, with the given login token. */
    public void clearSession(String token) {
        setLoggedIn(false);
        setKey2018(token);
    }

    /** 0 user account, 1 device account. */
    public int getLoginType() {
        return number("loginType");
    }

    public void setLoginType(int loginType) {
        put("loginType", loginType);
    }

    /** The account logged in: the user for a user login, else the device. */
    public int getId() {
        return getLoginType() == 0 ? getUserId() : getDeviceId();
    }

    public int getUserId() {
        return number("userId");
    }

    public void setUserId(int userId) {
        put("userId", userId);
    }

    public void setKey2018(String key) {
        put("key2018", key);
    }

    public String getLoginToken() {
        return text("key2018");
    }

    public String getSavedName() {
        return text("savedName");
    }

    public void setSavedName(String name) {
        put("savedName", name);
    }

    public String getSavedPassword() {
        return text("savedPassword");
    }

    public void setSavedPassword(String password) {
        put("savedPassword", password);
    }

    public boolean isRememberPassword() {
        return flag("rememberPassword", false);
    }

    public void setRememberPassword(boolean remember) {
        put("rememberPassword", remember);
    }

    public boolean isAgreed() {
        return flag("agreed", false);
    }

    public void setAgreed(boolean agreed) {
        put("agreed", agreed);
    }

    /** 1 English, 2 Chinese; 0 not chosen yet. */
    public int getLanguage() {
        return number("language");
    }

    public void setLanguage(int language) {
        put("language", language);
    }

    public int getDeviceId() {
        return number("deviceId");
    }

    public void setDeviceId(int deviceId) {
        put("deviceId", deviceId);
    }

    public String getDeviceName() {
        return text("deviceName");
    }

    public void setDeviceName(String name) {
        put("deviceName", name);
    }

    public String getDeviceSn() {
        return text("deviceSn");
    }

    public void setDeviceSn(String sn) {
        put("deviceSn", sn);
    }

    public int getDeviceModel() {
        return number("deviceModel");
    }

    public void setDeviceModel(int model) {
        put("deviceModel", model);
    }

    public void setSendCommand(String sendCommand) {
        put("sendCommand", sendCommand);
    }

    public String getAd() {
        return text("ad");
    }

    public void setAd(String ad) {
        put("ad", ad);
    }

    public String getAdUrl() {
        return text("adUrl");
    }

    public void setAdUrl(String url) {
        put("adUrl", url);
    }

    public void setOfflineMsg(boolean offlineMsg) {
        put("offlineMsg", offlineMsg);
    }

    public void setWifiGeo(int wifiGeo) {
        put("wifiGeo", wifiGeo);
    }

    /** Whether the login said Wi-Fi fences are on. */
    public int getWifiSupport() {
        return number("wifiGeo");
    }

    public void setFirstWarnEnabled(boolean enabled) {
        put("firstWarn", enabled);
    }

    public void setSecondWarnEnabled(boolean enabled) {
        put("secondWarn", enabled);
    }

    public void setThirdWarnEnabled(boolean enabled) {
        put("thirdWarn", enabled);
    }

    public void setWarnFlags(String flags) {
        put("warnFlags", flags);
    }

    public boolean isSoundEnabled() {
        return flag("sound", true);
    }

    public boolean isVibrationEnabled() {
        return flag("vibration", true);
    }

    /** The device picked on the monitoring map. */
    public void setMonitorId(int id) {
        put("monitorId", id);
    }

    public void setMonitorName(String name) {
        put("monitorName", name);
    }

    public String getUserName() {
        return text("monitorName");
    }

    /** The number the device calls back to listen in. */
    public String getMonitorNumber() {
        return text("monitorNumber");
    }

    public void setMonitorNumber(String number) {
        put("monitorNumber", number);
    }

    /** The device whose chat is open (0 none): its voice messages raise no notification. */
    public void setForeground(int deviceId) {
        put("voiceDeviceId", deviceId);
    }

    public int getVoiceDeviceId() {
        return number("voiceDeviceId");
    }

    public int getPermissionState() {
        return number("permissionState");
    }

    public boolean isPermissionAsked(String permission) {
        return flag("asked_" + permission, false);
    }

    public void setPermissionAsked(String permission, boolean asked) {
        put("asked_" + permission, asked);
    }

    public String getTimeZone() {
        return text("timeZone");
    }

    public void setTimeZone(String timeZone) {
        put("timeZone", timeZone);
    }
}
