/*
 * Shows a full-screen splash with the app version, then hands over to Login. onCreate posts
 * delayRunnable for 100 ms, and it messages navigateHandler. The handler starts Login with the
 * zoom animation for both transitions and finishes this activity, so back does not return here.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fw.gps.rfhz.R;

/** 
 * 进入程序时显示的载入页
 */
public class Loading extends Activity {
	
	public Handler navigateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			Intent intent = new Intent();
			intent.setClass(Loading.this, Login.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_enter);
			finish();
		}
	};
	
	Runnable delayRunnable = new Runnable() {
		@Override
		public void run() {
			Message message = Message.obtain();
			message.what = 0;
			navigateHandler.sendMessage(message);
		}
	};
	
	/**
	 * Returns an empty string if the package lookup fails, which leaves the layout's own version
	 * text in place.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.loading);
		
		// 版本号
		String version = getVersionName();
		if (version != null && version.length() > 0) {
			((TextView)findViewById(R.id.txt_version)).setText("V" + version);
		}		
		
		navigateHandler.postDelayed(delayRunnable, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items gives an empty options menu.
		return true;
	}
}
