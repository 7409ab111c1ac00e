/*
 * Builds a four-tab main screen whose tabs host the Home, DeviceList, Monitoring and Message
 * activities, and keeps the Home tab selected on each resume and on a "com.fw.gps.device"
 * broadcast. On startup it may run a chain of runtime permission prompts in a fixed order:
 * notifications, storage, location, phone. Each step either shows a non-cancelable explanation
 * dialog or moves straight on to the next step. The chain moves forward from a dialog's Deny
 * button, from the per-permission asked flag kept in AppPrefs, from a permission that is already
 * granted, or from onRequestPermissionsResult after a grant. The broadcast receiver is registered
 * in onResume and unregistered in onPause, so those two calls must stay paired.
 */
package com.fw.gps.rfhz.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;

import common.AppPrefs;

/**
 * checkSelfPermission and requestPermissions exist only from API 23, and every path into the
 * permission methods goes through the SDK_INT >= 23 check in checkPermissionsOnStart.
 */
@TargetApi(23)
public class Main extends TabActivity {
    private TabHost tabHost;
    /**
     * The four request codes (0 to 3) are distinct, so onRequestPermissionsResult can tell which
     * step of the chain just returned.
     */
    private int notificationRequestCode = 0;
    private int storageRequestCode = 1;
    private int locationRequestCode = 2;
    private int phoneRequestCode = 3;

