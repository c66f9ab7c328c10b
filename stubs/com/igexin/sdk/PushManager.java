// Stand-in for the Getui push SDK's PushManager, which can't be had here: it remembers
// the app's service class, so that the host can hand messages to it.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private Class<?> pushIntentService;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		// the real SDK connects to its push server here; there is none to reach
	}

	public void registerPushIntentService(Context context, Class<?> serviceClass) {
		pushIntentService = serviceClass;
	}

	public Class<?> getPushIntentService() {
		return pushIntentService;
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return taskid != null && !taskid.isEmpty() && messageid != null && !messageid.isEmpty();
	}
}
