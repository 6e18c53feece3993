package com.ralderel.jsandfree.common.interfaces;

public interface OnDownloadListener {
    /**
     * 
     * @param downTotalSize 文件总大小
     * @param downSize 已下载大小
     * @return true 继续下载 false 不继续
     */
    public boolean onDownload(long downTotalSize, long downSize);
}
