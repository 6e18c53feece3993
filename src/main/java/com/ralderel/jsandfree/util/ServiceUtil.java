/*
 * Loads the andfree_restart native library once and exposes restartService as a native entry
 * point.
 */
package com.ralderel.jsandfree.util;

/**
 * 通过native库重启Service的工具
 *
 */
public class ServiceUtil {

    static {
        System.loadLibrary("andfree_restart");
    }

    public static native void restartService(int checkInterval, boolean canRestart, int apiLevel);
}
