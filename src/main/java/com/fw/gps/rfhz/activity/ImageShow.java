/*
 * Shows one image full screen, taking the URL from the intent extra "url" and loading it through
 * the shared ImageLoader instance, which reports load events to an ImageLoadListener. Tapping
 * either the back button or the image finishes the activity.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.fw.gps.rfhz.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.ImageLoadListener;

/** 
 * 图片显示
 */
public class ImageShow extends Activity {
	
	/**
	 * 图片控件
	 */
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_show);
		
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageView = (ImageView) findViewById(R.id.image_view);
		
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), imageView, new ImageLoadListener());
				
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
