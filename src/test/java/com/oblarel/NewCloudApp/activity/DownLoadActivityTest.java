package com.oblarel.NewCloudApp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.igexin.sdk.message.GTTransmitMessage;
import com.oblarel.NewCloudApp.appbywta.R;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class DownLoadActivityTest {
	private final Application context = RuntimeEnvironment.getApplication();
	private final ShadowDownloadManager downloads = shadowOf(context.getSystemService(DownloadManager.class));

	/** Opens the box with the intent that the example's DownloadApp notice carries. */
	private DownLoadActivity openBox() throws Exception {
		Robolectric.setupService(WtaPushService.class).onReceiveMessageData(context,
				new GTTransmitMessage("task1", "msg1", Files.readAllBytes(Paths.get("example/push.json"))));
		Intent intent = shadowOf(shadowOf(context.getSystemService(NotificationManager.class))
				.getNotification(2).contentIntent).getSavedIntent();
		return Robolectric.buildActivity(DownLoadActivity.class, intent).setup().get();
	}

	private static String text(DownLoadActivity box, int id) {
		return ((TextView) box.findViewById(id)).getText().toString();
	}

	@Test
	public void rightButtonDownloadsTheApp() throws Exception {
		DownLoadActivity box = openBox();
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

	@Test
	public void leftButtonClosesTheBox() throws Exception {
		DownLoadActivity box = openBox();
		box.findViewById(R.id.left_btn).performClick();
		assertEquals(0, downloads.getRequestCount());
		assertTrue(box.isFinishing());
	}
}
