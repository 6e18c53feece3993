/*
 * Data holder for the config part of the softUpdate reply: background check interval, hotspot
 * SSID, a daemon switch, and the navigation and home page addresses, each behind a getter and
 * setter.
 */
package com.ralderel.jsandfree.common.beans;

/**
 * 软件配置（服务器 softUpdate 的 config）
 */
public class SoftConfig {
	private int serviceInterval;	//后台检测间隔
	private String ssid;	//热点名称
	/**
	 * Stored as an int flag rather than a boolean; going by the field note, the value 1 turns the
	 * daemon on and any other value leaves it off.
	 */
	private int isDaemon;	//1 启用守护进程
	private String navUrl;	//导航页地址
	private String homeUrl;	//首页地址

	public int getServiceInterval() {
		return serviceInterval;
	}
	public void setServiceInterval(int serviceInterval) {
		this.serviceInterval = serviceInterval;
	}
	public String getSsid() {
		return ssid;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public int getIsDaemon() {
		return isDaemon;
	}
	public void setIsDaemon(int isDaemon) {
		this.isDaemon = isDaemon;
	}
	public String getNavUrl() {
		return navUrl;
	}
	public void setNavUrl(String navUrl) {
		this.navUrl = navUrl;
	}
	public String getHomeUrl() {
		return homeUrl;
	}
	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}
}
