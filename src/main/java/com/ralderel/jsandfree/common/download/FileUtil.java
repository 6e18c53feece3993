/*
 * Resolves file locations for downloads: external storage root plus a relative directory when
 * storage is mounted, else the app's private files directory by name only. getFile and
 * getRandomAccessFile create the external directory if it is missing; delectFile removes the file
 * from whichever location applies.
 */
package com.ralderel.jsandfree.common.download;

import android.content.Context;
import android.os.Environment;

import com.ralderel.jsandfree.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private static final String TAG = FileUtil.class.getSimpleName();

    public static final String APK_FILE_SURF = "com.cplatform.surfdesktop";
    public static final String APK_FILE_NAME = "upgrade.apk";
    /**
     * Starts and ends with a slash, so it joins the storage root and a file name by plain
     * concatenation, giving root/andfree/apk/upgrade.apk.
     */
    public static final String APK_FILE_PATH = "/andfree/apk/";

    public static void delectFile(Context context, String filePath, String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String finalfilePath = Environment.getExternalStorageDirectory() + filePath;
            File file = new File(finalfilePath + fileName);
            if (file.exists()) {
                file.delete();
            }
        } else {
            // Without mounted storage, filePath is ignored and only the private file with this
            // name is deleted.
            context.deleteFile(fileName);
        }
    }

    public static File getFile(Context context, String filePath, String fileName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String finalfilePath = Environment.getExternalStorageDirectory() + filePath;
            if (!new File(finalfilePath).exists()) {
                LogUtils.LOGW(TAG, "mkdirs");
                new File(finalfilePath).mkdirs();
            }
            return new File(finalfilePath + fileName);
        } else {
            return context.getFileStreamPath(fileName);
        }
    }

    public static File getRandomAccessFile(Context context, String filePath, String fileName) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String finalfilePath = Environment.getExternalStorageDirectory() + filePath;
            if (!new File(finalfilePath).exists()) {
                LogUtils.LOGW(TAG, "mkdirs");
                new File(finalfilePath).mkdirs();
            }
            return new File(finalfilePath + fileName);

        } else {
            // Unlike the external branch, an absent internal file is created empty here, so the
            // returned File already exists.
            File file = context.getFileStreamPath(fileName);
            if (file != null && !file.exists()) {
                FileOutputStream os = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                if (os != null) {
                    os.close();
                }
            }
            return file;
        }
    }
}
