/*
 * Data holder for one entry of the server's discoveryList reply: a display name, an icon address
 * and the address opened on click, each with a getter and setter.
 */
package com.ralderel.jsandfree.common.beans;

/**
 * 发现列表项（服务器 discoveryList 返回）
 */
public class DiscoveryListItemBean {
	private String name;	//名称
	private String iconUrl;	//图标地址
	private String jumpUrl;	//点击跳转地址

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getJumpUrl() {
		return jumpUrl;
	}
	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
