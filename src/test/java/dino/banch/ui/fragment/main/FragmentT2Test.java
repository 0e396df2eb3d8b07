/*
 * Checks the app tab. Server-defined service groups appear as titled sections whose rows hold four
 * slots, with unused slots left blank. A tap on a slot's title or icon opens a web module with the
 * title, URL and needParam extras. nativehead "1" opens CleverWebViewActivity, and "0" opens
 * CleverWebViewNoTitleActivity with an empty title. The second test checks that the groups are
 * built again when tab 2 is revisited after tabs 4 and 5.
 */
package dino.banch.ui.fragment.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.factory.FragmentFactory;
import dino.banch.ui.MainActivity;
import dino.banch.ui.activity.CleverWebViewActivity;
import dino.banch.ui.activity.CleverWebViewNoTitleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentT2Test {
    @Before
    public void setUp() throws Exception {
        // Clearing the static fragment list makes createFragment(1) return the fragment this
        // test's MainActivity creates.
        FragmentFactory.fragments.clear();
        Stand.login("20230001", "123456");
    }

    @Test
    public void appGroupsListedAndATapOpensTheWebModuleWithOrWithoutTitleBar() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tv_icon_t2).performClick();
        LinearLayout groups = FragmentFactory.createFragment(1).getView().findViewById(R.id.fragment_t2_ll_container);
        // The server defines two groups, so the container ends with two sections.
        Stand.await(() -> groups.getChildCount() == 2);
        assertEquals("教务服务", text(groups.getChildAt(0), R.id.fragment_t2_ll_item_tv_title));
        assertEquals("生活服务", text(groups.getChildAt(1), R.id.fragment_t2_ll_item_tv_title));
        // the first group's one row: 成绩查询 (nativehead "1"), 考试安排 ("0"), 我的课表 ("1"), an empty slot
        View row = ((ViewGroup) groups.getChildAt(0).findViewById(R.id.fragment_t2_ll_item_ll_con)).getChildAt(0);
        assertEquals("成绩查询", text(row, R.id.ll_school_item_one_line_tv_t1));
        assertEquals("考试安排", text(row, R.id.ll_school_item_one_line_tv_t2));
        assertEquals("我的课表", text(row, R.id.ll_school_item_one_line_tv_t3));
        // The fourth slot has no entry and shows empty text.
        assertEquals("", text(row, R.id.ll_school_item_one_line_tv_t4));

        // Tapping the slot's title opens the titled web module with the entry's name, URL and
        // needParam "1".
        row.findViewById(R.id.ll_school_item_one_line_tv_t1).performClick();
        Intent titled = shadowOf(main).getNextStartedActivity();
        assertEquals(CleverWebViewActivity.class.getName(), titled.getComponent().getClassName());
        assertEquals("成绩查询", titled.getStringExtra("bannerTitle"));
        assertEquals(Stand.server().root() + "h5/score.html", titled.getStringExtra("bannerUrl"));
        assertEquals("1", titled.getStringExtra("needParam"));

        // The icon of the second slot is also tappable; nativehead "0" opens the screen without a
        // title bar and passes an empty title.
        row.findViewById(R.id.ll_school_item_one_line_iv_t2).performClick();
        Intent untitled = shadowOf(main).getNextStartedActivity();
        assertEquals(CleverWebViewNoTitleActivity.class.getName(), untitled.getComponent().getClassName());
        assertEquals("", untitled.getStringExtra("bannerTitle"));
        assertEquals(Stand.server().root() + "h5/exam.html", untitled.getStringExtra("bannerUrl"));
    }

    @Test
    public void entriesShownAgainWhenTheTabIsVisitedAfterTabs4And5() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.main_tv_icon_t2).performClick();
        // The first load is awaited before leaving, so the revisit checks a rebuild rather than an
        // initial load.
        Stand.await(() -> ((ViewGroup) FragmentFactory.createFragment(1).getView().findViewById(R.id.fragment_t2_ll_container)).getChildCount() == 2);
        main.findViewById(R.id.main_tv_icon_t4).performClick();
        main.findViewById(R.id.main_tv_icon_t5).performClick();
        main.findViewById(R.id.main_tv_icon_t2).performClick();
        // The view is fetched again because visiting tabs 4 and 5 rebuilds tab 2's view. It must
        // again hold exactly two sections, neither empty nor doubled.
        LinearLayout groups = FragmentFactory.createFragment(1).getView().findViewById(R.id.fragment_t2_ll_container);
        Stand.await(() -> groups.getChildCount() == 2);
        assertEquals("生活服务", text(groups.getChildAt(1), R.id.fragment_t2_ll_item_tv_title));
    }

    /**
     * Reads the text of the TextView with the given id under parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
