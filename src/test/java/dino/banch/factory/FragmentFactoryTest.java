/*
 * Checks that fragments cached by FragmentFactory survive the destruction of one MainActivity,
 * then attach to the next one and show server data again. Each main activity is opened the same
 * way and waited on until tab 3's news list has three rows and the apps tab has two entries.
 */
package dino.banch.factory;

import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentFactoryTest {
    @Before
    public void setUp() throws Exception {
        // Clearing the static cache first makes the cached fragments in this test the ones created
        // for its first activity.
        FragmentFactory.fragments.clear();
        Stand.login("20230001", "123456");
    }

    /** Opens main, shows the apps tab and waits until the start tab and the apps tab show the server's data. */
    private static ActivityController<MainActivity> openWithApps() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Showing the apps tab makes its fragment create its view and request its data.
        main.get().findViewById(R.id.main_tv_icon_t2).performClick();
        Stand.await(() -> shown(2, R.id.fragment_t3_ll_school_news_con) == 3 && shown(1, R.id.fragment_t2_ll_container) == 2);
        return main;
    }

    private static int shown(int position, int containerId) {
        // createFragment returns the cached fragment for a position, so this reads the view of the
        // instance in use; position 2 holds the start tab and position 1 the apps tab.
        return ((ViewGroup) FragmentFactory.createFragment(position).getView().findViewById(containerId)).getChildCount();
    }

    @Test
    public void cachedFragmentsReattachToANewMainActivityAndShowTheirDataAgain() {
        ActivityController<MainActivity> first = openWithApps();
        Fragment home = FragmentFactory.createFragment(2);
        Fragment apps = FragmentFactory.createFragment(1);
        assertSame(first.get(), home.getActivity());
        // Destroying the first activity leaves the fragments in the static cache.
        first.pause().stop().destroy(); // e.g. log out, then log in again

        MainActivity second = openWithApps().get();
        // The second activity gets the very same instances back, not new ones.
        assertSame(home, FragmentFactory.createFragment(2));
        assertSame(apps, FragmentFactory.createFragment(1));
        // Their activity is now the second one, and the wait in openWithApps has already shown
        // both filled again.
        assertSame(second, home.getActivity());
        assertSame(second, apps.getActivity());
    }
}
