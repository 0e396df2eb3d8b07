/*
 * Drives NavigationActivity under Robolectric. It sets each page directly on the ViewPager, taps
 * the next button and reads the started intent from the activity's shadow.
 */
package dino.banch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import dino.banch.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 2: the guide pages through four images; its button leads to login only from the last page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void buttonLeadsToLoginOnlyFromLastPage() {
        NavigationActivity a = Robolectric.setupActivity(NavigationActivity.class);
        ViewPager pager = a.findViewById(R.id.navigation_view_pager);
        LinearLayout dots = a.findViewById(R.id.navigation_ll_vp_indicate);
        View next = a.findViewById(R.id.navigation_bt_next);
        // Four indicator dots, one per page, so the valid pages are 0 to 3.
        assertEquals(4, dots.getChildCount());
        for (int page = 0; page < 3; page++) {
            // The page is set directly instead of by tapping, so each check stands on its own.
            pager.setCurrentItem(page);
            next.performClick();
            // getNextStartedActivity returns and removes the next recorded intent, so null means
            // the tap started nothing.
            assertNull("page " + page, shadowOf(a).getNextStartedActivity());
            assertEquals(View.VISIBLE, dots.getVisibility());
        }
        pager.setCurrentItem(3);
        // The dots hide as soon as the last page is shown, before any tap.
        assertEquals(View.GONE, dots.getVisibility());
        next.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows that the guide called finish after starting login.
        assertTrue(a.isFinishing());
    }
}
