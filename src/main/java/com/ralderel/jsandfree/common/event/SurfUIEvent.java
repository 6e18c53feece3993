package com.ralderel.jsandfree.common.event;

/**
 * <br>
 * 类描述: View 界面调整<br>
 * 
 */
public class SurfUIEvent {

	public int type;
}
