/*
 * Application subclass that holds state shared across screens. onCreate stores the instance for
 * static access and sets up ImageLoader with defaults before any screen starts. The device list is
 * kept in a static field that DeviceList's adapter reads directly. Screens are registered with
 * addActivity: getCurrentContext returns the last one added, and exit finishes them all.
 * onLoginSuccess marks the session logged in in AppPrefs and starts the Alert service.
 */
package com.fw.gps.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fw.gps.rfhz.service.Alert;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import common.AppPrefs;

/**
 * The app: holds the device list of the logged-in account, the open screens and the session.
 */
public class Application extends android.app.Application {

    /** Project and app names sent with each login. */
    public static String project = "rfhz";
    public static String loginApp = "Android";

    /**
     * Null until onCreate runs; getInstance returns null before then.
     */
    private static Application instance;
    /**
     * Starts as an empty array, so lists show no rows before a device list is set.
     */
    private static JSONArray devices = new JSONArray();
    /**
     * Entries are removed only by exit; addActivity appends, so the last entry is the newest
     * screen.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public Context getContext() {
        return getApplicationContext();
    }

    /** The newest open screen, or the app itself when none is open. */
    public Context getCurrentContext() {
        // With no screen added, the application context serves as a fallback.
        return activities.isEmpty() ? this : activities.get(activities.size() - 1);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Closes every screen added. */
    public void exit() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared after finishing, so getCurrentContext falls back to the app again.
        activities.clear();
    }

    /** Marks the session logged in and starts the alert service that polls for warnings. */
    public void onLoginSuccess() {
        AppPrefs.getInstance(this).setLoggedIn(true);
        // Login state is stored before the service starts.
        startService(new Intent(this, Alert.class));
    }

    /** Keeps the devices of a GetDeviceList reply ("arr"); the reply itself is not needed. */
    public void setDevices(JSONArray array, String reply) {
        // The array is stored by reference, not copied; DeviceList shows it on its next refresh.
        devices = array;
    }

    public static JSONArray getDeviceList() {
        return devices;
    }
}
