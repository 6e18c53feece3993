/*
 * Plain holder for the secondary-authentication details below, extending Rec; every getter returns
 * what its setter stored, with no checks or conversions on the way.
 */
package com.ralderel.jsandfree.common.parser;

/**
 * 二次认证的信息
 *
 */
public class SecAuth extends Rec {
	private String acname;	//AC设备名称
	private String redirectURL;	//重定向url
	/**
	 * Stored as given: no unit conversion or range check happens here, so zero and negative values
	 * pass through unchanged.
	 */
	private long remainingTime;	//用户剩余时间
	/**
	 * The ssid and the user fields below are kept exactly as passed, with no format check.
	 */
	private String ssid;
	private String userip;
	private String usermac;
	private String username;
	public String getAcname() {
		return acname;
	}
	public String getRedirectURL() {
		return redirectURL;
	}
	public long getRemainingTime() {
		return remainingTime;
	}
	public String getSsid() {
		return ssid;
	}
	public String getUserip() {
		return userip;
	}
	public String getUsermac() {
		return usermac;
	}
	public String getUsername() {
		return username;
	}
	public void setAcname(String acname) {
		this.acname = acname;
	}
	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}
	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}
	public void setUserip(String userip) {
		this.userip = userip;
	}
	public void setUsermac(String usermac) {
		this.usermac = usermac;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	
}
