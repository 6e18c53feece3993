/*
 * Plain data holder for one ad from the server's adList reply: image address, click-through
 * address and placement value, each read and written through a getter and setter pair.
 */
package com.ralderel.jsandfree.common.beans;

/**
 * 广告列表项（服务器 adList 返回）
 */
public class AdListItemBean {
	private String picUrl;	//图片地址
	private String jumpUrl;	//点击跳转地址
	private String type;	//广告位置: "home" 首页, "find" 发现

	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
