/*
 * Drives the password reset path reached from SettingActivity for t002 with a bound phone. It
 * covers resetting by SMS code, leaving the page while the code request is pending, local input
 * checks, and the routes to binding a phone. It also checks the help page shown to a pwdRank 1
 * user. open logs in and writes the MOBILE_BIND entry that both screens act on. It returns the
 * reset page's controller so a test can drive its lifecycle. type fills the code and both password
 * fields, taps next and drains the main looper so toasts and dialogs exist before the checks.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.standin.SchoolServer;
import dino.banch.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdTest {
    private static final String PHONE = "13800000003"; // t002's bound phone
    /**
     * Kept so a test can read the SMS code the server recorded for a phone.
     */
    private SchoolServer server;

    @Before
    public void setUp() {
        server = Stand.server();
    }

    /** Settings (pwdRank 0 shows the reset entry, not the help) -> reset screen for t002's bound phone. */
    private ActivityController<ResetPwdActivity> open(String from) throws Exception {
        Stand.login("t002", from);
        // The binding is user id, underscore, phone. "3" is t002's userid, as resetBySms's last
        // assertion shows.
        SPUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "MOBILE_BIND", "3_" + PHONE);
        SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(View.VISIBLE, set.findViewById(R.id.setting_tv_reset_pwd).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.setting_tv_reset_pwd_help).getVisibility());
        set.findViewById(R.id.setting_tv_reset_pwd).performClick();
        // setup runs create, start and resume. The controller is returned so
        // leftBeforeTheCodeArrives can take the page down itself.
        return Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(set).getNextStartedActivity()).setup();
    }

    private static void type(ResetPwdActivity r, String code, String pwd, String pwd2) {
        ((EditText) r.findViewById(R.id.reset_pwd_et_code)).setText(code);
        ((EditText) r.findViewById(R.id.reset_pwd_et_psd2)).setText(pwd);
        ((EditText) r.findViewById(R.id.reset_pwd_et_psd3)).setText(pwd2);
        r.findViewById(R.id.tv_next).performClick();
        // Runs posted main-thread work so the toast or dialog the tap leads to is present.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Reset by SMS: login then takes only the new password; the stored login is cleared and login opens. */
    @Test
    public void resetBySms() throws Exception {
        String[][] rounds = {{"teach123", "newpass9"}, {"newpass9", "teach123"}}; // and back, for the seed
        for (String[] pw : rounds) {
            // Each round logs in with the current password pw[0] before opening the page.
            ResetPwdActivity r = open(pw[0]).get();
            assertEquals("已绑定手机号：" + PHONE, ((TextView) r.findViewById(R.id.reset_pwd_tv_phone)).getText().toString());
            r.findViewById(R.id.reset_pwd_tv_send_code).performClick();
            // The countdown view turns visible only after the code request has gone through, so
            // the server has a code to return.
            Stand.await(() -> r.findViewById(R.id.reset_pwd_tv_code_byoyomi).getVisibility() == View.VISIBLE);
            type(r, server.smsCode(PHONE), pw[1], pw[1]);
            Stand.await(r::isFinishing);
            Intent next = shadowOf(r).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            // The default "x" means both keys must exist with empty values. That is, they were
            // cleared, not left as they were.
            assertEquals("", SPUtils.get(r, "LoginJSONObject", "x"));
            assertEquals("", SPUtils.get(r, "LOGIN_PWD", "x"));
            try {
                Stand.login("t002", pw[0]);
                fail("old password still accepted");
            } catch (org.json.JSONException refused) {
                // no data: the server refused the old password
            }
            // The new password is accepted and maps to userid "3".
            assertEquals("3", Stand.login("t002", pw[1]).userid);
        }
    }

    /** The page is left while the code is on its way: the answer still arrives, and nothing counts down. */
    @Test
    public void leftBeforeTheCodeArrives() throws Exception {
        ActivityController<ResetPwdActivity> page = open("teach123");
        page.get().findViewById(R.id.reset_pwd_tv_send_code).performClick();
        // The activity is destroyed right after the tap. The toast still appears, so the answer is
        // handled after the page is gone.
        page.pause().stop().destroy();
        Stand.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Code and password checks; a malformed bound phone leads to binding; no binding of this user asks to bind. */
    @Test
    public void inputChecksAndBindFirst() throws Exception {
        ResetPwdActivity r = open("teach123").get();
        // Each row is code, password, repeat, expected toast. A 5-digit code fails the format
        // check, and a 5-character password fails the length check.
        String[][] cases = {{"", "abcdef", "abcdef", "验证码不能为空"}, {"12345", "abcdef", "abcdef", "验证码格式不正确"},
                {"123456", "", "abcdef", "密码不能为空"}, {"123456", "abc12", "abc12", "密码长度最低6位"}};
        for (String[] c : cases) {
            type(r, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // A mismatch between the two passwords is reported in an alert dialog instead of a toast.
        type(r, "123456", "abcdef", "abcdeg");
        assertEquals("两次密码不一致", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        SPUtils.put(r, "MOBILE_BIND", "3_12345"); // a malformed stored number
        SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
        set.findViewById(R.id.setting_tv_reset_pwd).performClick();
        r = Robolectric.buildActivity(ResetPwdActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        r.findViewById(R.id.reset_pwd_tv_send_code).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The malformed number is caught only when the code is requested, not when the page opens.
        assertEquals("手机号码格式不正确", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent bind = shadowOf(r).getNextStartedActivity();
        assertEquals(ChangePhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The malformed number is passed on as "mobile", and the reset page finishes.
        assertEquals("12345", bind.getStringExtra("mobile"));
        assertTrue(r.isFinishing());

        SPUtils.put(r, "MOBILE_BIND", "2_13900000002"); // another account's binding on this device
        set = Robolectric.setupActivity(SettingActivity.class);
        set.findViewById(R.id.setting_tv_reset_pwd).performClick();
        // With no binding for user 3, the dialog comes from the settings tap itself, before any
        // reset page opens.
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先绑定手机号", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("绑定手机", shadowOf(set).getNextStartedActivity().getStringExtra("title"));
    }

    /** pwdRank 1 (t001) keeps the help entry, which opens the help page. */
    @Test
    public void helpPageByRank() throws Exception {
        Stand.login("t001", "teach123");
        SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
        // For t001, the reset entry is hidden and only the help entry remains.
        assertEquals(View.GONE, set.findViewById(R.id.setting_tv_reset_pwd).getVisibility());
        set.findViewById(R.id.setting_tv_reset_pwd_help).performClick();
        ResetPwdHintActivity hint = Robolectric.buildActivity(ResetPwdHintActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        // The help page shows the reset_pwd_hint string resource.
        assertEquals(hint.getString(R.string.reset_pwd_hint), ((TextView) hint.findViewById(R.id.reset_pwd_hint_tv)).getText().toString());
    }
}
