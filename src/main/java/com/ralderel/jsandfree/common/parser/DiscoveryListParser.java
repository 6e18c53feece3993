/*
 * Pairs a list of discovery items with their SurfRes result; each getter returns exactly what its
 * setter stored, and null before any set.
 */
package com.ralderel.jsandfree.common.parser;

import com.ralderel.jsandfree.common.beans.DiscoveryListItemBean;

import java.util.List;

public class DiscoveryListParser {
	private List<DiscoveryListItemBean> list;
	private SurfRes res;

	public List<DiscoveryListItemBean> getList() {
		return list;
	}

	public SurfRes getRes() {
		return res;
	}

	public void setList(List<DiscoveryListItemBean> list) {
		this.list = list;
	}

	public void setRes(SurfRes res) {
		this.res = res;
	}

}
