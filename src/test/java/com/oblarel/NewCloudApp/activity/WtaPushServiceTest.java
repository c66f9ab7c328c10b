package com.oblarel.NewCloudApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import appserver.AppServer;

import com.igexin.sdk.message.GTTransmitMessage;
import com.oblarel.NewCloudApp.appbywta.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WtaPushServiceTest {
	private final Application context = RuntimeEnvironment.getApplication();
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

		assertEquals(3, notifications.size());
		for (int i = 0; i < 3; i++) {
			JSONObject notice = notices.getJSONObject(i);
			Notification posted = notifications.getNotification(i + 1);
			assertEquals(notice.getString("NoticeTitle"), shadowOf(posted).getContentTitle());
			assertEquals(notice.getString("NoticeContent"), shadowOf(posted).getContentText());
			assertEquals(notice.getBoolean("NoticeClear"), (posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
			if (i == 0) {
				assertEquals(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.getui02),
						posted.sound);
			} else {
				assertNull(posted.sound);
				assertTrue((posted.defaults & Notification.DEFAULT_SOUND) != 0);
			}
		}

		Intent page = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
		assertEquals(ZitianNewsActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8089/news/today.html", page.getStringExtra("weburl"));
		assertEquals("onepage", page.getStringExtra("First"));
		assertEquals("0", page.getStringExtra("Second"));
		assertEquals("notice", page.getStringExtra("notice"));

		Intent box = shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
		assertEquals(DownLoadActivity.class.getName(), box.getComponent().getClassName());
		JSONObject action = notices.getJSONObject(1).getJSONObject("Action");
		for (String key : new String[] { "BoxTitle", "BoxImg", "BoxContent", "LeftBtnName", "RightBtnName",
				"DownloadAddress", "AppName" }) {
			assertEquals(action.getString(key), box.getStringExtra(key));
		}

		Intent start = shadowOf(notifications.getNotification(3).contentIntent).getSavedIntent();
		assertEquals(ZitianNewsActivity.class.getName(), start.getComponent().getClassName());
		assertNull(start.getExtras());

		assertEquals(4, context.getSharedPreferences("filename", 0).getInt("messageid", 0));
	}

	@Test
	public void payloadErrorPaths() throws Exception {
		service.onReceiveMessageData(context, new GTTransmitMessage("task1", "msg1", "{\"Result\":\"none\"}".getBytes()));
		assertEquals(0, notifications.size());

		JSONObject payload = new JSONObject(examplePayload());
		payload.getJSONArray("Data").getJSONObject(0).remove("ReceiveBellType");
		assertEquals("0", service.getJson(payload.toString()).get(0).getReceiveBellType());
	}

	private void awaitStatus(String expected) throws InterruptedException {
		SharedPreferences preferences = context.getSharedPreferences("filename", 0);
		for (int i = 0; i < 100 && !expected.equals(preferences.getString("status", "")); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, preferences.getString("status", ""));
	}

	@Test
	public void clientIdRegistersOnceWithTheAppServer() throws Exception {
		AppServer server = new AppServer(context.getString(R.string.getuimsgipaddress));
		server.start();
		try {
			service.onReceiveClientId(context, "cid-1");
			awaitStatus("1");
			List<Map<String, String>> registrations = server.getRegistrations();
			assertEquals("cid-1", registrations.get(0).get("clientid"));
			assertEquals("wta", registrations.get(0).get("from"));
			assertEquals(context.getString(R.string.appsid), registrations.get(0).get("appid"));
			assertEquals("cid-1", context.getSharedPreferences("filename", 0).getString("clientid", ""));

			service.onReceiveClientId(context, "cid-1");
			Thread.sleep(500);
			assertEquals(1, registrations.size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void emptyClientIdIsRefusedAndRegisteredAgainLater() throws Exception {
		AppServer server = new AppServer(context.getString(R.string.getuimsgipaddress));
		server.start();
		try {
			service.onReceiveClientId(context, "");
			awaitStatus("0");
			assertTrue(server.getRegistrations().isEmpty());

			service.onReceiveClientId(context, "cid-2");
			awaitStatus("1");
			assertEquals("cid-2", server.getRegistrations().get(0).get("clientid"));
		} finally {
			server.stop();
		}
	}
}
