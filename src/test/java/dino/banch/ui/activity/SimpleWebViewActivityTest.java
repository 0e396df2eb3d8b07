/*
 * Exercises the article screen. The first test opens it from the news tab and likes the article,
 * which the server and the hot-news row both reflect. Other tests cover inline and full-screen
 * comments, which appear first in the comment list. Further tests cover the five share channels
 * and full-screen image view and saving. The rest check the WeChat share callback and the comment
 * row's avatar reset. news() asks the server directly over OkHttp for the current state of one
 * item, so results of UI actions are compared with what the server now holds. open() builds the
 * screen from that server data through the activity's own static starter.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.account.LonginAccountData;
import dino.banch.bean.NewsEvaluateBean;
import dino.banch.factory.FragmentFactory;
import dino.banch.ui.MainActivity;
import dino.banch.ui.adapter.rv.holder.NewsEvaluateHolder;
import dino.banch.wxapi.WXEntryActivity;
import dino.banch.zcore.constant.ConstantUrl;

import java.io.File;
import java.time.Duration;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebViewActivityTest {
    /**
     * Application whose shadow grants the storage permission in the image-saving test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test acts as account 20230002; the comment list expects this user's name, "李四", as
        // the author of new comments.
        Stand.login("20230002", "123456");
    }

    /** One news item as the server lists it now for the logged-in user. */
    private static JSONObject news(String id) {
        // Sends the same form the app uses, with the current token and userId, type "news" and
        // pageSize "100". Only this one response is searched.
        FormBody body = new FormBody.Builder().add("token", LonginAccountData.getInstance().token)
                .add("userId", LonginAccountData.getInstance().userid).add("type", "news").add("pageSize", "100").build();
        Request request = new Request.Builder().url(ConstantUrl.getInstance().baseUrl + "cmsContent/groupList.jhtml").post(body).build();
        try {
            // The reply nests groups under data.result, each with a contentList of items. The
            // search walks groups, then items, and returns the first item whose id matches.
            JSONArray groups = new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data").getJSONArray("result");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray items = groups.getJSONObject(i).getJSONArray("contentList");
                for (int j = 0; j < items.length(); j++) {
                    if (id.equals(items.getJSONObject(j).getString("id"))) return items.getJSONObject(j);
                }
            }
        } catch (Exception e) {
            // Network or JSON errors become an AssertionError carrying the cause, so the calling
            // test fails with it.
            throw new AssertionError(e);
        }
        // An id absent from every group also fails the test.
        throw new AssertionError("no news " + id);
    }

    private SimpleWebViewActivity open(String id) throws Exception {
        JSONObject it = news(id);
        // A plain Activity launches the article, so the intent built by startSimpleWebViewActivity
        // can be taken from its shadow and used to create the screen.
        Activity from = Robolectric.setupActivity(Activity.class);
        // Passes the item's content, id, name and comment count; isThumbs "1" becomes true,
        // meaning already liked.
        SimpleWebViewActivity.startSimpleWebViewActivity(from, "新闻详情", it.getString("content"), id, it.getString("name"),
                it.getString("commentCount"), "1".equals(it.getString("isThumbs")), 1);
        return Robolectric.buildActivity(SimpleWebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The user taps into the comment box and then on the page: the bottom bar shows. */
    private static void toBar(SimpleWebViewActivity a) {
        View et = a.findViewById(R.id.simple_web_view_et_content);
        // Focus must be granted and then cleared; losing focus is what swaps the comment box for
        // the bottom bar checked next.
        assertTrue(et.requestFocus());
        et.clearFocus();
        assertEquals(View.VISIBLE, a.findViewById(R.id.simple_web_ll_function_container).getVisibility());
    }

    @Test
    public void articleFromNewsRowLikesAtServerAndList() throws Exception {
        // The fragment list is static, so it is cleared to make MainActivity build fresh tab
        // fragments instead of reusing ones from an earlier test.
        FragmentFactory.fragments.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tv_icon_t1).performClick();
        // The news row exists only once the first page has loaded.
        Stand.await(() -> main.findViewById(R.id.item_fragment_t1_news_rl_container) != null);
        main.findViewById(R.id.item_fragment_t1_news_rl_container).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        String id = intent.getStringExtra("contentId");
        // The id and the prior like state are kept to compute the expected toggled state on the
        // server and in the list.
        boolean liked = intent.getBooleanExtra("isThumbs", false);
        SimpleWebViewActivity a = Robolectric.buildActivity(SimpleWebViewActivity.class, intent).setup().get();
        WebView web = a.findViewById(R.id.simple_web_view_webview);
        // The URL is passed as the failure message so a mismatch shows what was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/cms/page/" + id + ".html?userId=43"));
        toBar(a);
        a.findViewById(R.id.simple_web_iv_function_praise).performClick();
        // Tapping praise toggles the like at the server: the test waits until isThumbs reads "0"
        // if it was liked, or "1" if it was not.
        Stand.await(() -> news(id).optString("isThumbs").equals(liked ? "0" : "1"));
        // the hot-news list took the new state (WebViewZanEvent): its row opens the article with it
        main.findViewById(R.id.item_fragment_t1_news_rl_container).performClick();
        // The default is the old state, so a missing extra also fails the check.
        assertEquals(!liked, shadowOf(main).getNextStartedActivity().getBooleanExtra("isThumbs", liked));
    }

    @Test
    public void inlineCommentRefusedEmptyStoredAndListed() throws Exception {
        SimpleWebViewActivity a = open("102");
        // the comment box shows when the article opens
        assertEquals(View.VISIBLE, a.findViewById(R.id.simple_web_ll_edittext_container).getVisibility());
        // With an empty box, send only shows the "评价内容不能为空" toast.
        a.findViewById(R.id.simple_web_view_btn_send).performClick();
        assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast());
        // The nanoTime suffix makes the text unique, so the first list row can be matched to this
        // send and not to an earlier run.
        String text = "好文章 " + System.nanoTime();
        ((EditText) a.findViewById(R.id.simple_web_view_et_content)).setText(text);
        a.findViewById(R.id.simple_web_view_btn_send).performClick();
        Stand.await(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful inline comment the bottom bar shows again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.simple_web_ll_function_container).getVisibility());
        a.findViewById(R.id.simple_web_rl_function_evaluate).performClick();
        NewsEvaluateActivity list = Robolectric.buildActivity(NewsEvaluateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.news_evaluate_recycler_view);
        Stand.await(() -> rv.getChildCount() > 0);
        // The newest comment is bound as the first row.
        assertEquals(text, ((TextView) rv.getChildAt(0).findViewById(R.id.item_news_evaluate_tv_content)).getText().toString());
        assertEquals("李四", ((TextView) rv.getChildAt(0).findViewById(R.id.item_news_evaluate_tv_creatBy)).getText().toString());
    }

    @Test
    public void newCommentScreenSendsToList() throws Exception {
        SimpleWebViewActivity a = open("103");
        toBar(a);
        WebView web = a.findViewById(R.id.simple_web_view_webview);
        // The shadow WebView loads no page, so the title is delivered through the chrome client by
        // hand; the new-comment screen shows it as its title.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "运动会");
        a.findViewById(R.id.simple_web_tv_function_to_et).performClick();
        NewCommentActivity c = Robolectric.buildActivity(NewCommentActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("运动会", ((TextView) c.findViewById(R.id.new_comment_tv_title)).getText().toString());
        String text = "加油 " + System.nanoTime();
        ((EditText) c.findViewById(R.id.new_comment_et_content)).setText(text);
        c.findViewById(R.id.new_comment_btn_send).performClick();
        // The new-comment screen finishes once the send succeeds, and only then is the list
        // opened.
        Stand.await(c::isFinishing);
        a.findViewById(R.id.simple_web_rl_function_evaluate).performClick();
        NewsEvaluateActivity list = Robolectric.buildActivity(NewsEvaluateActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView rv = list.findViewById(R.id.news_evaluate_recycler_view);
        Stand.await(() -> rv.getChildCount() > 0);
        assertEquals(text, ((TextView) rv.getChildAt(0).findViewById(R.id.item_news_evaluate_tv_content)).getText().toString());
    }

    @Test
    public void shareDialogChannels() throws Exception {
        SimpleWebViewActivity a = open("104");
        toBar(a);
        // Each channel is tapped through a freshly opened share dialog, and each tap must close
        // it.
        for (int id : new int[]{R.id.share_dialog_wechat_friends, R.id.share_dialog_wechat_friends_circle, R.id.share_dialog_qq,
                R.id.share_dialog_qzone, R.id.share_dialog_sms}) {
            a.findViewById(R.id.simple_web_rl_function_share).performClick();
            ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
        // The first activity started across the loop is expected to be the SMS compose intent to
        // "smsto:".
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        JSONObject it = news("104");
        String name = it.getString("name");
        // The SMS body begins with the name twice and then the content, each separated by a
        // newline.
        assertTrue(sms.getStringExtra("sms_body").startsWith(name + "\n" + name + "\n" + it.getString("content")));
    }

    @Test
    public void imageFullScreenAndSave() throws Exception {
        SimpleWebViewActivity a = open("105");
        WebView web = a.findViewById(R.id.simple_web_view_webview);
        String img = news("105").getString("imgPath");
        // the loaded page gets the image hook
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("window.imagelistner.openImage(this.src)"));
        ((SimpleWebViewActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(img);
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Picasso hands its results to the main thread in batches 200 ms later (looper clock)
        Stand.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The loading overlay is gone once the image has been shown.
            return photo.findViewById(R.id.photo_view_rl_loding).getVisibility() == View.GONE; });

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A long press on an image hit result opens the save dialog, and the listener returns true
        // to consume the press.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        TextView save = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_save_photo_tv_save);
        assertEquals("保存图片", save.getText().toString());
        save.performClick();
        Stand.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存至 "));
        // The prefix "图片已保存至 " is 7 characters, so substring(7) leaves the saved file's path,
        // which must be non-empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(7)).length() > 0);
    }

    @Test
    public void weChatResponseHandled() {
        WXEntryActivity wx = Robolectric.setupActivity(WXEntryActivity.class);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = "1700000000000";
        wx.onResp(resp);
        // ERR_OK produces the success toast, and the callback screen finishes.
        assertEquals("微信分享--成功", ShadowToast.getTextOfLatestToast());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void fullScreenImageThatFailsToLoadHidesTheLoadingOverlay() throws Exception {
        SimpleWebViewActivity a = open("105");
        WebView web = a.findViewById(R.id.simple_web_view_webview);
        ((SimpleWebViewActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("imagelistner")).openImage(Stand.server().root() + "static/gone.jpg");
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        Stand.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.findViewById(R.id.photo_view_rl_loding).getVisibility() == View.GONE; });
    }

    @Test
    public void aCommentRowBoundToAUserWithoutAvatarShowsTheDefaultOne() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The holder is built directly on a plain host activity, with no RecyclerView behind it.
        NewsEvaluateHolder holder = new NewsEvaluateHolder(host, null, new LinearLayout(host));
        ImageView icon = holder.itemView.findViewById(R.id.item_news_evaluate_iv_icon);
        NewsEvaluateBean withIcon = new NewsEvaluateBean(), without = new NewsEvaluateBean();
        withIcon.icon = Stand.server().root() + "static/u1.png";
        // Only the icon differs between the two beans, so the second bind checks the avatar alone.
        withIcon.creatOn = without.creatOn = "1700000000000";
        holder.bindData(withIcon);
        Stand.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Waits, advancing the looper, until the downloaded avatar replaces the default
            // launcher icon.
            return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher_round; });
        holder.bindData(without);
        // Rebinding the same holder to a user without an icon must restore the default rather than
        // keep the previous avatar.
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
