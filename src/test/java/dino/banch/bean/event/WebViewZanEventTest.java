/*
 * Checks that a like event changes the like state only on the screen whose receiver code it names.
 * The test opens all four screens that list articles. For each screen and each code from 1 to 4,
 * it reads the row's like state from the article intent, posts the event and reads the state
 * again.
 */
package dino.banch.bean.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.factory.FragmentFactory;
import dino.banch.ui.MainActivity;
import dino.banch.ui.activity.MoreHotNewsActivity;

import java.util.function.Supplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewZanEventTest {

    /** The article a row opens, with the like state the row holds now. */
    private static Intent open(Activity a, Supplier<View> row) {
        // Tapping a row starts the article screen with an intent holding contentId and isThumbs;
        // reading that intent from the shadow also removes it from the queue.
        row.get().performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void likeEventReachesOnlyTheScreenNamedAsReceiver() throws Exception {
        Stand.login("20230001", "123456");
        // FragmentFactory caches fragments in a static list; clearing it makes this main activity
        // build its own.
        FragmentFactory.fragments.clear();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ViewGroup edu = main.findViewById(R.id.fragment_t3_ll_school_news_con);
        ViewGroup banner = main.findViewById(R.id.banner_cycle_view_view_pager);
        // Both the education list and the banner fill from server answers on OkHttp threads, so
        // the wait runs the main looper until each has a child.
        Stand.await(() -> edu.getChildCount() > 0 && banner.getChildCount() > 0);
        // These two views are kept as first found, while the first tab's row is looked up again on
        // each use.
        View eduRow = edu.getChildAt(0), bannerPage = banner.getChildAt(0);
        main.findViewById(R.id.fragment_t3_tv_more_news).performClick();
        MoreHotNewsActivity more = Robolectric.buildActivity(MoreHotNewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView moreList = more.findViewById(R.id.more_hot_news_recycler_view);
        Stand.await(() -> moreList.getChildCount() > 0);
        main.findViewById(R.id.main_tv_icon_t1).performClick();
        // The first tab's news row appears only after its data arrives, so the wait checks for its
        // presence.
        Stand.await(() -> main.findViewById(R.id.item_fragment_t1_news_rl_container) != null);

        // Each entry holds the activity to read intents from, a way to reach the row, and the
        // receiver code the screen should answer to: 1 for the first tab, 2 for the banner, 3 for
        // the education list and 4 for more news.
        Object[][] screens = {{main, (Supplier<View>) () -> main.findViewById(R.id.item_fragment_t1_news_rl_container), 1},
                {main, (Supplier<View>) () -> bannerPage, 2}, {main, (Supplier<View>) () -> eduRow, 3},
                {more, (Supplier<View>) () -> moreList.getChildAt(0), 4}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked") Supplier<View> row = (Supplier<View>) screen[1];
            for (int receiver = 1; receiver <= 4; receiver++) {
                // Each screen is checked 4 times, 16 checks in all, and each check reopens the row
                // so the intent reflects the current state.
                Intent before = open((Activity) screen[0], row);
                boolean liked = before.getBooleanExtra("isThumbs", false);
                // as the article posts it: the state before the tap
                EventBus.getDefault().post(new WebViewZanEvent(liked, before.getStringExtra("contentId"), receiver));
                boolean now = open((Activity) screen[0], row).getBooleanExtra("isThumbs", false);
                // The state must flip exactly when the posted code matches the screen's code. For
                // screen 3 starting unliked, codes 1 and 2 leave it unliked and code 3 makes it
                // liked; code 4, now posting liked, leaves it liked.
                assertEquals("screen " + screen[2] + ", receiver " + receiver, receiver == (int) screen[2], now != liked);
            }
        }
    }
}
