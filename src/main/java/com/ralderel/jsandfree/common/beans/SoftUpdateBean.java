/*
 * Data holder for the item part of the softUpdate reply, describing an available package. It holds
 * version number and name, download address, force flag, expected MD5, size in bytes and three
 * display texts. Each field has only a getter and setter; nothing here compares versions or checks
 * the package.
 */
package com.ralderel.jsandfree.common.beans;

/**
 * 软件升级信息（服务器 softUpdate 的 item）
 */
public class SoftUpdateBean {
	private int verCode;	//版本号
	private String verName;	//版本名称
	private String updateUrl;	//安装包地址
	/**
	 * An int flag rather than a boolean; the field note marks it as the force-upgrade switch.
	 */
	private int force;	//强制升级
	/**
	 * Utility.checkApkFile compares a file's MD5, written as 32 lowercase hex characters, against
	 * a hash string like this one, ignoring case and surrounding whitespace in the string.
	 */
	private String apkHash;	//安装包MD5
	private long apkSize;	//安装包大小
	private String upgradeTip;
	private String notificationTip;
	private String upgradeContent;	//升级内容

	public int getVerCode() {
		return verCode;
	}
	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}
	public String getVerName() {
		return verName;
	}
	public void setVerName(String verName) {
		this.verName = verName;
	}
	public String getUpdateUrl() {
		return updateUrl;
	}
	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	public int getForce() {
		return force;
	}
	public void setForce(int force) {
		this.force = force;
	}
	public String getApkHash() {
		return apkHash;
	}
	public void setApkHash(String apkHash) {
		this.apkHash = apkHash;
	}
	public long getApkSize() {
		return apkSize;
	}
	public void setApkSize(long apkSize) {
		this.apkSize = apkSize;
	}
	public String getUpgradeTip() {
		return upgradeTip;
	}
	public void setUpgradeTip(String upgradeTip) {
		this.upgradeTip = upgradeTip;
	}
	public String getNotificationTip() {
		return notificationTip;
	}
	public void setNotificationTip(String notificationTip) {
		this.notificationTip = notificationTip;
	}
	public String getUpgradeContent() {
		return upgradeContent;
	}
	public void setUpgradeContent(String upgradeContent) {
		this.upgradeContent = upgradeContent;
	}
}
