/*
 * Base OkHttp callback for activity screens that shows a progress dialog when it is constructed,
 * dismisses it when the call ends, and routes the JSON reply by its "code" field. OkHttp calls
 * onFailure and onResponse on a worker thread, so the success hook and the alert dialogs are
 * posted to the activity's UI thread. Subclasses implement onGetResponseSuccess and may override
 * onGetResponseException, which is also where the dialog is dismissed on error paths.
 */
package dino.banch.zcore;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import dino.banch.base.FatherActivity;
import dino.banch.ui.view.CustomProgressDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * okhttp3
 * get回调
 */
public abstract class GetOkHttpCallback implements Callback {

    private final Activity activity;
    private CustomProgressDialog customProgressDialog;
    /**
     * Passing a dialog shows it at once, so the callback should be created just before the call is
     * enqueued. With null, no dialog is shown or dismissed later.
     */
    public GetOkHttpCallback(Activity activity, CustomProgressDialog customProgressDialog) {
        this.activity = activity;
        if (customProgressDialog != null) {
            this.customProgressDialog = customProgressDialog;
            customProgressDialog.showDialog();
        }
    }
    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("banc", "GetOkHttpCallback  onFailure: IOException " + e.toString());
        // 超时也按请求失败处理
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onGetResponseFailure();
                if (customProgressDialog != null) {
                    customProgressDialog.dismissDialog();
                }
            }
        });
    }

    /**
    请求失败  onFailure-IOException
     */
    protected void onGetResponseFailure() {
        try {
            // The cast requires the activity to extend FatherActivity. Any other activity throws
            // ClassCastException, which the catch below only logs, so no alert appears.
            final FatherActivity  fatherActivity = (FatherActivity) activity; // activity 需继承自FatherActivity
            // The flag lives on the shared instanceLonginAccount. While one failure alert is open,
            // failures from other requests on any screen show nothing, and dismissing the alert
            // clears the flag.
            if (fatherActivity.instanceLonginAccount.onGetResponseFailureIoError) {
//                正在请求失败，acitvity 页面共享一个数据，使用fatherActivity.instanceLonginAccount
//                提示了 请求失败的dialog 先不重复弹了
                return;
            }
            fatherActivity.instanceLonginAccount.onGetResponseFailureIoError = true;
            AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage("请求失败");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE,"我知道了",(DialogInterface.OnClickListener)null);
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    fatherActivity.instanceLonginAccount.onGetResponseFailureIoError = false;
                }
            });
        } catch (Exception e) {
            Log.d("banc", "onGetResponseFailure: GetOkHttpCallback Exception " + e.toString());
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read as a string once; a read error throws IOException, which the outer
            // catch handles.
            final String responseText = response.body().string();
            Log.d("banc", " GetOkHttpCallback--onResponse: string -- " + responseText);
            if (customProgressDialog != null) {
                customProgressDialog.dismissDialog();
            }
            try {
                final JSONObject jsonObject = new JSONObject(responseText);
                // A reply without "code" calls neither the success hook nor the exception hook;
                // only the dialog dismissal above happens.
                if (jsonObject.has("code")) {
                    int code = jsonObject.getInt("code");
                    if (200 == code) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onGetResponseSuccess(responseText);
                            }
                        });
                    } else if (500 == code) {
                        // Code 500 shows an "操作失败" alert with the server's "msg", or with "失败"
                        // when msg is missing or empty, and then calls the exception hook.
                        Log.d("banc", "GetOkHttpCallback--code--500--onResponse: ");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = "";
                                if (jsonObject.has("msg")) {
                                    try {
                                        msg = jsonObject.getString("msg");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Log.d("banc", "run: activity.runOnUiThread GetOkHttpCallback " + e.toString());
                                    }
                                }
                                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                                dialog.setTitle("操作失败");
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "失败";
                                }
                                dialog.setMessage(msg);
                                // The alert is skipped when the activity is finishing, but
                                // onGetResponseException still runs.
                                if(dialog != null && activity != null && !activity.isFinishing() && !dialog.isShowing()){
                                    dialog.show();
                                }
                                onGetResponseException();
                            }
                        });
                    } else {
                        // Any other code, such as 401, only runs onGetResponseException on the UI
                        // thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onGetResponseException();
                            }
                        });
                    }
                    jsonObject.getInt("status");
                }
            } catch (JSONException e) {
                if (customProgressDialog != null) {
                    customProgressDialog.dismissDialog();
                }
                e.printStackTrace();
                Log.d("banc", "GetOkHttpCallback--onResponse: JSONException -- " + e.toString());
                // Unlike the code branches, this call runs on the OkHttp worker thread and is not
                // posted to the UI thread.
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
        // Default error handling only dismisses the dialog. An override that touches views should
        // expect to be called from a worker thread on the JSON or IO error paths.
        if (customProgressDialog != null) {
            customProgressDialog.dismissDialog();
        }
    }
}
