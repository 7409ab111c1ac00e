/*
 * Drives sign-in, by either an account name or a plate plus a password, and reads the server reply
 * into the shared AppPrefs store before it opens the next screen. onCreate builds two tabs that
 * share one pair of input fields, restores the language, the agreement and remembered-password
 * state, and wires the buttons. onClick checks the input and sends the "Login" ApiRequest with
 * request code 0. onResponse stores the reply; for an account login it chains a "GetDeviceList"
 * request with code 1, whose reply picks the current device and opens Main, while a plate login
 * opens Home at once.
 */
package com.fw.gps.rfhz.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.rfhz.R;
import com.fw.gps.util.Application;
import com.fw.zxinglib.CaptureActivity;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import common.AppPrefs;
import core.AppUpdater;
import common.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

import map.MapFragment;

// 用户登录
public class Login extends TabActivity implements View.OnClickListener, ApiRequest.ResponseListener {
    /**
     * The tab index decides the login mode throughout the class: index 0 is the plate tab and
     * index 1 is the username tab, because of the order the tabs are added in onCreate.
     */
    private TabHost tabHost = null;// TabHost控件
    private Button loginButton;
    private EditText nameInput;
    private EditText passwordInput;
    private CheckBox rememberPasswordBox;
    private CheckBox agreeBox;
    private Spinner languageSpinner;
    private ImageButton plateScanButton;

    private ProgressDialog progressDialog;

    /**
     * Both tabs edit the same two EditText views, so these hold the username tab's text while the
     * plate tab is showing.
     */
    private String userName;
    private String userPassword;

    /**
     * These hold the plate tab's text while the username tab is showing, and are restored when the
     * user switches back.
     */
    private String plateName;
    private String platePassword;

    /**
     * Used both as tab tags in addTab and as the values the tab listener and onClick compare the
     * current tag against.
     */
    private static String tabUsername = "tab_username"; // Tab名字
    private static String tabPlate = "tab_plate"; // Tab名字

