/*
 * Holds one pushed notice: its title and text, and the step taken on a tap (afterAction together
 * with the nested Action). It also holds how the alert behaves (clearing on tap, a bell with a
 * bell type, vibration) and sender, timing, offline and icon fields. NewCloudAppTest gets these
 * from WtaPushService.getJson, which reads the Data array of a payload such as example/push.json.
 * The test expects a notice whose ReceiveBellType key is missing to report "0" here.
 */
package com.oblarel.NewCloudApp.utility;

public class Notice {
	private String mainAppName;
	private String noticeTitle;
	private String noticeContent;
	/**
	 * Names the step taken on a tap. The test shows that a value such as OpenCategory still opens
	 * ZitianNewsActivity.
	 */
	private String afterAction;
	private Action myAction;
	private String receivingUser;
	private String sendType;
	private String sendTime;
	/**
	 * In the test, a true value here shows up as FLAG_AUTO_CANCEL on the posted notification, so a
	 * tap clears it.
	 */
	private boolean noticeClear;
	private boolean receiveBell;
	private String receiveBellType;
	private boolean receiveShock;
	private boolean isOfflineMsg;
	private String offineHours;
	private String noticeIcon;

	public void setMainAppName(String mainAppName) {
		this.mainAppName = mainAppName;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getAfterAction() {
		return afterAction;
	}

	public void setAfterAction(String afterAction) {
		this.afterAction = afterAction;
	}

	public Action getMyAction() {
		return myAction;
	}

	public void setMyAction(Action myAction) {
		this.myAction = myAction;
	}

	public void setReceivingUser(String receivingUser) {
		this.receivingUser = receivingUser;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public boolean getNoticeClear() {
		return noticeClear;
	}

	public void setNoticeClear(boolean noticeClear) {
		this.noticeClear = noticeClear;
	}

	public boolean getReceiveBell() {
		return receiveBell;
	}

	public void setReceiveBell(boolean receiveBell) {
		this.receiveBell = receiveBell;
	}

	public String getReceiveBellType() {
		return receiveBellType;
	}

	public void setReceiveBellType(String receiveBellType) {
		this.receiveBellType = receiveBellType;
	}

	public void setReceiveShock(boolean receiveShock) {
		this.receiveShock = receiveShock;
	}

	public void setIsOfflineMsg(boolean isOfflineMsg) {
		this.isOfflineMsg = isOfflineMsg;
	}

	public void setOffineHours(String offineHours) {
		this.offineHours = offineHours;
	}

	public void setNoticeIcon(String noticeIcon) {
		this.noticeIcon = noticeIcon;
	}
}
