/*
 * Data holder for one start-screen entry from the startScreen reply. It holds the start and expiry
 * times in milliseconds, a default flag, the image address and its size, and a click target.
 */
package com.ralderel.jsandfree.common.beans;

/**
 * 启动屏内容（服务器 startScreen 的 item）, 时间为毫秒
 */
public class StartScreenBean {
	private long startTime;	//生效时间
	private long invalidTime;	//失效时间
	private int isDefault;	//1 默认启动屏
	private String imgUrl;	//图片地址
	private String jumpUrl;	//点击跳转地址
	private long imgSize;	//图片大小

	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public long getInvalidTime() {
		return invalidTime;
	}
	public void setInvalidTime(long invalidTime) {
		this.invalidTime = invalidTime;
	}
	/**
	 * Returns the raw int flag rather than a boolean despite the is- prefix; the matching setter
	 * is setDefault.
	 */
	public int isDefault() {
		return isDefault;
	}
	public void setDefault(int isDefault) {
		this.isDefault = isDefault;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	public long getImgSize() {
		return imgSize;
	}
	public void setImgSize(long imgSize) {
		this.imgSize = imgSize;
	}
}
