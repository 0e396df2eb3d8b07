/*
 * Builds a signed form POST and enqueues it as soon as the object is constructed; the instance
 * holds no state, and the result arrives only through the given Callback. The caller's parameters
 * and four fixed device parameters are added to the form. Their sorted string forms are joined and
 * MD5-hashed into a "sign" field, and a JSONObject copy of the form is kept only for logging.
 */
package dino.banch.zcore;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import dino.banch.account.LonginAccountData;
import dino.banch.utils.Md5Utils;
import dino.banch.utils.SortUtils;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * okhttp3.post请求
 */
public class PostOkHttpClient {

    /**
     * method is appended to ConstantUrl's baseUrl, so it must be the relative path below that
     * base.
     */
    public PostOkHttpClient(String method, Map<String, Object> params, Callback callback) {
        StringBuffer bf = new StringBuffer();
        String url = ConstantUrl.getInstance().baseUrl.concat(method);
        FormBody.Builder bd = new FormBody.Builder();
        JSONObject jsonObject = new JSONObject();
        if (params != null && params.size() != 0) {
            String sortObjectString = SortUtils.sortMapObject(params);  // 参数排序
            bf.append(sortObjectString);
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value must be a String, because the cast throws ClassCastException
                // otherwise. Empty or null values are left out of the form and only logged.
                String value = (String) entry.getValue();
                // 参数空判断
                if (!TextUtils.isEmpty(value)) {
                    bd.add(entry.getKey(), value);
                    try {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("banc", "PostOkHttpClient: NullPointerException key " + entry.getKey()
                            + " value " + value);
                }
            }
        }
        // 固定参数
        Map<String, String> fixedParams = new HashMap<>();
        LonginAccountData accountData = LonginAccountData.getInstance();
        // With no account instance, imei stays empty; an account whose imei is empty sends a fixed
        // marker instead.
        String imeiData = "";
        if (accountData != null) {
            imeiData = accountData.imei;
            if (TextUtils.isEmpty(imeiData)) {
                imeiData = "android_imei_null_";
            }
        }
        fixedParams.put("client_type", "android");
        fixedParams.put("imei", imeiData);
        fixedParams.put("os_version", "android" + Build.VERSION.RELEASE);
        // This is milliseconds since the epoch, so the signed text differs on every call.
        fixedParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // The signed text is the caller's sorted parameters followed by the fixed ones, in that
        // order; the sign field itself is added only after hashing.
        bf.append(SortUtils.sortMap(fixedParams));
        for (Map.Entry<String, String> entry : fixedParams.entrySet()) {
            bd.add(entry.getKey(), entry.getValue());
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String bufferString = bf.toString();
        String md5Sign = Md5Utils.md5(bufferString);
        Log.d("mylog", "connectNet: sign--md5：： "+ md5Sign + "   sign：： " + bufferString);
        bd.add("sign", md5Sign);
        Log.d("banc", "----bd--------" + bd.toString());
        try {
            jsonObject.put("sign", md5Sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = bd.build();
        Log.d("banc", "--build---->" + body.contentType());
        Log.d("banc", "PostOkHttpClient: " + System.currentTimeMillis() + " NetRequestSource : " + url
                + " \nbuild --  " + jsonObject.toString());
//        读取超时时长 5s
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        // A new client with a 5-second read timeout is built for each request. enqueue returns at
        // once, and OkHttp calls the callback on its own thread.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }


}
