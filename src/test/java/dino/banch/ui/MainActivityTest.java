/*
 * Checks MainActivity's tab bar, its push setup from the logged-in account, and the update dialog
 * driven by the version the SchoolServer reports. Each test starts with an empty fragment cache
 * and a fresh login. The server version is reset afterwards so that later tests see no update.
 */
package dino.banch.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.common.util.PreferencesUtils;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.factory.FragmentFactory;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.constant.ConstantUrl;

import java.util.HashSet;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * TABS, ICONS and SELECTED are parallel: index i holds tab i's view id, its normal icon and
     * its selected icon.
     */
    private static final int[] TABS = {R.id.main_tv_icon_t1, R.id.main_tv_icon_t2, R.id.main_tv_icon_t3,
            R.id.main_tv_icon_t4, R.id.main_tv_icon_t5};
    private static final int[] ICONS = {R.mipmap.icon_main_t1, R.mipmap.icon_main_t2, R.mipmap.icon_main_t3,
            R.mipmap.icon_main_t4, R.mipmap.icon_main_t5};
    private static final int[] SELECTED = {R.mipmap.icon_main_t1s, R.mipmap.icon_main_t2s, R.mipmap.icon_main_t3s,
            R.mipmap.icon_main_t4s, R.mipmap.icon_main_t5s};

    @Before
    public void setUp() throws Exception {
        FragmentFactory.fragments.clear();
        Stand.login("20230001", "123456");
    }

    @After
    public void tearDown() {
        Stand.server().setVersion("1.0", "1", "0");
    }

    @Test
    public void tabsSwitchWithTheirIconsAndPushIsSetFromTheAccount() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTab(main, 2);
        // The order visits every tab and ends on the start tab 2 again, so both leaving the start
        // tab and returning to it are checked.
        for (int tab : new int[]{0, 1, 3, 4, 2}) {
            main.findViewById(TABS[tab]).performClick();
            assertTab(main, tab);
        }
        SharedPreferences push = main.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        // The alias and the three tags stored by the push library follow from the account returned
        // by the login in setUp.
        assertEquals("1u20230001", push.getString("alias", null));
        assertEquals(new HashSet<>(Arrays.asList("1", "1x计算机系", "1d301")), push.getStringSet("tags", null));
    }

    /**
     * Checks that tab selected is the pager's current page and that its fragment view sits in the
     * pager and is visible. Only that tab may show its selected icon and blue text, while the
     * other tabs show their normal icon and color.
     */
    private static void assertTab(MainActivity main, int selected) {
        ViewPager pager = main.findViewById(R.id.main_vp_fragment_container);
        assertEquals(selected, pager.getCurrentItem());
        View page = FragmentFactory.createFragment(selected).getView();
        assertSame(pager, page.getParent());
        assertEquals(View.VISIBLE, page.getVisibility());
        for (int i = 0; i < 5; i++) {
            TextView tab = main.findViewById(TABS[i]);
            // getCompoundDrawables returns left, top, right and bottom, so index 1 is the icon
            // above the label.
            assertEquals(i == selected ? SELECTED[i] : ICONS[i], shadowOf(tab.getCompoundDrawables()[1]).getCreatedFromResId());
            int color = i == selected ? R.color.banchuan_blue : R.color.main_icon_des_normal;
            assertEquals(main.getColor(color), tab.getCurrentTextColor());
        }
    }

    /**
     * Waits until any AlertDialog exists, then checks that it is the new-version dialog and that
     * back or an outside tap cannot dismiss it.
     */
    private static AlertDialog awaitUpdateDialog() {
        Stand.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    @Test
    public void newerVersionOffersTheUpdateAndQueuesTheDownload() {
        // With this version the server offers an optional update: the dialog keeps its neutral
        // button and the stored login stays.
        Stand.server().setVersion("1.1", "2", "0");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = awaitUpdateDialog();
        assertEquals("我知道了", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // An optional update leaves the stored login in place.
        assertNotEquals("", SPUtils.get(main, "LoginJSONObject", ""));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets the button's handler queue the download before its id is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The download id is stored under MainActivity.DOWNLOAD_ID in the PreferencesUtils
        // preferences file, and -1 means none was stored.
        long id = main.getSharedPreferences(PreferencesUtils.PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getLong(MainActivity.DOWNLOAD_ID, -1);
        DownloadManager.Request request = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        assertEquals(Uri.parse(ConstantUrl.getInstance().download_apk_url), shadowOf(request).getUri());
        // The download title is the app name, then " v", then the offered version.
        assertEquals(main.getString(R.string.app_name) + " v1.1", shadowOf(request).getTitle().toString());
    }

    @Test
    public void forcedUpdateClearsTheStoredLoginAndOffersToQuit() {
        // A third value of "1" makes the same update forced: there is no neutral button, and the
        // stored login and password are cleared.
        Stand.server().setVersion("1.1", "2", "1");
        SPUtils.put(RuntimeEnvironment.getApplication(), "LOGIN_PWD", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = awaitUpdateDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        // The "?" defaults show that both keys still exist but now hold empty strings, so the next
        // start needs a fresh login.
        assertEquals("", SPUtils.get(main, "LoginJSONObject", "?"));
        assertEquals("", SPUtils.get(main, "LOGIN_PWD", "?"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button finishes the activity.
        assertTrue(main.isFinishing());
    }
}
