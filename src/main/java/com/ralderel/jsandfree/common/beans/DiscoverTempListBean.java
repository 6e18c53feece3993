/*
 * Holds one row of the discover page as a list of discovery items; the setter keeps the given list
 * itself rather than a copy.
 */
package com.ralderel.jsandfree.common.beans;

import java.util.List;

/**
 * 发现页一行（最多三项）
 */
public class DiscoverTempListBean {
	private List<DiscoveryListItemBean> itemList;

	public List<DiscoveryListItemBean> getItemList() {
		return itemList;
	}
	public void setItemList(List<DiscoveryListItemBean> itemList) {
		this.itemList = itemList;
	}
}
