/*
 * Drives LoginActivity under Robolectric against the server from Stand.server(). It checks what a
 * tap on the login button leads to: MainActivity and stored account data on success, toasts or an
 * alert for refused input, and an alert when the connection fails. Before each test, setUp grants
 * READ_PHONE_STATE and waits for the school name, so every test starts from a filled-in login
 * screen. logIn is the shared input path. Assertions read back through SPUtils and the
 * LonginAccountData singleton, which outlive a single test.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.ServerSocket;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.account.LonginAccountData;
import dino.banch.ui.MainActivity;
import dino.banch.utils.SPUtils;
import dino.banch.zcore.constant.ConstantUrl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: logging in on LoginActivity, the answers GetOkHttpCallback routes, and the agreement and greeting pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Base URL of the server, used to build the expected icon and page URLs.
     */
    private String root;
    private LoginActivity login;

    @Before
    public void setUp() {
        root = Stand.server().root();
        // With the permission granted up front, a login tap asks for nothing.
        // deniedPhoneStateStillLogsIn revokes it to take the asking path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        login = Robolectric.setupActivity(LoginActivity.class);
        TextView name = login.findViewById(R.id.fragment_title_tv_name);
        // Waiting until the title shows the school name keeps tests from tapping before the screen
        // has set its title.
        Stand.await(() -> "示例大学".equals(name.getText().toString()));
    }

    /**
     * tick clicks the agreement row once, and the activity keeps that state. Later calls can pass
     * false and still count as agreed, as the third and fourth calls in
     * refusedWithoutAgreementEmptyFieldsOrWrongPassword rely on.
     */
    private void logIn(boolean tick, String user, String pwd) {
        if (tick) {
            login.findViewById(R.id.login_ll_protocol_con).performClick();
        }
        ((EditText) login.findViewById(R.id.login_et_user)).setText(user);
        ((EditText) login.findViewById(R.id.login_et_psd)).setText(pwd);
        login.findViewById(R.id.login_tv_next_login).performClick();
    }

    @Test
    public void successStoresLoginAndOpensMain() throws Exception {
        LonginAccountData d = LonginAccountData.getInstance();
        // Clearing the singleton's fields first makes each later assertion prove that the value
        // came from this login and not from an earlier test in the same process.
        d.pkDept = d.pkOrg = d.bumen = d.icon = d.token = null;
        d.usertype = d.mobileBind = d.pwdRank = -1;
        logIn(true, "20230001", "123456");
        // A one-element array lets the lambda hand back the intent it polled.
        // getNextStartedActivity removes each intent it returns, so it can be read only once.
        Intent[] next = new Intent[1];
        Stand.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(login.isFinishing());

        // the server's answer is stored and mapped into the account (LoginJSONParse)
        JSONObject stored = new JSONObject((String) SPUtils.get(login, "LoginJSONObject", ""));
        assertEquals("42", stored.getString("userId"));
        assertEquals(stored.getString("token"), d.token);
        assertEquals("301", d.pkDept);
        assertEquals("1", d.pkOrg);
        assertEquals("计算机1班", d.bumen);
        assertEquals(root + "static/u42.png", d.icon);
        assertEquals(1, d.usertype);
        assertEquals(1, d.mobileBind);
        assertEquals(0, d.pwdRank);
        // The binding is stored as user id, underscore, phone. For user 42 with phone 13800000001
        // this gives "42_13800000001".
        assertEquals("42_13800000001", SPUtils.get(login, "MOBILE_BIND", ""));
        assertEquals(d.icon, SPUtils.get(login, "USER_ICON", ""));
        // the account is kept for the next login, the password is not
        assertEquals("20230001", SPUtils.get(login, "LOGIN_NAME", ""));
        // The default "x" means the assertion passes only if the key exists and holds an empty
        // string.
        assertEquals("", SPUtils.get(login, "LOGIN_PWD", "x"));
    }

    @Test
    public void deniedPhoneStateStillLogsIn() {
        // Denying overrides setUp's grant, so the login tap requests the permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        logIn(true, "20230001", "123456");
        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        // Drains the intent recorded for the permission screen, so the next intent polled is the
        // one that follows login.
        shadowOf(login).getNextStartedActivity(); // the system's permission screen
        // The denial is delivered by hand with the same request code, and login is expected to
        // carry on.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Intent[] next = new Intent[1];
        Stand.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void refusedWithoutAgreementEmptyFieldsOrWrongPassword() {
        logIn(false, "20230001", "123456");
        assertEquals("需阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
        logIn(true, "", "123456");
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        // The agreement stays ticked from the previous call, so only the empty password is
        // reported.
        logIn(false, "20230001", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        // code 500: the server's msg in an "操作失败" dialog
        logIn(false, "20230001", "wrong");
        // The dialog comes after the server's reply on another thread, so the test polls for its
        // title instead of checking at once.
        Stand.await(() -> "操作失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("用户名或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SPUtils.get(login, "LoginJSONObject", ""));
    }

    @Test
    public void transportFailureShowsRequestFailed() throws Exception {
        // Port 0 picks a free port. Closing the socket at the end of the try block leaves that
        // port unbound, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            // baseUrl is a field on a shared singleton, so every later request in this test goes
            // to the closed port.
            ConstantUrl.getInstance().baseUrl = "http://127.0.0.1:" + s.getLocalPort() + "/school-interf/";
        }
        logIn(true, "20230001", "123456");
        Stand.await(() -> "请求失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNull(shadowOf(login).getNextStartedActivity());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the positive button and draining the main looper leaves the account's IO-error
        // flag false.
        assertFalse(LonginAccountData.getInstance().onGetResponseFailureIoError);

        // a server that takes the request and never answers: after the 5 s read timeout the same
        try (ServerSocket silent = new ServerSocket(0)) {
            ConstantUrl.getInstance().baseUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/school-interf/";
            logIn(false, "20230001", "123456");
            // reduce keeps the last ProgressDialog shown, which is the one for this request.
            Dialog progress = ShadowDialog.getShownDialogs().stream().filter(ProgressDialog.class::isInstance)
                    .reduce((first, last) -> last).get();
            assertTrue(progress.isShowing());
            // The != dialog check makes sure this is a new alert and not the one from the
            // refused-port attempt above.
            Stand.await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                    && "请求失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            assertFalse(progress.isShowing());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void agreementAndGreetingPagesOpen() {
        // The recorded intent is used to build and run CleverWebViewActivity, so its title and
        // loaded URL can be read.
        login.findViewById(R.id.login_tv_protocol).performClick();
        CleverWebViewActivity page = Robolectric.buildActivity(CleverWebViewActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("tit", ((TextView) page.findViewById(R.id.layout_title_no_status_bar_tv_name)).getText().toString());
        assertEquals("https://www.app-service.example/protocol.html",
                shadowOf((WebView) page.findViewById(R.id.clever_web_view_webview)).getLastLoadedUrl());

        login.findViewById(R.id.login_iv_greet_new).performClick();
        Intent greet = shadowOf(login).getNextStartedActivity();
        assertEquals(root + "h5/greeting.html", greet.getStringExtra("bannerUrl"));
        page = Robolectric.buildActivity(CleverWebViewActivity.class, greet).setup().get();
        // The greeting page is expected to hide the title bar.
        assertEquals(View.GONE, page.findViewById(R.id.layout_title_no_status_bar_ll_con).getVisibility());
        // The intent carries the http form of the URL, while the web view is expected to load its
        // https form.
        assertEquals(root.replace("http:", "https:") + "h5/greeting.html",
                shadowOf((WebView) page.findViewById(R.id.clever_web_view_webview)).getLastLoadedUrl());
    }
}
