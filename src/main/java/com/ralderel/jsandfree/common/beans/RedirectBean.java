/*
 * Carries the outcome of a network probe. RedirectRequest.toBean always sets the status code, but
 * fills wlanacname and wlanuserip only for a 302 with a Location header; otherwise both stay null.
 */
package com.ralderel.jsandfree.common.beans;

/**
 * 探测请求的结果: 状态码, 302 时取自跳转地址的 AC 名称和用户 IP
 */
public class RedirectBean {
	private int statusCode;
	private String wlanacname;
	private String wlanuserip;

	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getWlanacname() {
		return wlanacname;
	}
	public void setWlanacname(String wlanacname) {
		this.wlanacname = wlanacname;
	}
	public String getWlanuserip() {
		return wlanuserip;
	}
	public void setWlanuserip(String wlanuserip) {
		this.wlanuserip = wlanuserip;
	}
}
