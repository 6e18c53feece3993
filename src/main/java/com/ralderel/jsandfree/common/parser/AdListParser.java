/*
 * Carries an ad list and the SurfRes that came with it as one value; the class does no parsing
 * itself, and both fields stay null until a caller sets them.
 */
package com.ralderel.jsandfree.common.parser;

import com.ralderel.jsandfree.common.beans.AdListItemBean;

import java.util.List;

public class AdListParser {
	private List<AdListItemBean> list;
	private SurfRes res;

	public List<AdListItemBean> getList() {
		return list;
	}

	public SurfRes getRes() {
		return res;
	}

	public void setList(List<AdListItemBean> list) {
		this.list = list;
	}

	public void setRes(SurfRes res) {
		this.res = res;
	}

}
