package com.oblarel.NewCloudApp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.oblarel.NewCloudApp.appbywta.R;

/** The app's main screen: starts the push SDK and shows the home page, or the page a notice opens. */
public class ZitianNewsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers WtaPushService as the class the push SDK hands messages to, on every start.
		PushManager.getInstance().initialize(getApplicationContext());
		PushManager.getInstance().registerPushIntentService(getApplicationContext(), WtaPushService.class);
		String weburl = getIntent().getStringExtra("weburl");
		WebView webView = new WebView(this);
		setContentView(webView);
		// A notice's weburl extra replaces the home page.
		webView.loadUrl(weburl != null ? weburl : getString(R.string.homeurl));
	}
}
