/*
 * Handles push broadcasts from the JPush SDK by their action. Registration, custom messages and
 * arriving notifications are only logged; a tapped notification has its JSON extra parsed and
 * routed to a screen. For a tap, openNotification reads the extra string and deserializes it with
 * Gson into JPushReceiverBean. It then branches on e_model: "1" opens an inform detail screen when
 * the action name is "inform", and "2" opens a web page with or without a native title bar. The
 * notification manager is fetched on the first broadcast and kept in a field.
 */
package dino.banch.ui.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import dino.banch.account.LonginAccountData;
import dino.banch.bean.JPushReceiverBean;
import dino.banch.ui.activity.CleverWebViewActivity;
import dino.banch.ui.activity.CleverWebViewNoTitleActivity;
import dino.banch.ui.activity.InformDetailActivity;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "banc";

    private NotificationManager nm;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The manager is looked up once per receiver instance, and later broadcasts reuse the
        // cached field.
        if (null == nm) {
            nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        // Action strings are compared with the literal on the left, so a null action falls through
        // every branch to the final log.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的自定义消息");
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知");
            openNotification(context, bundle);
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 接收通知
     */
    private void receivingNotification(Context context, Bundle bundle) {
        String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        Log.d(TAG, " title : " + title);
        String message = bundle.getString("cn.jpush.android.ALERT");
        Log.d(TAG, "message : " + message);
        String extras = bundle.getString("cn.jpush.android.EXTRA");
        Log.d(TAG, "extras : " + extras);
    }

    /**
     * 打开通知
     */
    private void openNotification(Context context, Bundle bundle) {
        // The JSON payload sits under the extras key; an absent or empty value ends the method
        // with no navigation.
        String content = bundle.getString("cn.jpush.android.EXTRA");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Log.d(TAG, "openNotification: extras " + content);
        JPushReceiverBean jPushReceiverBean = new Gson().fromJson(content, JPushReceiverBean.class);
        String e_model = jPushReceiverBean.e_model;
        Log.d(TAG, "openNotification: 推送数据 jPushReceiverBean " + jPushReceiverBean.toString());
        // e_model selects the route, and any value other than "1" or "2" opens nothing.
        if ("1".equals(e_model)) {
            JPushReceiverBean.EActionBean eActionBean = jPushReceiverBean.e_action;
            String name = eActionBean.name;
            if ("inform".equals(name)) {
                int createBy = eActionBean.createBy;
                int id = eActionBean.id;
                int isReply = eActionBean.isReply;
                int userCount = eActionBean.userCount;
                int hfbs = eActionBean.hfbs;
                String userid = LonginAccountData.getInstance().userid;
                boolean self = false;
                if (!TextUtils.isEmpty(userid)) {
                    // self is true only when the logged-in user id string equals the creator id.
                    // For example, userid "42" and createBy 42 give true; with no logged-in id,
                    // self stays false.
                    self = userid.equals(String.valueOf(createBy));
                    Log.d(TAG, "openNotification: userid " + userid);
                }

                if (self) {
                    Log.d(TAG, "onItemClick: 消息来自自己");
                } else {
                    Log.d(TAG, "onItemClick: 消息需要回复");
                }
                // Every int field is passed as a string, and self tells the detail screen whether
                // the notice was sent by the current user.
                InformDetailActivity.startInformDetailActivity(context, String.valueOf(id), String.valueOf(isReply), String.valueOf(hfbs), String.valueOf(userCount), self);
            }
        } else if ("2".equals(e_model)) {
            String e_url = jPushReceiverBean.e_url;
            Log.d(TAG, "openNotification: 推送数据 e_url " + e_url);
            String e_nativeHead = jPushReceiverBean.e_nativeHead;
            // e_nativeHead "1" picks the activity with a title bar and "0" the one without; any
            // other value opens nothing. Both activities get an empty title and the pushed URL.
            if ("1".equals(e_nativeHead)) {
                CleverWebViewActivity.startCleverWebViewActivity(context, "", e_url, true, "1");
            } else if ("0".equals(e_nativeHead)) {
                CleverWebViewNoTitleActivity.startCleverWebViewNoTitleActivity(context, "", e_url, true, "1");
            }
        }
    }
}
