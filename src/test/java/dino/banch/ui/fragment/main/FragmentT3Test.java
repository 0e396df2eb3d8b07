/*
 * Drives the main screen's third tab and the more-news list under Robolectric against the Stand
 * test server. The tests check what the fetched data becomes on screen and which activity each
 * click starts. open forces the server's day, builds MainActivity and waits until every part of
 * the page has rendered. Only then do group, text and texts work, because they all search page,
 * which open sets. setUp empties FragmentFactory's static fragments and logs in before each test;
 * tearDown clears the forced day.
 */
package dino.banch.ui.fragment.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.bean.MoreHotNewsBean;
import dino.banch.factory.FragmentFactory;
import dino.banch.ui.MainActivity;
import dino.banch.ui.activity.MessagesTest;
import dino.banch.ui.activity.MoreHotNewsActivity;
import dino.banch.ui.activity.SimpleWebViewActivity;
import dino.banch.ui.adapter.rv.holder.MoreHotNewsViewHolder;

import java.time.Duration;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FragmentT3Test {
    private MainActivity main;
    /**
     * Root view of the fragment at index 2 of FragmentFactory, set by open; it stays null until
     * open has run.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        // fragments is a static field of FragmentFactory, so it is emptied before each test logs
        // in.
        FragmentFactory.fragments.clear();
        Stand.login("20230001", "123456");
    }

    @After
    public void tearDown() {
        // Clears the day open forced on the server so it does not carry into the next test.
        Stand.server().today = null;
    }

    /** Opens main (tab 3 is the start tab) with the server's day set, once all four parts have arrived. */
    private void open(LocalDate today) {
        Stand.server().today = today;
        main = Robolectric.setupActivity(MainActivity.class);
        // Index 2 is the third tab, the start tab, whose view exists once setupActivity has run.
        page = FragmentFactory.createFragment(2).getView();
        // Each check stands for one response rendered: three school-news rows, one menu row
        // holding four entries, three banner dots for three head news, and a date for the day's
        // subjects.
        Stand.await(() -> group(R.id.fragment_t3_ll_school_news_con).getChildCount() == 3
                && group(R.id.fragment_t3_ll_home_menu_con).getChildCount() == 1
                && group(R.id.banner_cycle_view_ll).getChildCount() == 3
                && text(page, R.id.fragment_t3_today_subject_tv_date).length() > 0);
        // the notification check runs 300 ms after the menu is shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private ViewGroup group(int id) {
        return page.findViewById(id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of view id in each child of the group, e.g. "[1-2节][3-4节]". */
    private String texts(int groupId, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < group(groupId).getChildCount(); i++) {
            // Brackets keep an empty text visible and show where one child's text ends and the
            // next begins.
            texts.append('[').append(text(group(groupId).getChildAt(i), id)).append(']');
        }
        return texts.toString();
    }

    @Test
    public void academicHomeShowsBannerMenuTodaysSubjectsAndEducationNews() {
        open(LocalDate.of(2024, 3, 11)); // a Monday, week 3 of the term
        // the banner: three head news, each one dot; the first page opens the first head news
        group(R.id.banner_cycle_view_view_pager).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // next start.
        Intent head = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleWebViewActivity.class.getName(), head.getComponent().getClassName());
        assertEquals("401", head.getStringExtra("contentId"));
        // the second head news has no image: its page shows the error art and opens that news
        ViewPager pager = page.findViewById(R.id.banner_cycle_view_view_pager);
        // In the stub pager this makes the next page the only VISIBLE child; a kept neighbour
        // becomes GONE, which the loop below relies on to click just the current page.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getVisibility() == View.VISIBLE) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals("402", shadowOf(main).getNextStartedActivity().getStringExtra("contentId"));
        // the home menu: the first four of five entries
        View menu = group(R.id.fragment_t3_ll_home_menu_con).getChildAt(0);
        assertEquals("成绩考试课表通知", text(menu, R.id.ll_school_item_one_line_tv_t1) + text(menu, R.id.ll_school_item_one_line_tv_t2)
                + text(menu, R.id.ll_school_item_one_line_tv_t3) + text(menu, R.id.ll_school_item_one_line_tv_t4));
        // today's subjects
        assertEquals("3月11日 星期一 第3周", text(page, R.id.fragment_t3_today_subject_tv_date) + " "
                + text(page, R.id.fragment_t3_today_subject_tv_zhouji2) + " " + text(page, R.id.fragment_t3_today_subject_tv_week));
        // Bracketed rows pin both the count and the order: two subjects on that Monday, starting
        // at 1-2 and 3-4.
        assertEquals("[高等数学][大学英语]", texts(R.id.fragment_t3_today_subject_ll_item_container, R.id.today_subject_item_tv_subject_name));
        assertEquals("[1-2节][3-4节]", texts(R.id.fragment_t3_today_subject_ll_item_container, R.id.today_subject_item_tv_begin_time));
        assertEquals(View.GONE, page.findViewById(R.id.fragment_t3_today_subject_ll_empty).getVisibility());
        // the three newest education news, and "更多"
        assertEquals("[终身学习体系建设][校园安全管理新规][乡村教育振兴计划]",
                texts(R.id.fragment_t3_ll_school_news_con, R.id.item_ll_news_t3_tv_content_des));
        page.findViewById(R.id.fragment_t3_tv_more_news).performClick();
        assertEquals(MoreHotNewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // notifications are on: no nudge
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSubjectsTodayShowsTheEmptyState() {
        open(LocalDate.of(2024, 3, 10)); // a Sunday
        assertEquals("星期日", text(page, R.id.fragment_t3_today_subject_tv_zhouji2));
        // The reverse of the Monday case: no rows, and the empty-state view is shown instead of
        // hidden.
        assertEquals(0, group(R.id.fragment_t3_today_subject_ll_item_container).getChildCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_t3_today_subject_ll_empty).getVisibility());
    }

    @Test
    public void notificationsOffBringTheNudgeWhoseButtonOpensTheSettings() {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The NotificationManagerCompat stub reads the framework manager, so disabling
        // notifications on Robolectric's shadow reaches the app before open runs the check.
        shadowOf(notifications).setNotificationsEnabled(false);
        // null, as in tearDown, forces no day; only the nudge matters here.
        open(null);
        AlertDialog nudge = ShadowAlertDialog.getLatestAlertDialog();
        TextView open = nudge.findViewById(R.id.open_notification_tv_next);
        assertEquals("去开启", open.getText().toString());
        open.performClick();
        // The button both dismisses the nudge and starts the settings screen.
        assertFalse(nudge.isShowing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        // Uses the package extra Android defines for app notification settings, set to this app's
        // package.
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void moreHotNewsPagesTheEducationNewsUntilAShortPage() {
        MoreHotNewsActivity more = Robolectric.setupActivity(MoreHotNewsActivity.class);
        RecyclerView list = more.findViewById(R.id.more_hot_news_recycler_view);
        // Ten rows means the first page has arrived; a page holds ten, as the 14 = 10 + 4 split
        // below shows.
        Stand.await(() -> list.getChildCount() == 10);
        assertEquals("终身学习体系建设", text(list.getChildAt(0), R.id.item_more_hot_news_tv_content_des));
        // Scrolling far past the end brings the last row into view, which asks for page 2.
        list.scrollBy(0, 100000);
        Stand.await(() -> list.getChildCount() == 14); // page 2 holds the last 4 of 14
        assertEquals("教育部发布高校招生新政", text(list.getChildAt(13), R.id.item_more_hot_news_tv_content_des));

        // Page 2 held only 4 rows, fewer than 10, so a further scroll to the end adds nothing and
        // the count stays 14.
        list.scrollBy(0, 100000);
        assertEquals(14, list.getChildCount());
    }

    @Test
    public void moreHotNewsAsksAFailedPageAgainAndARowWithoutImageShowsTheDefault() {
        MoreHotNewsActivity more = Robolectric.setupActivity(MoreHotNewsActivity.class);
        RecyclerView list = more.findViewById(R.id.more_hot_news_recycler_view);
        Stand.await(() -> list.getChildCount() == 10);
        // The next page request is made to fail; reaching 14 rows afterwards shows the list asked
        // for that page again.
        MessagesTest.failNextPage(list, 10);
        MessagesTest.toEnd(list);
        Stand.await(() -> list.getChildCount() == 14);

        // A holder built by hand, outside the list's adapter, so rows can be bound directly.
        MoreHotNewsViewHolder row = new MoreHotNewsViewHolder(more, null, list);
        ImageView icon = row.itemView.findViewById(R.id.item_more_hot_news_iv_content_icon);
        MoreHotNewsBean.DataBean.ResultBean news = new MoreHotNewsBean.DataBean.ResultBean();
        news.imgPath = Stand.server().root() + "static/edu201.png";
        row.bindData(news);
        // Each check advances the main looper 200 ms so the image load can post its result; it
        // passes once the drawable is something other than banner_error.
        Stand.await(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() != R.mipmap.banner_error; });
        // A bean with no imgPath must fall back to the banner_error art.
        row.bindData(new MoreHotNewsBean.DataBean.ResultBean());
        assertEquals(R.mipmap.banner_error, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
