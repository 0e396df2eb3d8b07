/*
 * Sends a signed form POST to a full URL. Caller parameters and four fixed client parameters are
 * each sorted into key=value strings, joined back to back and hashed with MD5 into the sign field.
 * All non-empty values plus the sign go into the form body, and the call is enqueued at once and
 * answered on OkHttp's threads.
 */
package dino.banch.zcore;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dino.banch.account.LonginAccountData;
import dino.banch.utils.Md5Utils;
import dino.banch.utils.SortUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * okhttp3.post请求，与 PostOkHttpClient 相同，但 url 为完整地址（不拼 baseUrl）
 */
public class PostOkHttpNoBaseClient {

    public PostOkHttpNoBaseClient(String url, Map<String, Object> params, Callback callback) {
        StringBuilder bf = new StringBuilder();
        FormBody.Builder bd = new FormBody.Builder();
        if (params != null && params.size() != 0) {
            bf.append(SortUtils.sortMapObject(params));  // 参数排序
            // The signature covers every caller entry, while the body skips null and empty values.
            // For example, {a=""} is signed as "a=" but sends no a field.
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String value = (String) entry.getValue();
                if (!TextUtils.isEmpty(value)) {
                    bd.add(entry.getKey(), value);
                }
            }
        }
        // 固定参数
        String imei = LonginAccountData.getInstance().imei;
        // imei comes from the logged-in account singleton and falls back to a fixed placeholder
        // when empty, so the field is never blank.
        Map<String, String> fixedParams = new HashMap<>();
        fixedParams.put("client_type", "android");
        fixedParams.put("imei", TextUtils.isEmpty(imei) ? "android_imei_null_" : imei);
        fixedParams.put("os_version", "android" + Build.VERSION.RELEASE);
        fixedParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The two sorted strings are joined with no separator, as in
        // "a=1client_type=android&imei=...". The fixed keys sort as client_type, imei, os_version,
        // timestamp.
        bf.append(SortUtils.sortMap(fixedParams));
        for (Map.Entry<String, String> entry : fixedParams.entrySet()) {
            bd.add(entry.getKey(), entry.getValue());
        }
        String md5Sign = Md5Utils.md5(bf.toString());
        // sign is added after the hash is computed, so it is not part of the signed text.
        bd.add("sign", md5Sign);
        Log.d("banc", "PostOkHttpNoBaseClient: " + url + " sign " + md5Sign + " <- " + bf);
        // 读取超时时长 5s
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(bd.build())
                .build();
        okHttpClient.newCall(request).enqueue(callback);
    }
}
