/*
 * Base for every screen. Each instance joins KKApplication.allActivityList in onCreate and leaves
 * it in onDestroy, and all instances share the singleton login data. anewInstanceLonginAccountData
 * rebuilds that data from the JSON saved under "LoginJSONObject", and the helpers show toasts and
 * alert dialogs.
 */
package dino.banch.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import dino.banch.account.LonginAccountData;
import dino.banch.ui.parse.LoginJSONParse;
import dino.banch.ui.view.CustomProgressDialog;
import dino.banch.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有activity的父类: 登录数据, 加载框, 提示, 以及在 KKApplication.allActivityList 中登记
 */
public class FatherActivity extends AppCompatActivity {

    /**
     * Uses the runtime subclass name, so logs show which screen wrote them.
     */
    protected String LOGTAG = getClass().getSimpleName();
    protected CustomProgressDialog customProgressDialog;
    /**
     * 全局共享的登录数据
     */
    public LonginAccountData instanceLonginAccount = LonginAccountData.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((KKApplication) getApplication()).allActivityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((KKApplication) getApplication()).allActivityList.remove(this);
    }

    /**
     * 从SP保存的登录json重新填充登录数据
     */
    public void anewInstanceLonginAccountData() {
        String loginJson = (String) SPUtils.get(this, "LoginJSONObject", "");
        if (TextUtils.isEmpty(loginJson)) {
            // When nothing is saved, the account data is left as it is.
            return;
        }
        try {
            new LoginJSONParse().parseJSONObjectToBean(new JSONObject(loginJson), instanceLonginAccount);
        } catch (JSONException e) {
            // Malformed saved JSON is only logged and is not rethrown.
            Log.d("banc", LOGTAG + " anewInstanceLonginAccountData: " + e.toString());
        }
    }

    protected void showToastShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示框; 调用者可在返回后继续 setButton, 对话框在本次消息处理之后才显示
     */
    protected AlertDialog showDialog(Context context, String msg) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setMessage(msg);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        return dialog;
    }
}
