package com.oblarel.NewCloudApp.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.oblarel.NewCloudApp.appbywta.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZitianNewsActivityTest {

	static String shownUrl(Activity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void launchRegistersThePushServiceAndShowsAPage() {
		Activity home = Robolectric.buildActivity(ZitianNewsActivity.class).setup().get();
		assertEquals(WtaPushService.class, PushManager.getInstance().getPushIntentService());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.homeurl), shownUrl(home));

		Intent page = new Intent().putExtra("weburl", "http://127.0.0.1:8089/news/today.html");
		assertEquals("http://127.0.0.1:8089/news/today.html",
				shownUrl(Robolectric.buildActivity(ZitianNewsActivity.class, page).setup().get()));
	}
}
