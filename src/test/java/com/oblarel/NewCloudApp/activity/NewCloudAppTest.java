/*
 * Unit tests that run the app under Robolectric. Each test drives WtaPushService callbacks or an
 * activity directly, then checks the resulting notifications, intents, preferences, download
 * requests and loaded pages. Payloads come from example/push.json, read relative to the working
 * directory, whose Data array holds three notices. The registration test starts an AppServer at
 * the getuimsgipaddress string and stops it in finally. The text and shownUrl helpers are also
 * used by AppStart.
 */
package com.oblarel.NewCloudApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import appserver.AppServer;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTTransmitMessage;
import com.oblarel.NewCloudApp.appbywta.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NewCloudAppTest {
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new instance for each test method, so every test gets its own service and
	 * notification shadow.
	 */
	private final WtaPushService service = Robolectric.setupService(WtaPushService.class);
	private final ShadowNotificationManager notifications = shadowOf(
			context.getSystemService(NotificationManager.class));

	private static String examplePayload() throws Exception {
		return new String(Files.readAllBytes(Paths.get("example/push.json")), "UTF-8");
	}

	@Test
	public void pushedNoticesBecomeNotifications() throws Exception {
		String payload = examplePayload();
		JSONArray notices = new JSONObject(payload).getJSONArray("Data");
		service.onReceiveMessageData(context, new GTTransmitMessage("task1", "msg1", payload.getBytes("UTF-8")));

		// Notification ids are expected to be 1, 2 and 3 for notices 0 to 2, and the messageid
		// preference to be 4 afterwards, as checked at the end.
		assertEquals(3, notifications.size());
		for (int i = 0; i < 3; i++) {
			JSONObject notice = notices.getJSONObject(i);
			Notification posted = notifications.getNotification(i + 1);
			assertEquals(notice.getString("NoticeTitle"), shadowOf(posted).getContentTitle());
			assertEquals(notice.getString("NoticeContent"), shadowOf(posted).getContentText());
			assertEquals(notice.getBoolean("NoticeClear"), (posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			// Only the first notice uses a custom sound, the raw resource addressed through an
			// android.resource URI. The others leave sound null and set the DEFAULT_SOUND bit
			// instead.
			if (i == 0) {
				assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.getui02),
						posted.sound);
			} else {
				assertNull(posted.sound);
				assertTrue((posted.defaults & Notification.DEFAULT_SOUND) != 0);
			}
		}

		// The first notice opens a page: ZitianNewsActivity with weburl and the First, Second and
		// notice extras.
		Intent page = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(ZitianNewsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/news/today.html", page.getStringExtra("weburl"));
		assertEquals("onepage", page.getStringExtra("First"));
		assertEquals("0", page.getStringExtra("Second"));
		assertEquals("notice", page.getStringExtra("notice"));

		Intent box = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		assertEquals(DownLoadActivity.class.getName(), box.getComponent().getClassName());
		JSONObject action = notices.getJSONObject(1).getJSONObject("Action");
		// Exactly seven extras, each equal to the same key in the notice's Action object; an extra
		// with no matching key makes getString throw JSONException.
		assertEquals(7, box.getExtras().size());
		for (String key : box.getExtras().keySet()) {
			assertEquals(action.getString(key), box.getStringExtra(key));
		}

		Intent start = shadowOf(notifications.getNotification(3).contentIntent).getSavedIntent();
		assertEquals(ZitianNewsActivity.class.getName(), start.getComponent().getClassName());
		// No extras means ZitianNewsActivity falls back to its homeurl string.
		assertNull(start.getExtras());

		assertEquals(4, context.getSharedPreferences("filename", 0).getInt("messageid", 0));
		// Expects a channel "newcloudapp" with default importance and vibration on.
		NotificationChannel channel = context.getSystemService(NotificationManager.class).getNotificationChannel("newcloudapp");
		assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
		assertTrue(channel.shouldVibrate());
	}

	@Test
	public void payloadErrorPaths() throws Exception {
		// A payload without a Data array posts nothing.
		service.onReceiveMessageData(context, new GTTransmitMessage("task1", "msg1", "{\"Result\":\"none\"}".getBytes()));
		assertEquals(0, notifications.size());

		JSONObject payload = new JSONObject(examplePayload());
		JSONObject first = payload.getJSONArray("Data").getJSONObject(0);
		first.remove("ReceiveBellType");
		assertEquals("0", service.getJson(payload.toString()).get(0).getReceiveBellType());

		// Keeps the missing ReceiveBellType as well, so this also shows that such a notice still
		// gets posted.
		first.put("AfterAction", "OpenCategory");
		service.onReceiveMessageData(context, new GTTransmitMessage("task1", "msg1", payload.toString().getBytes()));
		Intent opened = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(ZitianNewsActivity.class.getName(), opened.getComponent().getClassName());
	}

	/**
	 * Waits up to about 10 s for the status preference, then asserts, so a failure reports the
	 * last status seen.
	 */
	private void awaitStatus(String expected) throws InterruptedException {
		SharedPreferences preferences = context.getSharedPreferences("filename", 0);
		for (int i = 0; i < 100 && !expected.equals(preferences.getString("status", "")); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, preferences.getString("status", ""));
	}

	/** An empty client id is refused; the next one registers, and then nothing is posted again. */
	@Test
	public void clientIdRegistersOnceWithTheAppServer() throws Exception {
		AppServer server = new AppServer(context.getString(R.string.getuimsgipaddress));
		server.start();
		try {
			// An empty client id is expected to leave status "0".
			service.onReceiveClientId(context, "");
			awaitStatus("0");
			service.onReceiveClientId(context, "cid-1");
			awaitStatus("1");
			// The posted form carries clientid, from set to "wta", and appid from the appsid
			// string; the id is also stored in preferences.
			Map<String, String> registration = server.getRegistrations().get(0);
			assertEquals("cid-1", registration.get("clientid"));
			assertEquals("wta", registration.get("from"));
			assertEquals(context.getString(R.string.appsid), registration.get("appid"));
			assertEquals("cid-1", context.getSharedPreferences("filename", 0).getString("clientid", ""));

			// The same id again must post nothing: after a 500 ms wait for any late request, the
			// server still holds one registration.
			service.onReceiveClientId(context, "cid-1");
			Thread.sleep(500);
			assertEquals(1, server.getRegistrations().size());
		} finally {
			server.stop();
		}
	}

	/**
	 * Also works for the buttons, since Button extends TextView.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void downloadBoxShowsTheNoticeAndOnlyTheRightButtonDownloads() throws Exception {
		service.onReceiveMessageData(context, new GTTransmitMessage("task1", "msg1", examplePayload().getBytes("UTF-8")));
		Intent intent = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));

		// A second box is built below because this one finishes after the click.
		DownLoadActivity box = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
		box.findViewById(R.id.left_btn).performClick();
		assertEquals(0, downloads.getRequestCount());
		assertTrue(box.isFinishing());

		box = Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
		// These texts and the download Uri and title below come from the second notice in
		// example/push.json.
		assertEquals("Reader 2.0", text(box, R.id.box_title));
		assertEquals("Read the news offline.", text(box, R.id.box_content));
		assertEquals("Later", text(box, R.id.left_btn));
		assertEquals("Download", text(box, R.id.right_btn));
		box.findViewById(R.id.right_btn).performClick();
		assertEquals(1, downloads.getRequestCount());
		assertEquals(Uri.parse("http://127.0.0.1:8089/apk/reader.apk"), shadowOf(downloads.getRequest(0)).getUri());
		assertEquals("Reader", shadowOf(downloads.getRequest(0)).getTitle());
		assertTrue(box.isFinishing());
	}

	/**
	 * Relies on the WebView being the first child of the content frame, where
	 * setContentView(webView) puts it.
	 */
	static String shownUrl(Activity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void launchRegistersThePushServiceAndShowsAPage() {
		// Launching with no weburl extra registers WtaPushService and loads the homeurl string.
		Activity home = Robolectric.buildActivity(ZitianNewsActivity.class).setup().get();
		assertEquals(WtaPushService.class, PushManager.getInstance().getPushIntentService());
		assertEquals(context.getString(R.string.homeurl), shownUrl(home));

		Intent page = new Intent().putExtra("weburl", "http://127.0.0.1:8089/news/today.html");
		assertEquals("http://127.0.0.1:8089/news/today.html",
				shownUrl(Robolectric.buildActivity(ZitianNewsActivity.class, page).setup().get()));
	}
}
