/*
 * Extends Rec, so a single Gson parse fills result, message and remainingTime.
 */
package com.ralderel.jsandfree.common.parser;

/**
 * 剩余时长查询的返回, remainingTime 为今日剩余秒数
 */
public class RemaingTime extends Rec {
	private long remainingTime;

	public long getRemainingTime() {
		return remainingTime;
	}
}
