/*
 * Holds a start-screen item with its SurfRes result; both are stored and read back unchanged, and
 * stay null until set.
 */
package com.ralderel.jsandfree.common.parser;

import com.ralderel.jsandfree.common.beans.StartScreenBean;

public class StartScreenParser {
	private StartScreenBean item;
	private SurfRes res;

	public StartScreenBean getItem() {
		return item;
	}

	public SurfRes getRes() {
		return res;
	}

	public void setItem(StartScreenBean item) {
		this.item = item;
	}

	public void setRes(SurfRes res) {
		this.res = res;
	}

}
