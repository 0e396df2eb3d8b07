/*
 * Checks the fifth tab and the settings screens for a logged-in user. In the first test,
 * MainActivity shows the account name and icon and opens SettingActivity with the stored phone
 * binding. Logging out there clears the push alias and tags, the saved login JSON and the
 * password, starts LoginActivity and finishes both screens. In the second test, cache clearing is
 * checked against a file of known size. The same test also checks the about screen's name and
 * version and the URL the QR entry's web screen loads.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.account.LonginAccountData;
import dino.banch.ui.MainActivity;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.constant.ConstantUrl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Both tests log in through Stand, so the server is obtained before each one.
        Stand.server();
    }

    /** Tab 5 shows name and icon, opens settings with the binding; log out clears push, login and main. */
    @Test
    public void tabFiveSettingsAndLogout() throws Exception {
        // The returned account supplies the expected username, icon, userid and mobile for the
        // assertions.
        LonginAccountData me = Stand.login("20230001", "123456");
        Context app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "USER_ICON", me.icon);       // as LoginActivity stores them
        // The binding is stored as "<userid>_<mobile>", and the settings screen is expected to
        // show only the mobile part.
        SPUtils.put(app, "MOBILE_BIND", me.userid + "_" + me.mobile);
        SPUtils.put(app, "LOGIN_PWD", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences push = main.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        // Push registration writes alias and tags asynchronously; waiting for both keys makes the
        // later check that logout removes them meaningful.
        Stand.await(() -> push.contains("alias") && push.contains("tags"));
        main.findViewById(R.id.main_tv_icon_t5).performClick();
        // Runs the posted work so the tab-5 fragment's views are bound before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(me.username, ((TextView) main.findViewById(R.id.fragment_t5_tv_name)).getText().toString());
        ImageView icon = main.findViewById(R.id.fragment_t5_iv_icon);
        // Picasso batches its results with a delay: let the clock run while waiting
        Stand.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The loop advances the looper clock 100 ms per check until a BitmapDrawable 16 pixels
            // wide is shown.
            return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 16;
        });

        main.findViewById(R.id.fragment_t5_tv_setting).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // The captured intent builds the settings screen, which reads the MOBILE_BIND value seeded
        // above.
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        assertEquals(me.mobile, ((TextView) set.findViewById(R.id.setting_tv_change_phone_des)).getText().toString());
        assertEquals("更换手机号", ((TextView) set.findViewById(R.id.setting_tv_change_phone)).getText().toString());

        set.findViewById(R.id.setting_tv_exit).performClick();
        // Logout takes effect only through the confirm dialog's positive button; the idle that
        // follows runs the work it posts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(push.contains("alias") || push.contains("tags"));
        // With "x" as the default, a result of "" shows that the keys were written empty rather
        // than removed.
        assertEquals("", SPUtils.get(set, "LoginJSONObject", "x"));
        assertEquals("", SPUtils.get(set, "LOGIN_PWD", "x"));
        assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing() && set.isFinishing());
    }

    /** Clearing the cache drops the size label; about shows name and version; the QR entry loads its page. */
    @Test
    public void clearCacheAboutAndQrPage() throws Exception {
        Stand.login("20230001", "123456");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE); // asked by the web page screen
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "junk"))) {
            // 3072 bytes in the cache dir give a known size: 3072 / 1024 = 3.0, which the label
            // shows as "3.0KB".
            out.write(new byte[3072]);
        }
        SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
        TextView size = set.findViewById(R.id.setting_tv_clear_cache_size);
        assertEquals("3.0KB", size.getText().toString());
        set.findViewById(R.id.setting_tv_clear).performClick();
        // The clear is checked only after 600 ms of looper time, after which the label reads "0K".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("0K", size.getText().toString());

        set.findViewById(R.id.setting_tv_about_us).performClick();
        // The about screen is built from the intent the settings entry started and shows the app
        // name and "版本 1.0".
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("掌上班传", ((TextView) about.findViewById(R.id.about_us_tv_name)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.about_us_tv_version)).getText().toString());

        set.findViewById(R.id.setting_tv_rq_code).performClick();
        Intent qr = shadowOf(set).getNextStartedActivity();
        CleverWebViewNoTitleActivity web = Robolectric.buildActivity(CleverWebViewNoTitleActivity.class, qr).setup().get();
        WebView view = web.findViewById(R.id.clever_web_view_no_title_webview);
        // The web screen loads the configured download_bc_code with "http:" replaced by "https:".
        assertEquals(ConstantUrl.getInstance().download_bc_code.replace("http:", "https:"), shadowOf(view).getLastLoadedUrl());
    }
}
