/*
 * Starts an asynchronous GET for a URL as soon as it is constructed. OkHttp calls the callback on
 * one of its worker threads, not on the main thread.
 */
package dino.banch.zcore;

import android.util.Log;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * okhttp3.get下载，结果交给 callback
 */
public class DownloadOkhttp {

    public DownloadOkhttp(String url, Callback callback) {
        Log.d("banc", "DownloadOkhttp: " + url);
        Request request = new Request.Builder().url(url).build();
        new OkHttpClient().newCall(request).enqueue(callback);
    }
}
