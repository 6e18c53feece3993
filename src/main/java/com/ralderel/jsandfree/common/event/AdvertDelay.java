package com.ralderel.jsandfree.common.event;

/**
 * <br>
 * 类描述: 广告设置<br>
 * 
 */
public class AdvertDelay {

    public int type;
}
