package com.ralderel.jsandfree.common.parser;

/**
 * 门户接口的返回: result 为 "OK" 表示成功, message 为说明
 */
public class Rec {
	private String result;
	private String message;

	public String getResult() {
		return result;
	}
	public String getMessage() {
		return message;
	}
}
