/*
 * Checks internet reachability as a Callable<Boolean>, using a fresh client with 2000 ms connect
 * and read timeouts on each call. It first fetches a fixed image and reports true only if the
 * status is 200 and the bytes decode into a Bitmap. Only if that attempt throws does it POST to a
 * fallback page, and it reports true when the body contains a fixed marker string. Both requests
 * are aborted and their entities consumed before returning.
 */
package com.ralderel.jsandfree.common.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralderel.jsandfree.util.IOUtils;
import com.ralderel.jsandfree.util.Utility;
import com.ralderel.jsandfree.util.LogUtils;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class NetCallable implements Callable<Boolean> {

    private static final String TAG = NetCallable.class.getSimpleName();

    /**
     * Reset at the start of every call, so a result never carries over from an earlier run.
     */
    boolean isAvailable = false;

    Context context;

    public NetCallable(Context context) {
        super();
        this.context = context;
    }

    @Override
    public Boolean call() throws Exception {
        isAvailable = false;
        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 2000);

        HttpGet get = null;
        HttpResponse response = null;
        HttpPost post = null;
        HttpResponse postResponse = null;
        try {
            get = new HttpGet("http://go.10086.cn/images/kuaixun.png");
            response = client.execute(get);
            // A non-200 status or an undecodable image leaves the result false without trying the
            // fallback, because the fallback runs only on an exception.
            if (response.getStatusLine().getStatusCode() == 200) {
                byte[] array = Utility.readStream(response.getEntity().getContent());
                if (array != null) {
                    Bitmap img = BitmapFactory.decodeByteArray(array, 0, array.length);
                    if (img == null) {
                        isAvailable = false;
                        LogUtils.LOGE(TAG, "img1 == null");
                    } else {
                        isAvailable = true;
                        LogUtils.LOGE(TAG, "img1 != null");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "baidu:" + e.getMessage());
            e.printStackTrace();
            try {
                post = new HttpPost("http://m.baidu.com");
                postResponse = client.execute(post);
                if (postResponse.getStatusLine().getStatusCode() == 200) {
                    if (postResponse.getEntity() != null) {
                        String str = IOUtils.toString(postResponse.getEntity().getContent(), "utf-8");
                        if (!TextUtils.isEmpty(str)) {
                            if (str.contains("百度")) {
                                isAvailable = true;
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                LogUtils.LOGE(TAG, "sina:" + e.getMessage());
                isAvailable = false;
            }
        } finally {
            // Cleanup covers both requests, since either or both may have run, and each is
            // null-checked.
            try {
                if (get != null) {
                    get.abort();
                }
                if (response != null && response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
                if (post != null) {
                    post.abort();
                }
                if (postResponse != null && postResponse.getEntity() != null) {
                    postResponse.getEntity().consumeContent();
                }
                LogUtils.LOGE(TAG, "wuwang");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

}
