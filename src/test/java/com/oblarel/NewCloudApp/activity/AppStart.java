/*
 * Runs the whole app once under Robolectric against a local AppServer. It opens the main screen so
 * that the push service class gets registered with PushManager, then builds that service. It feeds
 * the service a random client id, a payload read from the file named by the push system property,
 * and two command results. It then taps each posted notification and prints what the notification
 * shows and which screen it opens. The server must be listening before the client id arrives, and
 * the finally block stops it even when a step throws.
 */
package com.oblarel.NewCloudApp.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import appserver.AppServer;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.oblarel.NewCloudApp.appbywta.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The app's start (see README): plays the host's and the push SDK's part and prints what the app does. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppServer server = new AppServer(app.getString(R.string.getuimsgipaddress));
		server.start();
		try {
			// setup() runs onCreate, which registers the service class; without it,
			// getPushIntentService() below would give null.
			Robolectric.buildActivity(ZitianNewsActivity.class).setup();
			// Log output goes to stdout only while the service handles the callbacks; it is
			// switched off again before the notifications are opened.
			ShadowLog.stream = System.out;
			GTIntentService service = Robolectric.buildService(
					PushManager.getInstance().getPushIntentService().asSubclass(GTIntentService.class)).create().get();

			// A UUID without its dashes, so 32 hex characters.
			String clientid = UUID.randomUUID().toString().replace("-", "");
			service.onReceiveClientId(app, clientid);
			SharedPreferences preferences = app.getSharedPreferences("filename", 0);
			// Polls the status preference at most 100 times, 100 ms apart (about 10 s), and
			// carries on even if the status is still empty.
			for (int i = 0; i < 100 && preferences.getString("status", "").isEmpty(); i++) {
				Thread.sleep(100);
			}
			System.out.println("== client id " + clientid + " registered, status " + preferences.getString("status", ""));

			byte[] payload = Files.readAllBytes(Paths.get(System.getProperty("push")));
			service.onReceiveMessageData(app, new GTTransmitMessage("task-1", "msg-1", payload));
			service.onReceiveCommandResult(app, new SetTagCmdMessage("sn-1", "0"));
			service.onReceiveCommandResult(app, new FeedbackCmdMessage("getui-app", "task-1", "90001", "ok",
					System.currentTimeMillis(), clientid));

			ShadowLog.stream = null;
			ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
			for (Notification notification : notifications.getAllNotifications()) {
				// Sending the content intent makes Robolectric record the activity start, which
				// getNextStartedActivity then returns.
				notification.contentIntent.send();
				Intent opened = shadowOf(app).getNextStartedActivity();
				// A null sound is printed as "default", matching the notices that the test expects
				// to use DEFAULT_SOUND.
				System.out.println("== notification: " + shadowOf(notification).getContentTitle() + " | "
						+ shadowOf(notification).getContentText() + " | sound "
						+ (notification.sound != null ? notification.sound : "default") + " | auto-cancel "
						+ ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) + " | opens "
						+ opened.getComponent().getShortClassName());
				// Builds the opened class by name with the saved intent, so the screen sees the
				// same extras a real tap would deliver.
				Activity screen = Robolectric.buildActivity(
						Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
						.setup().get();
				if (screen instanceof DownLoadActivity) {
					String box = "   shows the download box:";
					for (int id : new int[] { R.id.box_title, R.id.box_content, R.id.left_btn, R.id.right_btn }) {
						box += " [" + NewCloudAppTest.text(screen, id) + "]";
					}
					System.out.println(box);
				} else {
					System.out.println("   shows the page " + NewCloudAppTest.shownUrl(screen));
				}
			}
		} finally {
			server.stop();
		}
	}
}
