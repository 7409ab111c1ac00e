/*
 * Shows the page from the "url" extra in a WebView, under a title from the "title" extra, with
 * JavaScript, DOM storage, databases and geolocation turned on. Links stay inside the view, and
 * the back key steps through its history before closing the activity.
 */
package com.fw.gps.rfhz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fw.gps.rfhz.R;

public class Web extends Activity {
	WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_web);
		
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Web.this.finish();
			}
		});
		
		TextView titleView=(TextView)this.findViewById(R.id.title);
		titleView.setText(getIntent().getStringExtra("title"));

        webView=(WebView)this.findViewById(R.id.webView);

		WebSettings settings = webView.getSettings(); 
		settings.setJavaScriptEnabled(true); 
		settings.setDomStorageEnabled(true); 
		settings.setDatabaseEnabled(true);  
		// The geolocation permission database is kept in the app's private "database" directory.
		String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath(); 

		webView.getSettings().setGeolocationEnabled(true); 
		webView.getSettings().setGeolocationDatabasePath(dir);
		webView.requestFocus();
        webView.setWebViewClient(new WebViewClient()
        {
            // Loading every URL in the same view and returning true keeps navigation inside this
            // activity instead of passing links to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            	 // Grants geolocation to every origin without asking the user. Passing false for
            	 // retain means the grant is not remembered, so the callback runs again on later
            	 // requests.
            	 @Override
            	 public void onGeolocationPermissionsShowPrompt(String origin,
            	GeolocationPermissions.Callback callback) {
            	callback.invoke(origin, true, false);
            	super.onGeolocationPermissionsShowPrompt(origin, callback); 
            	}
            	});
        
        webView.loadUrl(getIntent().getStringExtra("url"));
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps back through page history first; only when no history is left does the
        // default handling close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  
            webView.goBack();  
            return true;
            }
        return super.onKeyDown(keyCode, event);
    }

}
