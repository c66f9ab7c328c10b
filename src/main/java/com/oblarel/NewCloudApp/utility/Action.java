/*
 * Holds the strings that describe what opening a notice does. For a page, that is a web address.
 * For a download box, it is the title, image address, text, button labels, download address and
 * app name, plus category and confirmation fields. The download box reads its intent extras under
 * the same capitalised names, and the test matches those extras key by key against a notice's
 * Action object.
 */
package com.oblarel.NewCloudApp.utility;

public class Action {
	private String openConfirm;
	private String webAddress;
	private String boxTitle;
	/**
	 * An image address: as the BoxImg extra, DownLoadActivity opens it with new URL(...). A string
	 * without a scheme throws there, and the box then shows no image.
	 */
	private String boxImg;
	private String boxContent;
	private String leftBtnName;
	private String rightBtnName;
	/**
	 * As the DownloadAddress extra this becomes the Uri of the DownloadManager request, and
	 * appName becomes that request's title.
	 */
	private String downloadAddress;
	private String appName;
	private String categoryName;
	private String categoryID;

	public void setOpenConfirm(String openConfirm) {
		this.openConfirm = openConfirm;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public String getBoxTitle() {
		return boxTitle;
	}

	public void setBoxTitle(String boxTitle) {
		this.boxTitle = boxTitle;
	}

	public String getBoxImg() {
		return boxImg;
	}

	public void setBoxImg(String boxImg) {
		this.boxImg = boxImg;
	}

	public String getBoxContent() {
		return boxContent;
	}

	public void setBoxContent(String boxContent) {
		this.boxContent = boxContent;
	}

	public String getLeftBtnName() {
		return leftBtnName;
	}

	public void setLeftBtnName(String leftBtnName) {
		this.leftBtnName = leftBtnName;
	}

	public String getRightBtnName() {
		return rightBtnName;
	}

	public void setRightBtnName(String rightBtnName) {
		this.rightBtnName = rightBtnName;
	}

	public String getDownloadAddress() {
		return downloadAddress;
	}

	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
}
