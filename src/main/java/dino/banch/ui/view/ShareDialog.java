/*
 * Bottom-sheet share picker: constructing it at once shows an AlertDialog with five targets. A tap
 * sends the stored title, summary and url to WeChat chat, WeChat moments, QQ, Qzone or SMS, then
 * dismisses the dialog. WeChat shares are web-page messages with a JPEG thumbnail taken from
 * imageUrl, or from a bundled drawable when that is empty. QQ and Qzone shares are bundles passed
 * to the Tencent SDK on the UI thread. When imageUrl is null or empty the fallbacks apply, and a
 * null workShare becomes an empty transaction prefix.
 */
package dino.banch.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import dino.banch.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ShareDialog implements View.OnClickListener {
    /**
     * Created and shown by instanceDialog; onClick dismisses it after every tap, whichever target
     * was chosen.
     */
    private AlertDialog alertDialog;
    /**
     * The session scene is passed for chat sharing, the timeline scene for the moments feed.
     */
    private int wx_friend = SendMessageToWX.Req.WXSceneSession;
    /**
     * These scene constants go into req.scene and pick WeChat chat or moments for the same
     * message.
     */
    private int wx_friend_circle = SendMessageToWX.Req.WXSceneTimeline;
    private String title;
    private String summary;
    private String url;
    private String imageUrl;
    private IWXAPI wxapi;     // 调用我们的微信sdk
    private IUiListener iUiListener;
    private Tencent mTencent;
    private String workShare;
    private Activity activity;

    public ShareDialog(Activity activity, String title, String summary, String url, IWXAPI wxapi, IUiListener iUiListener, Tencent mTencent) {
        this.activity = activity;
        this.title = title;
        this.summary = summary;
        this.url = url;
        this.wxapi = wxapi;
        this.iUiListener = iUiListener;
        this.mTencent = mTencent;
        // The dialog is shown from inside the constructor, so creating a ShareDialog is enough to
        // display it.
        this.instanceDialog(false);
    }

    /**
     * 初始化分享弹窗
     */
    private void instanceDialog(boolean isShareLink) {
        alertDialog = new AlertDialog.Builder(activity, R.style.Dialog_FS).create();
        // show() comes before setContentView on the window, because an AlertDialog builds its
        // window content on first show and would replace a custom view set earlier.
        alertDialog.show();
        alertDialog.setCancelable(true);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.share_dialog);
        window.setWindowAnimations(R.style.DialogBottom);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // An x offset of 0 keeps the bottom-aligned window at its gravity position.
        attributes.x = 0;
        TextView wechatFriends = (TextView) window.findViewById(R.id.share_dialog_wechat_friends);
        TextView wechatFriendsCircle = (TextView) window.findViewById(R.id.share_dialog_wechat_friends_circle);
        TextView qq = (TextView) window.findViewById(R.id.share_dialog_qq);
        TextView qzone = (TextView) window.findViewById(R.id.share_dialog_qzone);
        TextView sms = (TextView) window.findViewById(R.id.share_dialog_sms);
        wechatFriends.setOnClickListener(this);
        wechatFriendsCircle.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        sms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_dialog_wechat_friends:
                // workShare becomes the WeChat transaction prefix; null is turned into an empty
                // string, so the transaction is just the timestamp.
                if (workShare == null) {
                    workShare = "";
                }
                shareToWeChat(activity, wx_friend, title, summary, url, imageUrl, wxapi, workShare);
                break;
            case R.id.share_dialog_wechat_friends_circle:
                if (workShare == null) {
                    workShare = "";
                }
                shareToWeChat(activity, wx_friend_circle, title, summary, url, imageUrl, wxapi, workShare);
                break;
            case R.id.share_dialog_qq:
                shareToQQ(activity, mTencent, title, summary, url, imageUrl, iUiListener);
                break;
            case R.id.share_dialog_qzone:
                shareToQzone(activity, mTencent, title, summary, url, imageUrl, iUiListener);
                break;
            case R.id.share_dialog_sms:
                shareToSms(activity, title, summary, url);
                break;
            default:
                break;
        }
        // Runs for every click, including ids that match no case.
        alertDialog.dismiss();
    }

    /**
     * 点击分享链接
     */
    protected void clickShareLink() {

    }

    /**
     * 通过短信分享
     */
    private void shareToSms(Activity activity, String title, String summary, String url) {
        // The body is title, summary and url on three lines. The smsto: URI carries no number, so
        // the SMS app asks for a recipient.
        String content = title + "\n" + summary + "\n" + url;
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        sendIntent.setData(Uri.parse("smsto:"));
        sendIntent.putExtra("sms_body", content);
        activity.startActivity(sendIntent);
    }

    /**
     * 通过Android 调用QQ空间来实现分享
     * function:分享文字和链接地址
     */
    private void shareToQzone(Activity activity, Tencent mTencent, String title, String summary, String url, String imageUrl, IUiListener iUiListener) {
        if (iUiListener == null) {
            this.iUiListener = iUiListener;
        }
        Bundle bundle = new Bundle();
        // Qzone gets req_type as the string "1", while QQ below puts the int 1.
        bundle.putString("req_type", String.valueOf(1));
        //分享的标题
        bundle.putString("title", title);
        //分享的消息摘要
        bundle.putString("summary", summary);
        //这条分享消息被好友点击后的跳转URL
        bundle.putString("targetUrl", url);

        ArrayList<String> imageUrls = new ArrayList<>();
        // Qzone is given an image list, so a fixed default image URL is used when imageUrl is null
        // or empty.
        if (imageUrl == null || "".equals(imageUrl)) {
            imageUrl = "http://images.example/app_icon.png";
        }
        imageUrls.add(imageUrl);
        //分享的图片, 以ArrayList<String>的类型传入
        bundle.putStringArrayList("imageUrl", imageUrls);

        //应用名称
        bundle.putString("appName", activity.getString(R.string.app_name));

        // The SDK call is posted to the UI thread, and the built bundle is captured by the
        // Runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQzone(activity, bundle, iUiListener);
            }
        });
    }

    /**
     * 通过Android 调用QQ来实现分享
     * function:默认分享图文
     */
    private void shareToQQ(Activity activity, Tencent mTencent, String title, String summary, String url, String imageUrl, IUiListener iUiListener) {
        Log.d("banc", "shareToQQ: activity " + activity + " mTencent " + mTencent +
                " title " + title + " summary " + summary + " url " + url + " imageUrl " + imageUrl + " iUiListener " + iUiListener);
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        //分享的标题
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        //分享的消息摘要
        if (!TextUtils.isEmpty(summary)) {
            bundle.putString("summary", summary);
        }

        //这条分享消息被好友点击后的跳转URL
        bundle.putString("targetUrl", url);
        //分享图片的URL或者本地路径
        if (imageUrl != null && !"".equals(imageUrl)) {
            bundle.putString("imageUrl", imageUrl);
        }
        //应用名称
        bundle.putString("appName", activity.getString(R.string.app_name));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTencent.shareToQQ(activity, bundle, iUiListener);
            }
        });
    }

    /**
     * 通过微信分享
     *
     * @param activity
     * @param scene    朋友 / 朋友圈
     * @param wxapi
     * @param signUrl  用于生成 transaction 的前缀
     */
    private void shareToWeChat(Activity activity, int scene, String title, String description, String webpageUrl, String imageUrl, IWXAPI wxapi, String signUrl) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;

        WXMediaMessage message = new WXMediaMessage(webpage);
        if (!TextUtils.isEmpty(title))
            message.title = title;
        if (!TextUtils.isEmpty(description))
            message.description = description;

        Bitmap thumbBitmap;
        // With no image URL the bundled drawable is decoded as the thumbnail; otherwise the image
        // is downloaded synchronously on the calling thread.
        if (imageUrl == null || "".equals(imageUrl)) {
            thumbBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_login_bg);
        } else {
            thumbBitmap = getBitmap(imageUrl);
        }
        ByteArrayOutputStream thumbStream = new ByteArrayOutputStream();
        // The thumbnail is compressed as JPEG at quality 85 into the byte array that becomes
        // thumbData.
        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 85, thumbStream);
        message.thumbData = thumbStream.toByteArray();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is signUrl followed by the current time in milliseconds; for example,
        // prefix "w" at time 123 gives "w123".
        req.transaction = buildTransaction(signUrl);
        req.message = message;
        req.scene = scene;

        wxapi.sendReq(req);
    }

    /**
     * 获取远程图片
     */
    private Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(path);
            URLConnection conn = url.openConnection();
            // The content length, read before connecting, sizes the BufferedInputStream buffer.
            // Any failure is printed and null is returned.
            int len = ((HttpURLConnection) conn).getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, len);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private String buildTransaction(final String type) {
        // A null prefix yields the bare millisecond timestamp as a string; otherwise the result is
        // the prefix followed by the timestamp.
        return ((type != null) ? type + System.currentTimeMillis() : String.valueOf(System.currentTimeMillis()));
    }
}
