/*
 * Callback receiving an integer type and an advert id.
 */
package com.ralderel.jsandfree.common.interfaces;

public interface OnClickAdvInterface {
    public void jumpToAdv(int type, int advertId);
}
