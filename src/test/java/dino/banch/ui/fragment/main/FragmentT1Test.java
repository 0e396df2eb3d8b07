/*
 * Checks paging in the news tab. The first page shows five groups, and scrolling to the top shows
 * a loading row "…" and then prepends the next-older page of five. A page of fewer than five
 * groups ends further loading. Other tests cover leaving and returning to the tab, a like posted
 * while a page is loading, and a failed page request retried on the next scroll. The last test
 * covers a row holder rebound to a different group. setUp leaves main and list pointing at the
 * first page, and titles() reads each visible row's first headline.
 */
package dino.banch.ui.fragment.main;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.bean.NewsBean;
import dino.banch.bean.NewsListBean;
import dino.banch.bean.event.WebViewZanEvent;
import dino.banch.factory.FragmentFactory;
import dino.banch.ui.MainActivity;
import dino.banch.ui.adapter.rv.holder.FragmentT1NewsHolder;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentT1Test {
    /** First titles of the seed's news groups 8-12 and 3-7 (page 1 and 2, newest groups first), oldest shown first. */
    private static final List<String> PAGE1 = asList("校园读书月活动启动", "奖学金评定结果公示", "校友返校座谈会", "篮球联赛小组赛战报", "校园绿化志愿活动");
    /**
     * The second page sits above PAGE1 once prepended, so both lists together give the ten-row
     * order.
     */
    private static final List<String> PAGE2 = asList("计算机系举办编程大赛", "校园歌手大赛决赛落幕", "英语四六级报名通知", "校园网络升级完成", "樱花季摄影作品征集");
    private MainActivity main;
    /**
     * Re-read whenever the tab's view is rebuilt, since the old RecyclerView is then detached.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The fragment list is static; clearing it makes createFragment(0) return the fragment
        // this activity creates.
        FragmentFactory.fragments.clear();
        Stand.login("20230001", "123456");
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tv_icon_t1).performClick();
        list = FragmentFactory.createFragment(0).getView().findViewById(R.id.fragment_t1_recycler_view);
        // The first page holds five groups.
        Stand.await(() -> list.getChildCount() == 5);
    }

    /** The first title of each group shown, "…" for the loading row. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_fragment_t1_news_tv_iv_des);
            // The loading row has no title view, so it is recorded as "…".
            titles.add(title == null ? "…" : title.getText().toString());
        }
        return titles;
    }

    private void scrollToTopAndAwait(int groups) {
        // Scrolling up 100000 pixels reaches the top whatever the row heights, and the loading row
        // appears first before any data arrives.
        list.scrollBy(0, -100000);
        assertEquals("…", titles().get(0));
        // The loading row is removed when the page arrives, so the count then equals the number of
        // groups: 10 after page 2, 12 after page 3.
        Stand.await(() -> list.getChildCount() == groups);
    }

    @Test
    public void groupsListedAndTheOlderPagePrependedOnScrollToTop() {
        assertEquals(PAGE1, titles());
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // Position 4 is the last visible row: all five groups fit, with none below.
        assertEquals(4, layout.findLastVisibleItemPosition());
        TextView time = list.getChildAt(4).findViewById(R.id.item_fragment_t1_news_tv_time);
        // createTime is shown as month-day and hour:minute; for example, "20240302093000" becomes
        // "03-02 09:30".
        assertEquals("03-12 09:30", time.getText().toString());

        scrollToTopAndAwait(10);
        List<String> both = new ArrayList<>(PAGE2);
        both.addAll(PAGE1);
        assertEquals(both, titles());
    }

    @Test
    public void afterLeavingAndComingBackTheFirstScrollToTopBringsPage2() {
        scrollToTopAndAwait(10);
        main.findViewById(R.id.main_tv_icon_t3).performClick();
        main.findViewById(R.id.main_tv_icon_t4).performClick();
        main.findViewById(R.id.main_tv_icon_t1).performClick();
        // Switching to tabs 3 and 4 and back rebuilds tab 1's view, so the list is looked up
        // again. Paging must restart, making the first scroll to top bring page 2 rather than page
        // 3.
        list = FragmentFactory.createFragment(0).getView().findViewById(R.id.fragment_t1_recycler_view);
        Stand.await(() -> list.getChildCount() == 5);
        scrollToTopAndAwait(10);
        assertEquals(PAGE2, titles().subList(0, 5));
    }

    @Test
    public void aLikeWhileTheOlderPageLoadsReachesItsGroup() {
        list.getChildAt(4).findViewById(R.id.item_fragment_t1_news_rl_container).performClick();
        Intent before = shadowOf(main).getNextStartedActivity();
        boolean liked = before.getBooleanExtra("isThumbs", false);
        list.scrollBy(0, -100000); // the loading row stays on top until page 2 arrives
        // The like is posted while page 2 is loading. Once five groups are prepended, the tapped
        // group moves from index 4 to index 9 and must still carry the toggled state.
        EventBus.getDefault().post(new WebViewZanEvent(liked, before.getStringExtra("contentId"), 1));
        Stand.await(() -> list.getChildCount() == 10);
        list.getChildAt(9).findViewById(R.id.item_fragment_t1_news_rl_container).performClick();
        assertEquals(!liked, shadowOf(main).getNextStartedActivity().getBooleanExtra("isThumbs", liked));
    }

    @Test
    public void anOlderPageThatFailedIsAskedAgainOnTheNextScrollToTop() {
        String base = ConstantUrl.getInstance().baseUrl;
        // Only the request started by this scroll sees the unreachable address; the real base is
        // restored right after.
        ConstantUrl.getInstance().baseUrl = "http://127.0.0.1:1/";
        list.scrollBy(0, -100000);
        ConstantUrl.getInstance().baseUrl = base;
        Stand.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().dismiss(); // "请求失败"
        // The failed load removes the loading row, leaving the first page's five groups.
        Stand.await(() -> list.getChildCount() == 5);
        assertEquals(PAGE1, titles());
        // Scrolling away lets the next scroll to top fire again, which must ask for page 2 and not
        // skip to page 3.
        list.scrollBy(0, 100000);
        scrollToTopAndAwait(10);
        assertEquals(PAGE2, titles().subList(0, 5));
    }

    @Test
    public void loadMoreEndsAfterAPageOfFewerThanFiveGroups() {
        scrollToTopAndAwait(10);
        // The third page brings only two groups, giving 12 rows; being fewer than five, it ends
        // loading.
        scrollToTopAndAwait(12);
        assertEquals(asList("新学期开学典礼隆重举行", "校园春季运动会报名开始"), titles().subList(0, 2));

        list.scrollBy(0, -100000);
        // After the short page, a scroll to top adds no loading row and fetches nothing.
        assertEquals(12, list.getChildCount());
        assertEquals("新学期开学典礼隆重举行", titles().get(0));
    }

    @Test
    public void aNewsRowBoundToAnotherGroupShowsOnlyThatGroup() {
        FragmentT1NewsHolder row = new FragmentT1NewsHolder(main, null, list);
        row.bindData(group("20240301080000", "甲", "乙", "丙"));
        // A holder first bound to three items is rebound to two.
        row.bindData(group("20240302093000", "丁", "戊"));
        ViewGroup rows = row.itemView.findViewById(R.id.item_fragment_t1_news_ll_content_container);
        // The first item of a group is shown as the headline, so the two-item group leaves one
        // content row, "戊"; rows from the earlier bind must not remain.
        assertEquals(1, rows.getChildCount());
        assertEquals("戊", ((TextView) rows.getChildAt(0).findViewById(R.id.item_fragment_t1_news_tv_content_des)).getText().toString());
        assertEquals("03-02 09:30", ((TextView) row.itemView.findViewById(R.id.item_fragment_t1_news_tv_time)).getText().toString());
    }

    /**
     * Builds a group with the given createTime and one item per name, each carrying only its name.
     */
    private static NewsBean group(String createTime, String... names) {
        NewsBean group = new NewsBean();
        group.createTime = createTime;
        group.contentList = new ArrayList<>();
        for (String name : names) {
            NewsListBean news = new NewsListBean();
            news.name = name;
            group.contentList.add(news);
        }
        return group;
    }
}
