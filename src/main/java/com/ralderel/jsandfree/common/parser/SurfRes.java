/*
 * SurfRequest maps only the reply's res object into this class.
 */
package com.ralderel.jsandfree.common.parser;

/**
 * 应用服务器返回中的 res 部分
 */
public class SurfRes {
	private String resMessage;

	public String getResMessage() {
		return resMessage;
	}
}