    /**
     * When sent a message, builds and shows a spinner dialog the user cannot cancel, and keeps it
     * in progressDialog so dismissHandler can close it later.
     */
    private Handler showProgressHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                progressDialog = new ProgressDialog(Login.this);
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Closes the dialog kept by showProgressHandler, if one was created.
     */
    private Handler dismissHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shows the network-error toast on the thread this Handler was created on.
     */
    private Handler toastHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                super.handleMessage(msg);
                Toast.makeText(Login.this, R.string.error_network, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 设置布局
        setContentView(R.layout.login);

        // 获得TabHost控件
        tabHost = getTabHost();

        // 构造选项卡
        View usernameTabIndicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        TextView usernameTitle = (TextView) usernameTabIndicator.findViewById(R.id.tab_text);
        usernameTitle.setText(R.string.username);
        View plateTabIndicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        TextView plateTitle = (TextView) plateTabIndicator.findViewById(R.id.tab_text);
        plateTitle.setText(R.string.plate_title);

        // The plate tab is added first and so gets index 0, and the username tab gets index 1.
        // onResponse and onClick test these indices.
        tabHost.addTab(tabHost.newTabSpec(tabPlate).setIndicator(plateTabIndicator).setContent(R.id.tab_one));
        tabHost.addTab(tabHost.newTabSpec(tabUsername).setIndicator(usernameTabIndicator).setContent(R.id.tab_two));
        // The listener is registered before nameInput and passwordInput are looked up. It only
        // works because no tab change happens until setCurrentTab runs further down, after those
        // fields are assigned.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(final String tabId) {// Tab切换事件
                Log.i(tabId, tabId);
                if (tabId == tabUsername) {
                    nameInput.setHint(R.string.username_hint);
                    // Switching to the username tab first saves what was typed as plate
                    // credentials, then puts the saved username text back. On the first switch
                    // userName is still null, which setText shows as an empty field.
                    plateName = nameInput.getText().toString().trim();
                    platePassword = passwordInput.getText().toString().trim();
                    nameInput.setText(userName);
                    passwordInput.setText(userPassword);
                    plateScanButton.setVisibility(View.GONE);
                } else {
                    nameInput.setHint(R.string.plate);
                    // This is the mirror of the branch above: it saves the username credentials
                    // and restores the plate ones, and it shows the QR scan button only on the
                    // plate tab.
                    userName = nameInput.getText().toString().trim();
                    userPassword = passwordInput.getText().toString().trim();
                    nameInput.setText(plateName);
                    passwordInput.setText(platePassword);
                    plateScanButton.setVisibility(View.VISIBLE);
                }
            }
        });

        // get reference to views
        nameInput = (EditText) findViewById(R.id.name_input);
        passwordInput = (EditText) findViewById(R.id.password_input);
        languageSpinner = (Spinner) findViewById(R.id.language_spinner);
        plateScanButton = (ImageButton)findViewById(R.id.scan_btn);

        // fill language spinner
        String[] languages = {getResources().getString(R.string.language_english), getResources().getString(R.string.language_chinese)};
        ArrayAdapter<String> languageAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, languages);
        languageSpinner.setAdapter(languageAdapter);
        // The stored language is 1-based: 1 is English at spinner position 0, and 2 is Chinese at
        // position 1. A stored 0 means nothing was chosen yet, so the system locale decides.
        if(AppPrefs.getInstance(this).getLanguage() > 0 && languageSpinner.getCount() > 1){
            languageSpinner.setSelection(AppPrefs.getInstance(this).getLanguage() - 1);
        }
        else{
            // Any default locale string containing "zh" counts as Chinese, for example "zh_CN" or
            // "zh_TW". That stores 2 and selects position 1.
            if (Locale.getDefault().toString().indexOf("zh") > -1) {
                //（安卓手机的语言是简体中文）
                AppPrefs.getInstance(this).setLanguage(2);
                languageSpinner.setSelection(1);
            } else {
                AppPrefs.getInstance(this).setLanguage(1);
                languageSpinner.setSelection(0);
            }
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the 0-based spinner position back into the 1-based value stored in prefs,
                // so position 0 saves 1.
                AppPrefs.getInstance(Login.this).setLanguage(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // 是否同意使用协议
        agreeBox = (CheckBox)findViewById(R.id.login_cb_agree);
        // The agreement flag is read from prefs and written back whenever the box is toggled, so
        // the box and AppPrefs.isAgreed stay in step.
        agreeBox.setChecked(AppPrefs.getInstance(this).isAgreed());
        agreeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(agreeBox.isChecked()){
                    AppPrefs.getInstance(Login.this).setAgreed(true);
                }
                else{
                    AppPrefs.getInstance(Login.this).setAgreed(false);
                }
            }
        });
        TextView agreeTextView = (TextView)findViewById(R.id.tv_agree);
        // The agreement box and its linked text are shown only for Chinese locales.
        if(Locale.getDefault().toString().toLowerCase().contains("zh")){
            agreeBox.setVisibility(View.VISIBLE);
            agreeTextView.setVisibility(View.VISIBLE);
            agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
            agreeTextView.setText(Html.fromHtml(getResources().getString(R.string.i_agree)));
        }
        else{
            // For other locales the controls are hidden and agreement is forced to true. That
            // means onClick never shows the agreement dialog there.
            agreeBox.setVisibility(View.INVISIBLE);
            agreeTextView.setVisibility(View.INVISIBLE);
            AppPrefs.getInstance(this).setAgreed(true);
            agreeTextView.setMovementMethod(LinkMovementMethod.getInstance());
            agreeTextView.setText(Html.fromHtml(getResources().getString(R.string.i_agree)));
        }

        // 记住密码是否选中
        rememberPasswordBox = (CheckBox) findViewById(R.id.login_cb_remember_password);
        rememberPasswordBox.setChecked(AppPrefs.getInstance(this).isRememberPassword());

        // 登录按钮
        loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(this);

        // 设置当前选项卡

        if (AppPrefs.getInstance(this).getLoginType() == 0) {
            // 当前选中Tab
            nameInput.setHint(R.string.username_hint);
            // LoginType 0 in prefs means an account login and opens the username tab at index 1.
            // Any other value opens the plate tab at index 0. Changing from the default tab 0 to
            // tab 1 fires the tab listener above.
            tabHost.setCurrentTab(1);
            plateScanButton.setVisibility(View.GONE);
        }
        else{
            // 当前选中Tab
            nameInput.setHint(R.string.plate);
            plateScanButton.setVisibility(View.VISIBLE);
            tabHost.setCurrentTab(0);
        }

        // 如果记住密码，自动填充上次的用户名和密码
        if (AppPrefs.getInstance(this).isRememberPassword()) {
            // Saved credentials are filled in after the tab is chosen, so the field swap done by
            // the tab listener cannot overwrite them.
            nameInput.setText(AppPrefs.getInstance(this).getSavedName());
            passwordInput.setText(AppPrefs.getInstance(this).getSavedPassword());
        }

        // 获取版本号
        String ver = getVersionName();
        // getVersionName returns "" when the package lookup fails, and in that case the version
        // label is left as it is.
        if (ver != null && ver.length() > 0) {
            TextView tv = (TextView) findViewById(R.id.tv_version);
            tv.setText("V" + ver);
        }

        // 忘记密码点击跳转
        findViewById(R.id.tv_forget_password).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent newIntent = new Intent();
                newIntent.setClass(Login.this,
                        ResetPassword.class);
                startActivity(newIntent);
            }
        });

        if (Locale.getDefault().toString().toLowerCase().contains("zh")) {
            // On Chinese locales the app asks for agreement at startup until it is accepted.
            // Declining closes the activity.
            if(!AppPrefs.getInstance(this).isAgreed()){
                //（安卓手机的语言是简体中文）
                TextView tv = new TextView(this);
                tv.setPadding(20, 20, 20, 20);
                String content = getResources().getString(R.string.agree_content);
                tv.setMovementMethod(LinkMovementMethod.getInstance());
                tv.setText(Html.fromHtml(content));

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.agree_title);
                builder.setView(tv);
                builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(Login.this).setAgreed(true);
                        agreeBox.setChecked(true);
                    }
                });
                builder.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                AlertDialog alertDialog = builder.create();
                // The dialog cannot be cancelled, so the user has to press either agree or
                // disagree.
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        }

        plateScanButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(Login.this, CaptureActivity.class);
                // Request code 1 is matched in onActivityResult, which copies the scanned text
                // into the name field.
                startActivityForResult(openCameraIntent, 1);
            }
        });
    }

    @Override
    public void onResponse(String apiName, int requestCode,
                           String result) {
        // Request code 0 is the reply to the "Login" call sent from onClick. Request code 1 is the
        // reply to the "GetDeviceList" call that this method sends after an account login.
        switch (requestCode) {
            case 0:
                try {
                    JSONObject jObject0 = new JSONObject(result);
                    int state0 = jObject0.getInt("state");
                    if (state0 == 0) {
                        // 成功
                        ((com.fw.gps.util.Application) getApplication()).onLoginSuccess();

                        // 记住密码
                        if (rememberPasswordBox.isChecked()) {
                            // 记住用户名密码
                            AppPrefs.getInstance(Login.this).setSavedName(nameInput.getText().toString());
                            // Unchecking remember-password clears the saved credentials with empty
                            // strings on the next successful login.
                            AppPrefs.getInstance(Login.this).setSavedPassword(passwordInput.getText().toString());
                        } else {
                            AppPrefs.getInstance(Login.this).setSavedName("");
                            AppPrefs.getInstance(Login.this).setSavedPassword("");
                        }

                        // getVersionCode returns 0 if the package lookup fails, and a 0 skips the
                        // update check below.
                        int version = getVersionCode();

                        JSONObject loginInfo = null;
                        // The tab that is still showing tells which reply object to read:
                        // "userInfo" for an account login on tab 1, or "deviceInfo" for a plate
                        // login on tab 0. It also stores the matching LoginType so the same tab
                        // opens next time.
                        if (tabHost.getCurrentTab() == 1) {
                            AppPrefs.getInstance(this).setLoginType(0);
                            loginInfo = new JSONObject(jObject0.getString("userInfo"));
                        }
                        else{
                            AppPrefs.getInstance(this).setLoginType(1);
                            loginInfo = new JSONObject(jObject0.getString("deviceInfo"));
                        }

                        // The server's "version" is parsed as a double and compared with the
                        // installed versionCode. For example, a server value of 12 against a local
                        // code of 11 starts AppUpdater with the "url" and returns, so none of the
                        // prefs below are stored and no screen is opened.
                        if(version != 0 && Double.parseDouble(loginInfo.getString("version")) > version){
                            new AppUpdater(this).update(loginInfo.getString("url"));
                            return;
                        }
                        try {
                            String warnStr = loginInfo.getString("warnStr");
                            // A missing or empty warnStr falls back to this default of 13
                            // dash-separated fields. The string must have at least 13 fields,
                            // because index 12 is read below.
                            if(warnStr == null || warnStr.length() == 0){
                                warnStr = "0-0-0-1-1-1-1-1-1-1-1-1-1";
                            }

                            // Fields 0, 1 and 2 each become a boolean that is true only when the
                            // field is 1. With the default string all three are false.
                            String[] splits = warnStr.split("-");
                            AppPrefs.getInstance(this).setFirstWarnEnabled(Integer.parseInt(splits[0]) == 1);
                            AppPrefs.getInstance(this).setSecondWarnEnabled(Integer.parseInt(splits[1]) == 1);
                            AppPrefs.getInstance(this).setThirdWarnEnabled(Integer.parseInt(splits[2]) == 1);
                            // This builds a four-character flag string from fields 10, 4, 11 and
                            // 12, in that order, and inverts each one: a field of 1 gives "0" and
                            // anything else gives "1". The default string has 1 in all four
                            // fields, so it gives "0000".
                            AppPrefs.getInstance(this).setWarnFlags((Integer.parseInt(splits[10]) == 1 ? "0" : "1") + (Integer.parseInt(splits[4]) == 1 ? "0" : "1") + (Integer.parseInt(splits[11]) == 1 ? "0" : "1") + (Integer.parseInt(splits[12]) == 1 ? "0" : "1") );

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            AppPrefs.getInstance(this).setAd(loginInfo.getString("ad"));
                            AppPrefs.getInstance(this).setAdUrl(loginInfo.getString("adurl"));
                            AppPrefs.getInstance(this).setOfflineMsg(loginInfo.getInt("isOfflineMsg") == 1);

                            // This is the account login branch. It stores the user, then asks for
                            // the device list, and navigation waits for that reply under request
                            // code 1.
                            if (tabHost.getCurrentTab() == 1) {
                                int useId = loginInfo.getInt("userID");
                                // 重新登录了不同的用户，清空保存的设备信息
                                if(AppPrefs.getInstance(Login.this).getUserId() != useId){
                                    // If a different user logs in, the saved device is cleared.
                                    // The device-list reply then finds no match and falls back to
                                    // the first device.
                                    AppPrefs.getInstance(Login.this).setDeviceId(0);
                                    AppPrefs.getInstance(Login.this).setDeviceName(null);
                                }

                                AppPrefs.getInstance(Login.this).setUserId(useId);
                                AppPrefs.getInstance(Login.this).setTimeZone(loginInfo.getString("timeZone"));
                                // A missing "key2018" is stored as an empty string, so an old
                                // value never carries over from an earlier login.
                                if (loginInfo.has("key2018")) {
                                    AppPrefs.getInstance(Login.this).setKey2018(loginInfo.getString("key2018"));
                                } else {
                                    AppPrefs.getInstance(Login.this).setKey2018("");
                                }

                                // PageCount 10000 on page 1 asks for the whole list in one reply,
                                // and this Activity is passed again as the listener.
                                ApiRequest request = new ApiRequest(this, 1, (String)getResources().getText(R.string.please_wait), "GetDeviceList");
                                HashMap<String, Object> params = new HashMap<String, Object>();
                                params.put("ID", AppPrefs.getInstance(Login.this).getUserId());
                                params.put("PageNo", 1);
                                params.put("PageCount", 10000);
                                params.put("TypeID", 0);
                                params.put("IsAll", true);
                                params.put("Language", getResources().getConfiguration().locale.getLanguage());

                                request.setResponseListener(this);
                                request.execute(params);
                            } else {
                                // In a plate login the device comes directly from the reply and
                                // the user id is set to 0, and then Home opens without a second
                                // request.
                                int deviceId = loginInfo.getInt("deviceID");
                                if (loginInfo.has("key2018")) {
                                    AppPrefs.getInstance(Login.this).setKey2018(loginInfo.getString("key2018"));
                                } else {
                                    AppPrefs.getInstance(Login.this).setKey2018("");
                                }
                                AppPrefs.getInstance(Login.this).setDeviceId(deviceId);
                                AppPrefs.getInstance(Login.this).setDeviceName(loginInfo.getString("deviceName"));
                                AppPrefs.getInstance(Login.this).setDeviceModel(loginInfo.getInt("model"));
                                AppPrefs.getInstance(Login.this).setUserId(0);
                                AppPrefs.getInstance(Login.this).setTimeZone(loginInfo.getString("timeZone"));
                                if (loginInfo.has("sn")) {
                                    AppPrefs.getInstance(Login.this).setDeviceSn(loginInfo.getString("sn"));
                                } else {
                                    // If the reply has no "sn", the plate text the user typed is
                                    // stored as the device serial instead.
                                    AppPrefs.getInstance(Login.this).setDeviceSn(nameInput.getText().toString());
                                }

                                Intent newIntent = new Intent();
                                newIntent.setClass(Login.this, Home.class);
                                startActivity(newIntent);
                                finish();
                            }

                            // This still runs in the plate branch after finish(), because finish
                            // does not return early. If "wifiGeo" is missing the key is not
                            // stored, and the exception is only logged.
                            int boxState = loginInfo.getInt("wifiGeo");
                            AppPrefs.getInstance(this).setWifiGeo(boxState);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Any nonzero login state shows a failure toast that depends on which tab
                        // is current.
                        if (tabHost.getCurrentTab() == 1) {
                            // 失败信息
                            Toast.makeText(Login.this, R.string.toast_login_error, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(Login.this, R.string.toast_login_error_plate, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject object = new JSONObject(result);
                    int state1 = object.getInt("state");
                    if (state1 == 0) {
                        ((com.fw.gps.util.Application) getApplication()).setDevices(object.getJSONArray("arr"), result);

                        // The device id saved earlier is kept so that the same device can be
                        // chosen again if it is still in the fresh list.
                        int savedDeviceId = AppPrefs.getInstance(this).getDeviceId();

                        // The id is reset to 0 before the search, so a saved device that is no
                        // longer in the list cannot survive. The 0 then sends control into the
                        // fallback below.
                        AppPrefs.getInstance(this).setDeviceId(0);
                        for(int i=0; i<Application.getDeviceList().length(); i++){
                            JSONObject device = Application.getDeviceList().getJSONObject(i);
                            if(savedDeviceId == device.getInt("id")){
                                AppPrefs.getInstance(this).setDeviceId(device.getInt("id"));
                                AppPrefs.getInstance(this).setDeviceSn(device.getString("sn"));
                                AppPrefs.getInstance(this).setDeviceName(device.getString("name"));
                                AppPrefs.getInstance(this).setSendCommand(device.getString("sendCommand"));
                                break;
                            }
                        }

                        // If there was no match, the first device in the list is used. If the list
                        // is empty the id stays 0, and Main opens anyway.
                        if(AppPrefs.getInstance(this).getDeviceId() == 0){
                            if(Application.getDeviceList().length() > 0){
                                JSONObject device = Application.getDeviceList().getJSONObject(0);
                                AppPrefs.getInstance(this).setDeviceId(device.getInt("id"));
                                AppPrefs.getInstance(this).setDeviceSn(device.getString("sn"));
                                AppPrefs.getInstance(this).setDeviceName(device.getString("name"));
                                AppPrefs.getInstance(this).setSendCommand(device.getString("sendCommand"));
                            }
                        }

                        Intent newIntent = new Intent();
                        newIntent.setClass(Login.this, Main.class);
                        startActivity(newIntent);
                        finish();
                    } else  if(state1 == 2002){
                        Toast.makeText(Login.this, R.string.toast_login_no_permission, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Toast.makeText(Login.this,R.string.toast_get_device_error, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful scan started by the plate scan button, request code 1, fills the name
        // field. A cancelled scan changes nothing.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            nameInput.setText(scanResult);
        }
    }

    public void onClick(View view) {
        // Login goes ahead only after agreement; otherwise the same agreement dialog used in
        // onCreate is shown.
        if (AppPrefs.getInstance(this).isAgreed()) {
            int language = AppPrefs.getInstance(this).getLanguage();
            switch (language){
                // Language 1 sets map type (2, 1) and language 2 sets (1, 1). Any other stored
                // value leaves the map type unchanged.
                case 1:
                    MapFragment.setMapType(2, 1);
                    break;
                case 2:
                    MapFragment.setMapType(1, 1);
                    break;
            }
            // save remember password state
            AppPrefs.getInstance(Login.this).setRememberPassword(rememberPasswordBox.isChecked());

            // These locals hide the userName field, so the per-tab saved text is not touched here.
            String userName = nameInput.getText().toString().trim();
            String password = passwordInput.getText().toString().trim();

            // An empty name shows a message that depends on the tab: the tag is compared with
            // tabUsername to choose between the username and plate messages.
            if (userName == null || userName.length() == 0) {
                if(tabHost.getCurrentTabTag() == tabUsername){
                    Toast.makeText(Login.this, R.string.toast_no_username, Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(Login.this, R.string.toast_no_plate, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (password == null || password.length() == 0) {
                Toast.makeText(Login.this, R.string.toast_no_password, Toast.LENGTH_LONG).show();
                return;
            }

            // begin login
            ApiRequest request = new ApiRequest(this, 0, (String) getResources().getText(R.string.iogin_login_info), "Login");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("Name", userName);
            params.put("Pass", password);
            // The LoginType sent to the server is the opposite of the tab index: the plate tab at
            // index 0 sends 1 and the username tab sends 0. This matches what onResponse stores in
            // prefs.
            if (tabHost.getCurrentTab() == 0) {
                params.put("LoginType", 1);
            } else {
                params.put("LoginType", 0);
            }
            params.put("project", com.fw.gps.util.Application.project);

            // The device's current UTC offset in milliseconds is the zone offset plus any
            // daylight-saving offset.
            int gmtOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET)
                    + Calendar.getInstance().get(Calendar.DST_OFFSET);
            // Integer division truncates toward zero. For example, +5:30 is 19800000 ms, which is
            // 330 minutes, so the hour is 5 and the minute is 30. For -3:30 the minutes are -210,
            // giving an hour of -3 and a minute of -30.
            int gmtOffHour = gmtOffset / (60 * 1000) / 60;
            int gmtOffMin = gmtOffset / (60 * 1000) - gmtOffHour * 60;
            // The absolute value and zero-padding produce strings like "5:30", "-3:30" or "8:00".
            // The sign stays only on the hour.
            String gmtDispOffMin = String.format("%02d", Math.abs(gmtOffMin));
            params.put("GMT", gmtOffHour + ":" + gmtDispOffMin);

            request.setResponseListener(this);
            request.execute(params);
        } else {

            // This repeats the onCreate agreement dialog. Agreeing here only ticks the box, so the
            // user must press login again.
            TextView tv = new TextView(this);
            tv.setPadding(20, 20, 20, 20);
            String content = getResources().getString(R.string.agree_content);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(Html.fromHtml(content));

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.agree_title);
            builder.setView(tv);
            builder.setPositiveButton(R.string.agree, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppPrefs.getInstance(Login.this).setAgreed(true);
                    agreeBox.setChecked(true);
                }
            });
            builder.setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                   finish();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a key-down sequence opens the exit dialog, so a held key
        // does not stack dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 创建退出对话框
            showExitDialog();
        }
        // Returning true for every key consumes all key-down events, so the back key never closes
        // this activity directly.
        return true;
    }

    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dialog_exit_application);
        builder.setTitle(R.string.dialog_title_tip);
        builder.setPositiveButton(R.string.dialog_submit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Confirming exit kills the whole app process rather than just finishing this
                // activity.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
        builder.setNegativeButton(R.string.dialoge_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Returns 0 when the package lookup throws, and onResponse treats 0 as "skip the update
     * check".
     */
    public int getVersionCode(){
        try {
            return getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns an empty string on failure, and onCreate then leaves the version label untouched.
     */
    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
