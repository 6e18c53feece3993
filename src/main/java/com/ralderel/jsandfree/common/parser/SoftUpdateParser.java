/*
 * Groups the software config, the update item and their SurfRes result into one object that only
 * holds the three values; the res field, though declared last, backs getRes and setRes.
 */
package com.ralderel.jsandfree.common.parser;

import com.ralderel.jsandfree.common.beans.SoftConfig;
import com.ralderel.jsandfree.common.beans.SoftUpdateBean;

public class SoftUpdateParser {

	private SoftConfig config;
	private SoftUpdateBean item;

	public SoftConfig getConfig() {
		return config;
	}

	public SoftUpdateBean getItem() {
		return item;
	}

	public SurfRes getRes() {
		return res;
	}

	public void setConfig(SoftConfig config) {
		this.config = config;
	}

	public void setItem(SoftUpdateBean item) {
		this.item = item;
	}

	public void setRes(SurfRes res) {
		this.res = res;
	}

	private SurfRes res;

}