    private void requestNotificationPermission() {
        // Only for Android 13+ (API 33)
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            if (checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The flag is true once either dialog button has been pressed for this permission;
                // in that case no dialog is shown and the chain goes on to storage.
                boolean showRationale = AppPrefs.getInstance(this).isPermissionAsked(android.Manifest.permission.POST_NOTIFICATIONS);
                
                // Below API 33 and when notifications are already granted, this step is skipped
                // and only passes control on to the storage step.
                if (!showRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.alert);
                    builder.setMessage(R.string.notification_permission_statement);
                    builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.POST_NOTIFICATIONS, true);
                            // The chain goes on from onRequestPermissionsResult, and only when
                            // this request is granted.
                            requestPermissions(new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, notificationRequestCode);
                        }
                    });
                    builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Denying still marks the permission as asked, so later starts skip
                            // this dialog, and the chain goes on at once.
                            AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.POST_NOTIFICATIONS, true);
                            requestStoragePermission();
                        }
                    });
                    
                    AlertDialog dialog = builder.create();
                    // Without this, Back or a touch outside the dialog would close it without
                    // running either button, and the chain would stop here.
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    requestStoragePermission();
                }
            } else {
                requestStoragePermission();
            }
        } else {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        // Storage permission - single request
        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // As in the notification step, a stored asked flag skips the dialog and goes straight
            // to the location step.
            boolean showRationale = AppPrefs.getInstance(this).isPermissionAsked(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            
            if (!showRationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.storage_permission_statement);
                builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, storageRequestCode);
                    }
                });
                builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
                        requestLocationPermission();
                    }
                });
                
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                requestLocationPermission();
            }
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Location permission - single request for Fine and Coarse
        if (checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
            checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            
            // One asked flag, stored under the fine-location key, covers both location
            // permissions, because they are asked for together.
            boolean showRationale = AppPrefs.getInstance(this).isPermissionAsked(android.Manifest.permission.ACCESS_FINE_LOCATION);
            
            if (!showRationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.location_permission_statement);
                builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
                        // Both permissions go out in one request, but onRequestPermissionsResult
                        // checks only grantResults[0], the fine-location result, before it moves
                        // on to the phone step.
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, locationRequestCode);
                    }
                });
                builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.ACCESS_FINE_LOCATION, true);
                        requestPhonePermission();
                    }
                });
                
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            } else {
                requestPhonePermission();
            }
        } else {
            requestPhonePermission();
        }
    }

    /**
     * This is the last step: on Deny, on an already-granted permission or on a set asked flag,
     * nothing else follows.
     */
    private void requestPhonePermission() {
        // Phone permission - single request
        if (checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            boolean showRationale = AppPrefs.getInstance(this).isPermissionAsked(android.Manifest.permission.CALL_PHONE);
            
            if (!showRationale) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert);
                builder.setMessage(R.string.phone_permission_statement);
                builder.setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.CALL_PHONE, true);
                        // Request code 3 is not handled in onRequestPermissionsResult, so the
                        // chain ends after this request.
                        requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE}, phoneRequestCode);
                    }
                });
                builder.setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Main.this).setPermissionAsked(android.Manifest.permission.CALL_PHONE, true);
                    }
                });
                
                AlertDialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    private void checkPermissionsOnStart() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            // The prompt chain starts only when AppPrefs reports a permission state of 0; any
            // other value skips every prompt.
            int isRegistered = AppPrefs.getInstance(this).getPermissionState();
            if (isRegistered == 0) {
                requestNotificationPermission();
            }
        }
    }

    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.exit_message);
        builder.setTitle(R.string.btn_exit);
        builder.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Killing the process ends every activity and thread of the app at once,
                        // not only this tab activity.
                        Process.killProcess(Process.myPid());
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new android.content.DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, or the window raises an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main_tab);

        Application.getInstance().addActivity(this);

        tabHost = getTabHost();

        // Each tab inflates its own copy of the item layout, because one View can be the indicator
        // of only one tab.
        View homeView = LayoutInflater.from(this).inflate(
                R.layout.main_tab_item, null);
        TextView homeTextview = (TextView) homeView
                .findViewById(R.id.tab_item_txv);
        ImageView homeImageView = (ImageView) homeView
                .findViewById(R.id.tab_item_icon);
        homeTextview.setText(R.string.home);
        homeImageView.setImageResource(R.drawable.tab_icon_home);
        Intent homeIntent = new Intent().setClass(this, Home.class);
        // Home is added first, so it is tab index 0, the index that onResume and the broadcast
        // receiver select.
        tabHost.addTab(tabHost.newTabSpec("tab_home").setIndicator(homeView)
                .setContent(homeIntent));

        View listView = LayoutInflater.from(this).inflate(
                R.layout.main_tab_item, null);
        TextView listTextview = (TextView) listView
                .findViewById(R.id.tab_item_txv);
        ImageView listImageView = (ImageView) listView
                .findViewById(R.id.tab_item_icon);
        listTextview.setText(R.string.list);
        listImageView.setImageResource(R.drawable.tab_icon_list);
        Intent listIntent = new Intent().setClass(this, DeviceList.class);
        tabHost.addTab(tabHost.newTabSpec("tab_list").setIndicator(listView)
                .setContent(listIntent));
        
        View monitoringView = LayoutInflater.from(this).inflate(
                R.layout.main_tab_item, null);
        TextView monitoringTextview = (TextView) monitoringView
                .findViewById(R.id.tab_item_txv);
        ImageView monitoringImageView = (ImageView) monitoringView
                .findViewById(R.id.tab_item_icon);
        monitoringTextview.setText(R.string.monitoring);
        monitoringImageView.setImageResource(R.drawable.tab_icon_monitoring);
        Intent monitoringIntent = new Intent();
        monitoringIntent.setClass(this, Monitoring.class);
        tabHost.addTab(tabHost.newTabSpec("tab_monitoring").setIndicator(monitoringView)
                .setContent(monitoringIntent));
        
        View messageView = LayoutInflater.from(this).inflate(
                R.layout.main_tab_item, null);
        TextView messageTextview = (TextView) messageView
                .findViewById(R.id.tab_item_txv);
        ImageView messageImageView = (ImageView) messageView
                .findViewById(R.id.tab_item_icon);
        messageTextview.setText(R.string.message);
        messageImageView.setImageResource(R.drawable.tab_icon_message);
        Intent messageIntent = new Intent().setClass(this, Message.class);
        tabHost.addTab(tabHost.newTabSpec("tab_message").setIndicator(messageView)
                .setContent(messageIntent));

        tabHost.setOnTabChangedListener(new OnTabChangeListener() {
            @Override
            public void onTabChanged(String tagString) {
            }
        });
        
        // Start the chain of permission prompts on startup
        checkPermissionsOnStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog only on its first key event, so holding the key down does not
        // stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.showExitDialog();
        }
        // Returning true for every key code consumes all keys here, including Back, so the
        // activity never finishes through the default Back handling.
        return true;
    }

    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onResume only admits this action, and on it the view
            // switches to the Home tab.
            if (intent.getAction().equals("com.fw.gps.device")) {
                tabHost.setCurrentTab(0);
            }
        }

    };

    @Override
    protected void onPause() {
        super.onPause();

        // This has to pair with the registration in onResume, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        unregisterReceiver(deviceReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                          int[] grantResults) {
        // Only a grant moves the chain on. A denial in the system dialog, or an empty result array
        // from a cancelled request, ends the chain for this start.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == notificationRequestCode) {
                requestStoragePermission();
            } else if (requestCode == storageRequestCode) {
                requestLocationPermission();
            } else if (requestCode == locationRequestCode) {
                requestPhonePermission();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fw.gps.device");
        // From Android 13 a receiver of the app's own broadcasts is registered as not exported.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            // From API 33 the flag form of the call is used, and RECEIVER_NOT_EXPORTED keeps other
            // apps from delivering this action to the receiver.
            registerReceiver(deviceReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(deviceReceiver, intentFilter);
        }

        // Every resume, including a return from another app, puts the view back on the Home tab.
        tabHost.setCurrentTab(0);
    }
}
