/*
 * A variant of the activity callback that needs only a Context and never switches threads:
 * onGetResponseSuccess runs directly on the OkHttp worker thread for code 200. Code 500 is only
 * logged, other codes are ignored, and network failures just dismiss the progress dialog without
 * any message.
 */
package dino.banch.zcore;

import android.content.Context;
import android.util.Log;

import dino.banch.ui.view.CustomProgressDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * okhttp3
 */
public abstract class GetOkHttpContextCallback implements Callback {

    private final Context context;
    private CustomProgressDialog customProgressDialog;
    /**
     * A non-null dialog is shown immediately, as in the activity variant.
     */
    public GetOkHttpContextCallback(Context context, CustomProgressDialog customProgressDialog) {
        this.context = context;
        if (customProgressDialog != null) {
            this.customProgressDialog = customProgressDialog;
            customProgressDialog.showDialog();
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // No hook is called on failure, so subclasses learn nothing of timeouts or connection
        // errors.
        if (customProgressDialog != null) {
            customProgressDialog.dismissDialog();
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            final String responseText = response.body().string();
            Log.d("banc", " GetOkHttpCallback--onResponse: string -- " + responseText);
            if (customProgressDialog != null) {
                customProgressDialog.dismissDialog();
            }
            try {
                final JSONObject jsonObject = new JSONObject(responseText);
                if (jsonObject.has("code")) {
                    int code = jsonObject.getInt("code");
                    if (200 == code) {
                        // This runs on the OkHttp thread, so an override must post any view
                        // updates to the main thread itself.
                        onGetResponseSuccess(responseText);
                    } else if (500 == code) {
                        Log.d("banc", "GetOkHttpCallback--code--500--onResponse: ");
                    }
                    jsonObject.getInt("status");
                }
            } catch (JSONException e) {
                if (customProgressDialog != null) {
                    customProgressDialog.dismissDialog();
                }
                e.printStackTrace();
                Log.d("banc", "GetOkHttpCallback--onResponse: JSONException -- " + e.toString());
                // JSON parse errors, for example an HTML error page, reach this hook; that path
                // and the IOException path are the only two that call it.
                onGetResponseException();
            }
        } catch (IOException e) {
            if (customProgressDialog != null) {
                customProgressDialog.dismissDialog();
            }
            e.printStackTrace();
            Log.d("banc", "GetOkHttpCallback--onResponse: IOException -- " + e.toString());
            onGetResponseException();
        }
    }

    /**
     * okhttp 请求成功的回调
     */
    protected abstract void onGetResponseSuccess(String response);

    /**
     * 捕获异常
     */
    public void onGetResponseException() {
        if (customProgressDialog != null) {
            customProgressDialog.dismissDialog();
        }
    }
}
