/*
 * Runs SparkleActivity under Robolectric against the SchoolServer that Stand starts. FIRST_START,
 * IS_TEST_URL and a stored login are set in preferences before each launch, and the activity's
 * destination is read from its shadow's next started intent. Robolectric gives each test empty
 * SharedPreferences, so a test that stores nothing sees a first run.
 */
package dino.banch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Duration;

import dino.banch.account.LonginAccountData;
import dino.banch.ui.MainActivity;
import dino.banch.ui.activity.LoginActivity;
import dino.banch.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Job 1: the launcher routes a first run to the guide, later runs through the countdown to login or main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * This is the application context that SPUtils reads and writes, and the activities under test
     * use the same preferences file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Points every ConstantUrl address at the server before any activity starts, so network
        // calls made during launch reach it.
        Stand.server();
    }

    @Test
    public void firstRunGoesToGuide() {
        SparkleActivity a = Robolectric.setupActivity(SparkleActivity.class);
        assertEquals(NavigationActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The launcher records the first run, so the next launch takes the countdown path; get
        // returns a Boolean because the default is false.
        assertEquals(true, SPUtils.get(app, "FIRST_START", false));
    }

    @Test
    public void laterRunCountsDownToLogin() {
        SPUtils.put(app, "FIRST_START", true);
        SparkleActivity a = Robolectric.setupActivity(SparkleActivity.class);
        TextView count = a.findViewById(R.id.sparkle_tv_count_down);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The countdown text is the remaining seconds, two spaces and the skip label, starting at
        // 3.
        assertEquals("3  跳过", count.getText().toString());
        // idleFor advances the main looper's clock and runs the delayed messages due in that span.
        // By 980 ms one tick has run; by 2980 ms in all the countdown has ended and login has
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(980));
        assertEquals("2  跳过", count.getText().toString());
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());

        // a tap on the countdown skips it
        SparkleActivity b = Robolectric.setupActivity(SparkleActivity.class);
        // A fresh launch whose countdown is tapped at once starts login without waiting for the
        // clock.
        b.findViewById(R.id.sparkle_tv_count_down).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storedLoginGoesToMainAgainstServer() throws Exception {
        // Logging in first leaves a valid login record, base URL and base org in preferences; the
        // token is kept so the log can be searched for it later.
        String token = Stand.login("20230001", "123456").token;
        // Clearing the in-memory account means the userid checked below can only come from the
        // stored record.
        LonginAccountData.getInstance().userid = null;
        LonginAccountData.getInstance().token = null;
        SPUtils.put(app, "FIRST_START", true);
        // 1 equals ConstantUrl.isTest, so the stored server setting counts as unchanged.
        SPUtils.put(app, "IS_TEST_URL", 1);
        SparkleActivity a = Robolectric.setupActivity(SparkleActivity.class);
        a.findViewById(R.id.sparkle_tv_count_down).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // "42" is the user id the server returns for this account, read back from the stored
        // record.
        assertEquals("42", LonginAccountData.getInstance().userid);
        // the stored login record (with its token) stays out of the log
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // ShadowLog collects every Log call made during the test, so this checks all of them
            // and not only the launcher's.
            assertFalse(item.msg, item.msg.contains(token));
        }

        // main runs with the stored login's token: the server answers tab 3's education news, newest first
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LinearLayout news = main.findViewById(R.id.fragment_t3_ll_school_news_con);
        // The news list fills in from an OkHttp response, so the wait runs the main looper until
        // the first row appears.
        Stand.await(() -> news.getChildCount() > 0);
        // The first row carries the newest article's title.
        assertEquals("终身学习体系建设", ((TextView) news.getChildAt(0).findViewById(R.id.item_ll_news_t3_tv_content_des)).getText().toString());
    }

    @Test
    public void brokenStoredLoginGoesToLogin() {
        SPUtils.put(app, "FIRST_START", true);
        // A truncated JSON record cannot be parsed, and the launcher treats it like no login.
        SPUtils.put(app, "LoginJSONObject", "{\"userId\":");
        SparkleActivity a = Robolectric.setupActivity(SparkleActivity.class);
        a.findViewById(R.id.sparkle_tv_count_down).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void changedServerSettingForcesLogin() throws Exception {
        Stand.login("20230001", "123456");
        SPUtils.put(app, "FIRST_START", true);
        // 2 differs from ConstantUrl.isTest (1), which counts as a changed server setting even
        // with a valid stored login.
        SPUtils.put(app, "IS_TEST_URL", 2);
        SparkleActivity a = Robolectric.setupActivity(SparkleActivity.class);
        a.findViewById(R.id.sparkle_tv_count_down).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The default "x" shows that the key is still present but now holds an empty string,
        // rather than being removed.
        assertEquals("", SPUtils.get(app, "LoginJSONObject", "x"));
        // The stored setting is set back to the current isTest value, so the next launch would not
        // force login again.
        assertEquals(1, SPUtils.get(app, "IS_TEST_URL", 0));
    }
}
