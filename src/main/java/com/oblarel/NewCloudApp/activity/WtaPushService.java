/*
 * Receives the push SDK's callbacks, turns JSON pass-through payloads into system notifications,
 * and registers the device's client id with a server. onReceiveMessageData acknowledges each
 * message to the SDK, parses the payload with getJson into Notice objects, and posts one
 * notification per notice, whose tap target depends on its AfterAction text. Notification ids and
 * PendingIntent request codes come from a counter kept under "messageid" in a private preferences
 * file, so ids keep rising across messages and restarts. onReceiveClientId stores the client id in
 * the same file. Until a stored "status" of "1" is present, it also posts the id, channel and app
 * id to a configured address on a background thread and saves the status from the reply. Command
 * results are only logged.
 */
package com.oblarel.NewCloudApp.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.oblarel.NewCloudApp.appbywta.R;
import com.oblarel.NewCloudApp.utility.Action;
import com.oblarel.NewCloudApp.utility.Notice;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks each receive a Context, and the instance fields below carry state between the steps of
 * one callback and, for the counter, between callbacks on the same instance.
 */
public class WtaPushService extends GTIntentService {
	/**
	 * Built in onReceiveClientId and read by its worker thread, so it must be assigned before that
	 * thread starts.
	 */
	HttpPost httpurl;
	/**
	 * Name of the private preferences file that both callbacks use; it holds "messageid",
	 * "clientid" and "status".
	 */
	private static final String FILENAME = "filename";
	private SharedPreferences sharedPrefrences;
	SharedPreferences.Editor editor;
	/**
	 * Replaced on every payload by the list getJson returns, which is empty when the payload
	 * cannot be parsed.
	 */
	List<Notice> mynotices = new ArrayList<Notice>();
	/**
	 * Next notification id. It starts at 1 and is overwritten from preferences once a later value
	 * has been saved.
	 */
	int messageNotificationID = 1;
	/**
	 * Rebuilt for every notice before it is wrapped in a PendingIntent.
	 */
	Intent intent;
	String packageName = null;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		try {
			// 获取包管理器
			PackageManager pm = context.getPackageManager();
			// 获取包信息
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		sharedPrefrences = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		// A stored value of 1, or no value, writes the in-memory counter back; any other stored
		// value replaces it. Example: a first payload with two notices posts ids 1 and 2 and saves
		// 3, so the next payload starts from 3.
		int isFirst = sharedPrefrences.getInt("messageid", 1);
		if (isFirst == 1) {
			SharedPreferences.Editor editor = sharedPrefrences.edit();
			editor.putInt("messageid", messageNotificationID);
			editor.commit();
		} else {
			messageNotificationID = sharedPrefrences.getInt("messageid", 1);
		}
		byte[] payload = msg.getPayload();
		String taskid = msg.getTaskId();
		String messageid = msg.getMessageId();
		// Acknowledges the task and message to the SDK with action id 90001 before any parsing, so
		// receipt is reported even when the payload yields no notices.
		boolean result = PushManager.getInstance().sendFeedbackMessage(context,
				taskid, messageid, 90001);
		Log.i("abouttag", "Got Payload:" + result);
		System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
		// A null payload ends the callback after the acknowledgement, and nothing is posted.
		if (payload != null) {
			// Decoded with the platform default charset.
			String data = new String(payload);
			Log.d("GetuiSdkDemo", "Got Payload:" + data);
			mynotices = getJson(data);
			if (mynotices.size() != 0) {
				for (int i = 0; i < mynotices.size(); i++) {
					NotificationManager manager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification.Builder notifications = new Notification.Builder(
							context);
					// 设置适配8.0推送消息，chennal部分字段必填
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						String id = "newcloudapp";
						// channel 名称
						String name = "default";
						int importance = NotificationManager.IMPORTANCE_DEFAULT;
						NotificationChannel mChannel = new NotificationChannel(
								id, name, importance);
						mChannel.enableVibration(true);
						manager.createNotificationChannel(mChannel);
						notifications.setChannelId(id);
					}
					notifications.setContentTitle(mynotices.get(i)
							.getNoticeTitle());
					notifications.setContentText(mynotices.get(i)
							.getNoticeContent());
					notifications.setSmallIcon(R.drawable.notifilogo);
					// NoticeClear decides whether tapping the notification also dismisses it.
					if (mynotices.get(i).getNoticeClear()) {
						notifications.setAutoCancel(true);
					} else {
						notifications.setAutoCancel(false);
					}
					// Bell types getui01 to getui09 pick a bundled raw sound, matched without
					// regard to case. setDefaults then asks only for default vibration, so the
					// custom sound is kept. Any other type, including the "0" that getJson stores
					// when ReceiveBellType is absent, gets the default sound plus vibration. A
					// false ReceiveBell gets the same.
					if (mynotices.get(i).getReceiveBell()) {
						if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui01")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui01);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui02")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui02);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui03")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui03);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui04")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui04);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui05")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui05);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui06")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui06);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui07")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui07);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui08")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui08);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else if (mynotices.get(i).getReceiveBellType()
								.equalsIgnoreCase("getui09")) {
							Uri uris = Uri.parse("android.resource://"
									+ context.getPackageName() + "/"
									+ R.raw.getui09);
							notifications.setSound(uris, -1);
							notifications.setDefaults(Notification.DEFAULT_VIBRATE);
						} else {
							notifications
									.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
						}
					} else {
						notifications
								.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
					}
					// The ticker reads BoxTitle, which getJson fills only for actions that carry a
					// BoxTitle key.
					notifications.setTicker(mynotices.get(i).getMyAction()
							.getBoxTitle());
					notifications.setWhen(System.currentTimeMillis());
					Log.i("abouttag",
							mynotices.get(i).getAfterAction() + "action");
					// AfterAction chooses the tap target, matched without regard to case.
					// "OpenPage" passes the web address with fixed marker extras, and
					// "DownloadApp" passes every box field to DownLoadActivity. "StartApp" or any
					// other value opens ZitianNewsActivity with no extras.
					if (mynotices.get(i).getAfterAction()
							.equalsIgnoreCase("StartApp")) {
						intent = new Intent();
						intent.setClass(context, ZitianNewsActivity.class);
					} else if (mynotices.get(i).getAfterAction()
							.equalsIgnoreCase("OpenPage")) {
						String weburl = mynotices.get(i).getMyAction()
								.getWebAddress();
						intent = new Intent();
						intent.putExtra("First", "onepage");
						intent.putExtra("Second", "0");
						intent.putExtra("notice", "notice");
						intent.putExtra("weburl", weburl);
						intent.setClass(context, ZitianNewsActivity.class);
					} else if (mynotices.get(i).getAfterAction()
							.equalsIgnoreCase("DownloadApp")) {
						Log.i("title", "2" + "null");
						intent = new Intent();
						intent.setClass(context, DownLoadActivity.class);
						intent.putExtra("BoxTitle", mynotices.get(i)
								.getMyAction().getBoxTitle());
						intent.putExtra("BoxImg", mynotices.get(i)
								.getMyAction().getBoxImg());
						intent.putExtra("BoxContent", mynotices.get(i)
								.getMyAction().getBoxContent());
						intent.putExtra("LeftBtnName", mynotices.get(i)
								.getMyAction().getLeftBtnName());
						intent.putExtra("RightBtnName", mynotices.get(i)
								.getMyAction().getRightBtnName());
						intent.putExtra("DownloadAddress", mynotices.get(i)
								.getMyAction().getDownloadAddress());
						intent.putExtra("AppName", mynotices.get(i)
								.getMyAction().getAppName());
					} else {
						intent = new Intent();
						intent.setClass(context, ZitianNewsActivity.class);
					}
					// NEW_TASK is required to start an activity from a non-activity context.
					// CLEAR_TOP closes activities above an existing instance of the target.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The request code equals the notification id. With FLAG_UPDATE_CURRENT, a
					// shared code would overwrite the extras of an earlier notification, so
					// distinct ids keep each tap target separate.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, messageNotificationID, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);
					notifications.setContentIntent(pendingIntent);
					manager.notify(messageNotificationID,
							notifications.getNotification());
					// Saved after each notice rather than once at the end, so an exception on a
					// later notice still leaves the ids already used recorded.
					messageNotificationID++;
					SharedPreferences.Editor editor = sharedPrefrences.edit();
					editor.putInt("messageid", messageNotificationID);
					editor.commit();
				}
			}
		}
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		Log.e("getuierr", "onReceiveClientId -> " + "clientid = " + clientid);
		// The client id is saved on every call, before the registration check.
		editor = context.getSharedPreferences(FILENAME, MODE_PRIVATE).edit();
		editor.putString("clientid", clientid);
		editor.commit();
		SharedPreferences sharedPrefrences;
		sharedPrefrences = context.getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		String newstatus = sharedPrefrences.getString("status", "");
		String from = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// The channel comes from the manifest meta-data key YUNDABAO_CHANNEL and stays empty
			// if the package lookup fails.
			from = appInfo.metaData.getString("YUNDABAO_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.i("wtaser", newstatus + "newstatus");
		// Only a stored status of "1", in any case, skips registration. An empty or any other
		// status posts again on every new client id.
		if (newstatus.length() == 0 || !newstatus.equalsIgnoreCase("1")) {
			Log.i("wtaser", "wtaser");
			try {
				httpurl = new HttpPost(context.getResources().getString(
						R.string.getuimsgipaddress));
				httpurl.addHeader("Content-Type",
						"application/x-www-form-urlencoded");
				httpurl.addHeader("Charset", "UTF-8");
				httpurl.addHeader("User-Agent", "Android");
				httpurl.addHeader("Authorization",
						"basic <BASIC_AUTH_CREDENTIALS>");
				String themeid = "newcloudapp";
				String appid = context.getResources().getString(
						R.string.appsid);
				// Form fields sent to the server; username is always empty and themename is fixed.
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("clientid", clientid));
				params.add(new BasicNameValuePair("from", from));
				params.add(new BasicNameValuePair("appid", appid));
				params.add(new BasicNameValuePair("themename", themeid));
				params.add(new BasicNameValuePair("username", ""));
				Log.i("wtaser", clientid + "cid");
				httpurl.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				// The worker thread commits through this field, so it must point at the same
				// preferences file.
				editor = context.getSharedPreferences(FILENAME, MODE_PRIVATE)
						.edit();
				// The request runs off the thread that delivered the callback, and the callback
				// returns before the reply arrives.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String str;
							Log.i("wtaser", httpurl + "httpurl");
							HttpClient httpClient = new DefaultHttpClient();
							HttpResponse httpResponse = httpClient
									.execute(httpurl);
							// A 200 body must be a JSON object. Text that is not JSON throws, the
							// catch below runs and nothing is stored, so registration is retried
							// on the next client id. Any other HTTP code stores an empty string.
							// Example: {"status":"1"} stores "1", which stops later registrations.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								// without a "status" field the whole response body is kept
								str = EntityUtils.toString(httpResponse
										.getEntity());
								JSONObject json = new JSONObject(str);
								if (json.has("status")) {
									str = json.getString("status");
								}
								Log.i("wtaser", str + "--str");
							} else {
								str = "";
								Log.i("wtaser",
										httpResponse.getStatusLine()
												.getStatusCode() + "error");
								System.out.println("error");
							}
							if (str == null) {
								str = "";
							}
							Log.i("wtaser", str + "wtaster");
							editor.putString("status", str);
							editor.commit();
							httpClient.getConnectionManager().shutdown();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {

	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		Log.d("onReceiveCommandResult", "onReceiveCommandResult -> "
				+ cmdMessage);

		int action = cmdMessage.getAction();

		// 10009: set-tag result, 10006: third-party feedback
		if (action == 10009) {
			// The casts rely on the SDK sending the matching subclass for each action code; all
			// other codes are ignored.
			setTagResult((SetTagCmdMessage) cmdMessage);
		} else if (action == 10006) {
			feedbackResult((FeedbackCmdMessage) cmdMessage);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			GTNotificationMessage msg) {

	}

	@Override
	public void onNotificationMessageClicked(Context context,
			GTNotificationMessage msg) {

	}

	private void setTagResult(SetTagCmdMessage setTagCmdMsg) {
		String sn = setTagCmdMsg.getSn();
		String code = setTagCmdMsg.getCode();
		Log.i("sssss", "code" + code);
		// The code must be decimal text, because Integer.valueOf throws NumberFormatException
		// otherwise and nothing in this callback catches it. The switch has only a default branch,
		// so every code ends in the log below.
		switch (Integer.valueOf(code)) {
		default:
			break;
		}

		Log.d("GTIntentService", "settag result sn = " + sn + ", code = "
				+ code + ", text = ");
	}

	private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
		// These fields are only logged; nothing is stored or acted on.
		String appid = feedbackCmdMsg.getAppid();
		String taskid = feedbackCmdMsg.getTaskId();
		String actionid = feedbackCmdMsg.getActionId();
		String result = feedbackCmdMsg.getResult();
		long timestamp = feedbackCmdMsg.getTimeStamp();
		String cid = feedbackCmdMsg.getClientId();

		Log.d("GTIntentService",
				"onReceiveCommandResult -> " + "appid = " + appid
						+ "\ntaskid = " + taskid + "\nactionid = " + actionid
						+ "\nresult = " + result + "\ncid = " + cid
						+ "\ntimestamp = " + timestamp);
	}

	/**
	 * Parses a payload of the form {"Data":[...]} into notices, one per array element. It returns
	 * an empty list for null input, a missing Data key or an empty array. Each element needs every
	 * key read with getString, getBoolean or getJSONObject. A missing key throws, the catch ends
	 * parsing, and the notices built before that element are still returned. Example: with three
	 * elements where the second lacks NoticeIcon, the list holds only the first.
	 */
	public List<Notice> getJson(String result) {
		List<Notice> notices = new ArrayList<Notice>();
		if (result != null) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("Data")) {
					// Data is fetched as text and parsed again as an array.
					JSONArray array = new JSONArray(
							jsonObject.getString("Data"));
					if (array.length() != 0) {
						Notice notice = null;
						for (int i = 0; i < array.length(); i++) {
							Log.i("count", i + "");
							notice = new Notice();
							JSONObject json = array.getJSONObject(i);
							notice.setMainAppName(json.getString("MainAppName"));
							notice.setNoticeTitle(json.getString("NoticeTitle"));
							notice.setNoticeContent(json
									.getString("NoticeContent"));
							notice.setAfterAction(json
									.getString("AfterAction"));
							// The Action object takes one of three shapes, chosen by the first key
							// found. OpenConfirm with WebAddress is for pages, BoxTitle brings the
							// download-box fields, and CategoryName comes with CategoryID. An
							// Action with none of these keys stays empty.
							JSONObject actionjson = json.getJSONObject("Action");
							Action myAction = new Action();
							if (actionjson.has("OpenConfirm")) {
								myAction.setOpenConfirm(actionjson
										.getString("OpenConfirm"));
								myAction.setWebAddress(actionjson
										.getString("WebAddress"));
							} else if (actionjson.has("BoxTitle")) {
								myAction.setBoxTitle(actionjson
										.getString("BoxTitle"));
								myAction.setBoxImg(actionjson
										.getString("BoxImg"));
								myAction.setBoxContent(actionjson
										.getString("BoxContent"));
								myAction.setLeftBtnName(actionjson
										.getString("LeftBtnName"));
								myAction.setRightBtnName(actionjson
										.getString("RightBtnName"));
								myAction.setDownloadAddress(actionjson
										.getString("DownloadAddress"));
								myAction.setAppName(actionjson
										.getString("AppName"));
							} else if (actionjson.has("CategoryName")) {
								myAction.setCategoryName(actionjson
										.getString("CategoryName"));
								myAction.setCategoryID(actionjson
										.getString("CategoryID"));
							}
							notice.setMyAction(myAction);
							notice.setReceivingUser(json
									.getString("ReceivingUser"));
							notice.setSendType(json.getString("SendType"));
							String SendTime = json.getString("SendTime");
							if (SendTime != null) {
								notice.setSendTime(SendTime);
							}
							notice.setNoticeClear(json.getBoolean("NoticeClear"));
							notice.setReceiveBell(json.getBoolean("ReceiveBell"));
							if (json.has("ReceiveBellType")) {
								notice.setReceiveBellType(json
										.getString("ReceiveBellType"));
							} else {
								// "0" matches none of the bell names, so such notices get the
								// default sound when ReceiveBell is true.
								notice.setReceiveBellType("0");
							}
							notice.setReceiveShock(json.getBoolean("ReceiveShock"));
							notice.setIsOfflineMsg(json.getBoolean("IsOfflineMsg"));
							String OffineHours = json.getString("OffineHours");
							if (OffineHours != null) {
								notice.setOffineHours(OffineHours);
							}
							notice.setNoticeIcon(json.getString("NoticeIcon"));
							Log.i("notices", "notices");
							notices.add(notice);
						}
					} else {
						Log.i("PostTestActivity", array.length() + "");
					}
				} else {
					Log.i("Data", "请求数据出错，返回错误提示");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return notices;
	}
}
