/*
 * Exercises the notice screens reached from tab 4 of MainActivity: paging the notice list, the
 * detail page with images and replies, replying, the per-class list of users who have not replied,
 * and a reply row holder rebound with new data. Tests log in through Stand.login and then drive
 * the UI. Meanwhile server() asks the same server directly, so assertions compare what is on
 * screen with the server's JSON instead of fixed values. toEnd triggers load-more by scrolling.
 * failNextPage points ConstantUrl at an unreachable address for one page request, then restores
 * it.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.account.LonginAccountData;
import dino.banch.bean.ReplyRecordFormCommentBean;
import dino.banch.ui.MainActivity;
import dino.banch.ui.adapter.rv.holder.ReplyRecordFormCommentHolder;
import dino.banch.zcore.constant.ConstantUrl;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Before
    public void setUp() {
        // Called for its side effect. The returned server is not kept here.
        Stand.server();
    }

    /** The server's answer to a call made as the logged-in user. */
    public static JSONObject server(String route, String... kv) throws Exception {
        // Posts the current account's token and userId, then the kv pairs taken as key, value,
        // key, value, to baseUrl plus route. It parses the body as JSON. An odd-length kv throws
        // at kv[i + 1].
        LonginAccountData me = LonginAccountData.getInstance();
        FormBody.Builder body = new FormBody.Builder().add("token", me.token).add("userId", me.userid);
        // For example ("type", "1", "pageNo", "1") adds type=1 and pageNo=1 after token and
        // userId.
        for (int i = 0; i < kv.length; i += 2) body.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(ConstantUrl.getInstance().baseUrl + route).post(body.build()).build();
        // execute blocks the test thread until the answer arrives, so the expected data is ready
        // before the UI is checked.
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // The intent is consumed here, so each started activity can be taken only once. The class
        // check comes before the activity is built and run through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    public static int count(RecyclerView rv) {
        // -1 for a list with no adapter keeps "not loaded yet" apart from a loaded empty list.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Scrolls to the end of the list (what fires load-more). */
    public static void toEnd(RecyclerView rv) {
        // Moving up one pixel first means the long scroll down causes real movement, even when the
        // list already sits at its end.
        rv.scrollBy(0, -1);
        rv.scrollBy(0, 100000);
    }

    /** Scrolls a list of rows to its end while the server is out of reach: the page fails, its loading row goes. */
    public static void failNextPage(RecyclerView rv, int rows) {
        String base = ConstantUrl.getInstance().baseUrl;
        // Loopback port 1 is expected to refuse the connection, so the page request fails fast.
        ConstantUrl.getInstance().baseUrl = "http://127.0.0.1:1/";
        toEnd(rv);
        // Restoring the URL right away relies on the page request having taken its URL during
        // toEnd.
        ConstantUrl.getInstance().baseUrl = base;
        Stand.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // "请求失败"
        shadowOf(Looper.getMainLooper()).idle();
        // rows is the count before the scroll. Equality shows that the loading row is gone and
        // that no rows were added.
        assertEquals(rows, count(rv));
    }

    /** Tab 4 of main, then one of its notice types. */
    private static InformListActivity openList(int typeView) {
        // Each call builds a fresh MainActivity, so tests that log in again get a screen for the
        // new account.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tv_icon_t4).performClick();
        main.findViewById(typeView).performClick();
        return next(main, InformListActivity.class);
    }

    /** The list row of a notice tapped: its detail, loaded. */
    private static InformDetailActivity openNotice(InformListActivity list, String id) throws Exception {
        RecyclerView rv = list.findViewById(R.id.inform_list_recycler_view);
        // Clicking child i relies on the list showing the server's page 1 in the same order, with
        // the chosen notice among the laid-out children.
        Stand.await(() -> count(rv) > 0);
        // Type 1 is the list behind the school notice entry, the only entry this helper is used
        // with.
        JSONArray rows = server("inForm/list.jhtml", "type", "1", "pageNo", "1", "pageSize", "10").getJSONObject("data").getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("id").equals(id)) rv.getChildAt(i).performClick();
        }
        InformDetailActivity detail = next(list, InformDetailActivity.class);
        TextView content = detail.findViewById(R.id.inform_detail_tv_content);
        // The detail text fills in asynchronously and is empty until the answer is shown.
        Stand.await(() -> content.getText().length() > 0);
        return detail;
    }

    @Test
    public void noticeListPagesAndDetailShowsImagesAndReplies() throws Exception {
        Stand.login("20230003", "123456");
        // pageSize 100 fetches every notice in one call, which gives the expected content of all
        // pages.
        JSONArray all = server("inForm/list.jhtml", "type", "1", "pageNo", "1", "pageSize", "100").getJSONObject("data").getJSONArray("result");
        InformListActivity list = openList(R.id.fragment_t4_tv_school_inform);
        assertEquals("学校通知", ((TextView) list.findViewById(R.id.base_tool_bar_tv_title)).getText().toString());
        RecyclerView rv = list.findViewById(R.id.inform_list_recycler_view);
        // The app shows pages of 10, so the first load stops at 10 rows.
        Stand.await(() -> count(rv) == 10);
        assertEquals(all.getJSONObject(0).getString("content"), text(rv.getChildAt(0), R.id.item_inform_list_tv_des));
        toEnd(rv);
        Stand.await(() -> count(rv) == all.length());
        assertEquals(all.getJSONObject(all.length() - 1).getString("content"), text(rv.getChildAt(all.length() - 1), R.id.item_inform_list_tv_des));
        toEnd(rv); // page 2 had < 10: no further page, no progress row
        assertEquals(all.length(), count(rv));

        // Notice 12 must be on page 1 of type 1 for openNotice to click it.
        InformDetailActivity detail = openNotice(list, "12");
        JSONObject notice = server("inForm/detail.jhtml", "id", "12").getJSONObject("data");
        assertEquals(notice.getString("content"), text(detail.getWindow().getDecorView(), R.id.inform_detail_tv_content));
        JSONArray replies = notice.getJSONArray("replyList");
        RecyclerView records = detail.findViewById(R.id.inform_detail_recycler_view);
        assertEquals(replies.length(), count(records));
        assertEquals(replies.getJSONObject(0).getString("userName"), text(records.getChildAt(0), R.id.item_form_comment_tv_creatBy));
        ViewGroup images = detail.findViewById(R.id.inform_detail_ll_iv_con);
        // imgpath is comma-separated. Each entry is expected to get its own image view in the
        // container.
        assertEquals(notice.getString("imgpath").split(",").length, images.getChildCount());

        images.getChildAt(0).findViewById(R.id.iv_inform_detail_iv).performClick();
        // The title shows position over total: tapping the first of two images gives "1/2".
        assertEquals("1/2", text(next(detail, BigPhotoActivity.class).getWindow().getDecorView(), R.id.big_photo_tv_title));
        images.getChildAt(1).findViewById(R.id.iv_inform_detail_iv).performClick();
        BigPhotoActivity photo = next(detail, BigPhotoActivity.class);
        assertEquals("2/2", text(photo.getWindow().getDecorView(), R.id.big_photo_tv_title));
        // One indicator view per image.
        assertEquals(2, ((ViewGroup) photo.findViewById(R.id.big_photo_ll_vp_indicate)).getChildCount());
    }

    @Test
    public void receiverRepliesAndSenderSeesWhoHasNotByClass() throws Exception {
        Stand.login("20230101", "123456");
        InformDetailActivity detail = openNotice(openList(R.id.fragment_t4_tv_school_inform), "12");
        View box = detail.findViewById(R.id.inform_detail_ll_reply_con);
        // For this user, who has not replied yet, the reply box is shown.
        assertEquals(View.VISIBLE, box.getVisibility());
        RecyclerView records = detail.findViewById(R.id.inform_detail_recycler_view);
        int before = count(records);
        detail.findViewById(R.id.inform_detail_btn_reply).performClick();
        // An empty reply is refused with a toast before any request is sent.
        assertEquals("回复内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) detail.findViewById(R.id.inform_detail_et_reply)).setText("收到，会按时参加");
        detail.findViewById(R.id.inform_detail_btn_reply).performClick();
        Stand.await(() -> count(records) == before + 1);
        // The new reply is expected at the top of the records, in row 0.
        assertEquals("收到，会按时参加", text(records.getChildAt(0), R.id.item_form_comment_tv_content));
        assertEquals(View.GONE, box.getVisibility());

        Stand.login("t001", "teach123");
        detail = openNotice(openList(R.id.fragment_t4_tv_school_inform), "12");
        // The count is read from the server after the reply above, so it already excludes
        // 20230101.
        int waiting = server("inForm/detail.jhtml", "id", "12").getJSONObject("data").getInt("notReplyCount");
        TextView notReplied = detail.findViewById(R.id.inform_detail_tv_not_reply);
        assertEquals("未回复 " + waiting + " 人", notReplied.getText().toString());
        notReplied.performClick();
        NotResponseActivity list = next(detail, NotResponseActivity.class);
        assertEquals("未回复名单(" + waiting + ")", text(list.getWindow().getDecorView(), R.id.base_tool_bar_tv_title));
        StringBuilder expected = new StringBuilder();
        JSONArray groups = server("inForm/queryWhfjl.jhtml", "informId", "12", "pageNo", "1", "pageSize", "10").getJSONObject("data").getJSONArray("result");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray users = groups.getJSONObject(i).getJSONArray("userList");
            // Each class adds a header "bjmc (n人)" and then one "userName(userCode)" entry per
            // user, each ended by "|". This mirrors the order of rows on screen.
            expected.append(groups.getJSONObject(i).getString("bjmc")).append(" (").append(users.length()).append("人)|");
            for (int j = 0; j < users.length(); j++) {
                expected.append(users.getJSONObject(j).getString("userName")).append("(").append(users.getJSONObject(j).getString("userCode")).append(")|");
            }
        }
        RecyclerView rv = list.findViewById(R.id.not_response_recycler_view);
        Stand.await(() -> count(rv) > 0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Header rows and user rows use different layouts, so the row's text view is chosen by
            // which id the row contains.
            shown.append(text(row, row.findViewById(R.id.item_not_response_tv_des) != null ? R.id.item_not_response_tv_des : R.id.item_not_response_title_tv_ittle)).append("|");
        }
        assertEquals(expected.toString(), shown.toString());
        assertFalse(shown.toString().contains("(20230101)")); // the one who replied
    }

    @Test
    public void loadMoreEndsOnShortPageAndEmptyTypeShowsEmptyState() throws Exception {
        // Notice 17: the first page of its not-replied list fills 10 rows, so page 2 is asked; it has < 10 groups: the end
        Stand.login("t001", "teach123");
        InformDetailActivity detail = openNotice(openList(R.id.fragment_t4_tv_school_inform), "17");
        detail.findViewById(R.id.inform_detail_tv_not_reply).performClick();
        RecyclerView rv = next(detail, NotResponseActivity.class).findViewById(R.id.not_response_recycler_view);
        // Reading the count only after at least 10 rows avoids catching a partly filled first
        // page.
        Stand.await(() -> count(rv) >= 10);
        int rows = count(rv);
        toEnd(rv);
        // Checked right after the scroll, before page 2 arrives: the list holds one extra progress
        // row.
        assertEquals(rows + 1, count(rv)); // progress row while page 2 loads
        Stand.await(() -> count(rv) == rows);
        toEnd(rv);
        // After a short page, another scroll sends no request, so no progress row appears.
        assertEquals(rows, count(rv));

        Stand.login("t002", "teach123");
        // t002's class notice list is expected to come back empty. The empty view shows and the
        // list hides.
        InformListActivity empty = openList(R.id.fragment_t4_tv_class_inform);
        Stand.await(() -> empty.findViewById(R.id.inform_list_tv_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.inform_list_recycler_view).getVisibility());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedAgainOnTheNextScroll() throws Exception {
        Stand.login("20230003", "123456");
        int all = server("inForm/list.jhtml", "type", "1", "pageNo", "1", "pageSize", "100").getJSONObject("data").getJSONArray("result").length();
        RecyclerView notices = openList(R.id.fragment_t4_tv_school_inform).findViewById(R.id.inform_list_recycler_view);
        Stand.await(() -> count(notices) == 10);
        // Page 2 fails while the list keeps its 10 rows.
        failNextPage(notices, 10);
        // The next scroll asks for page 2 again, and all rows arrive.
        toEnd(notices);
        Stand.await(() -> count(notices) == all);

        Stand.login("t001", "teach123");
        InformDetailActivity detail = openNotice(openList(R.id.fragment_t4_tv_school_inform), "17");
        detail.findViewById(R.id.inform_detail_tv_not_reply).performClick();
        RecyclerView rv = next(detail, NotResponseActivity.class).findViewById(R.id.not_response_recycler_view);
        Stand.await(() -> count(rv) >= 10);
        int rows = count(rv);
        failNextPage(rv, rows);
        toEnd(rv);
        // The progress row comes back, so the failed page was not counted as loaded.
        assertEquals(rows + 1, count(rv)); // page 2 asked again
        Stand.await(() -> count(rv) == rows);
    }

    @Test
    public void aReplyRowBoundToAnotherReplyDropsTheEarlierAvatarAndImages() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The holder is built directly with a bare LinearLayout as parent and null as its second
        // argument, outside any adapter.
        ReplyRecordFormCommentHolder holder = new ReplyRecordFormCommentHolder(host, null, new LinearLayout(host));
        String root = Stand.server().root();
        holder.bindData(reply(root + "static/u1.png", root + "static/r1.png," + root + "static/r2.png"));
        ImageView icon = holder.itemView.findViewById(R.id.item_form_comment_iv_icon);
        // Each poll advances the main looper 200 ms, so posted image-loading work runs until the
        // avatar stops being the launcher placeholder.
        Stand.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.ic_launcher_round; });
        // Rebinding with an empty icon and imgpath must clear both image views and reset the
        // avatar to the placeholder.
        holder.bindData(reply("", ""));
        assertEquals(0, ((ViewGroup) holder.itemView.findViewById(R.id.item_form_comment_ll_iv_con)).getChildCount());
        assertEquals(R.mipmap.ic_launcher_round, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    private static ReplyRecordFormCommentBean reply(String icon, String imgpath) {
        // Only icon, imgpath and createOn are set. Every other field keeps its default.
        ReplyRecordFormCommentBean r = new ReplyRecordFormCommentBean();
        r.icon = icon;
        r.imgpath = imgpath;
        r.createOn = "1700000000000";
        return r;
    }
}
