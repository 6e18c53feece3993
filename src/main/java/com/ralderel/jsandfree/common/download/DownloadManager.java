/*
 * Downloads a URL into a local file, resuming from the bytes already in that file, through one
 * shared Apache HttpClient. getHttpClient creates the client on first use and sets its proxy on
 * every call. breakPointDownload takes the client from getHttpClient, sends a Range request
 * starting at the file's current length, and appends the body to the file. It reports progress to
 * the listener after each chunk, and the listener can stop the download. downloadFile forwards to
 * breakPointDownload unchanged.
 */
package com.ralderel.jsandfree.common.download;

import android.content.Context;
import android.os.Build;

import com.ralderel.jsandfree.common.interfaces.OnDownloadListener;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.Utility;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    /**
     * Milliseconds, used as both the connect timeout and the socket read timeout.
     */
    private final static int TIMEOUT = 35000;

    /**
     * Shared by all callers: created lazily in getHttpClient, and reassigned on every
     * breakPointDownload call, which also rewrites its proxy parameter.
     */
    private static HttpClient httpClient = null;

    /**
     * Builds a client for http on port 80 and https on port 443 over a thread-safe connection
     * manager, so one instance can serve several threads; returns null if any setup step throws.
     */
    public static HttpClient newHttpClient() {
        HttpClient client = null;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "gbk");
            // 避免100-continue现象
            HttpProtocolParams.setUseExpectContinue(params, false);
            // 设置连接超时时间
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT);
            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));
            // 使用线程安全的连接管理来创建HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, registry);
            client = new DefaultHttpClient(conMgr, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * 文件下载（断点续传）
     * 
     * @param context
     * @param desFile 目标文件
     * @param url 下载地址
     * @param downTotalSize 文件总大小
     * @param listener 下载进度回调
     * @return 下载被中断或出错时返回 false
     */
    public static boolean breakPointDownload(Context context, File desFile, String url, long downTotalSize,
            OnDownloadListener listener) {
        boolean success = true;
        InputStream stream = null;
        RandomAccessFile rFile = null;
        HttpGet httpGet = null;
        try {
            httpClient = DownloadManager.getHttpClient(context);
            if (desFile == null || url == null) {
                return success;
            }

            if (url.length() <= 0) {
                return success;
            }

            rFile = new RandomAccessFile(desFile, "rw");
            // The existing length is the resume offset: a file already holding 1000 bytes produces
            // the header "bytes=1000-".
            long hasDownSize = rFile.length();
            // 设置断点续传，范围下载
            String range = "bytes=" + hasDownSize + "-";

            httpGet = new HttpGet(url);
            httpGet.setHeader("Range", range);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            // A 200 response with an empty file falls through into the 206 branch and writes from
            // offset 0; a 200 response with partial data fails, because the server ignored Range
            // and would resend the whole body.
            switch (httpResponse.getStatusLine().getStatusCode()) {
            case 200:
                // 已有部分数据，但服务器返回的是全部数据，无法续传
                if (hasDownSize > 0) {
                    success = false;
                    break;
                }
            case 206:// 如果status==206表示返回的是返回的部分数据，不是全部数据，也就是断点续传
                stream = httpResponse.getEntity().getContent();
                // Seeking to the old length makes new bytes land right after the data already
                // stored.
                rFile.seek(hasDownSize);

                byte buffer[] = new byte[4096];
                int readed = 0;
                while ((readed = stream.read(buffer)) != -1) {

                    rFile.write(buffer, 0, readed);
                    hasDownSize += readed;
                    if (listener != null) {
                        // downTotalSize is only passed through to the listener; the loop stops
                        // early only when the listener returns false, which makes the method
                        // return false.
                        if (!listener.onDownload(downTotalSize, hasDownSize)) {
                            success = false;
                            break;
                        }
                    }
                }
                break;
            default:
                success = false;
            }
            // On failure the request is aborted and the entity consumed, so the connection is not
            // left holding an unread body.
            if (!success) {
                if (httpGet != null) {
                    httpGet.abort();
                }
                httpResponse.getEntity().consumeContent();
            }
        } catch (Exception exception) {
            // Network and I/O errors yield false; bytes already written stay in the file, so a
            // later call resumes from them.
            success = false;
            exception.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
                if (rFile != null) {
                    rFile.close();
                }
                if (httpClient != null) {
                    httpClient.getConnectionManager().closeExpiredConnections();
                }
                // 回收断开连接
                if (httpGet != null) {
                    httpGet.abort();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return success;
    }

    public static boolean downloadFile(Context context, File desFile, String url, long downTotalSize,
            OnDownloadListener listener) {
        return breakPointDownload(context, desFile, url, downTotalSize, listener);
    }

    /**
     * The proxy is set again on every call, so it follows the current network even when the client
     * already exists.
     */
    public static HttpClient getHttpClient(Context context) {
        try {
            if (httpClient == null) {
                httpClient = newHttpClient();
            }
            setProxy(context, httpClient);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpClient;
    }

    /**
     * 设置网络代理
     */
    private static void setProxy(Context context, HttpClient httpClient) {
        HttpHost proxy = null;
        try {
            // A proxy is used only on API level ECLAIR_MR1 or lower, when Utility.isOPhone() is
            // false and wifi is not connected; otherwise proxy stays null.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 && !Utility.isOPhone()
                    && !Utility.isWifiConnected(context)) {
                Map<String, Object> map = NetworkManager.getProxy();
                if (map != null && !map.isEmpty()) {

                    String ip = (String) map.get("proxy_host");
                    // A missing port makes the Integer unboxing throw, and the catch then falls
                    // back to no proxy.
                    int port = (Integer) map.get("proxy_port");

                    proxy = new HttpHost(ip, port);
                    LogUtils.LOGV(TAG, "Set default proxy to: " + ip + ":" + port);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            proxy = null;
        } finally {
            // Runs in finally, so a null proxy always replaces any proxy set by an earlier call.
            httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
    }
}
