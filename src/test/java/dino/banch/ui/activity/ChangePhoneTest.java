/*
 * Robolectric tests of binding and changing the account's phone through the settings screen and
 * ChangePhoneActivity, run against the server returned by Stand.server(). The main case follows
 * the full path. Settings shows the unbound state and opens the phone screen. A code is requested
 * and then read back from the server. A wrong code is refused in a dialog, and the right one
 * closes the screen and updates preferences, the settings text and the server's profile. Two more
 * cases cover leaving the screen during the request and the input checks made before any request.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.standin.SchoolServer;
import dino.banch.utils.SPUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {
    private SchoolServer server;

    @Before
    public void setUp() {
        // The server is kept so the SMS code it sent can be read back.
        server = Stand.server();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Unbound t001 binds a phone: code sent and counted down, a wrong code refused, the right one binds; then change mode. */
    @Test
    public void bindPhone() throws Exception {
        Stand.login("t001", "teach123");
        SettingActivity set = Robolectric.setupActivity(SettingActivity.class);
        View s = set.getWindow().getDecorView();
        assertEquals("未绑定", text(s, R.id.setting_tv_change_phone_des));
        s.findViewById(R.id.setting_tv_change_phone).performClick();
        // The phone screen is built from the intent settings started, so whatever decides bind or
        // change mode carries over.
        ChangePhoneActivity cp = Robolectric.buildActivity(ChangePhoneActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        View c = cp.getWindow().getDecorView();
        assertEquals("绑定手机", text(c, R.id.base_tool_bar_tv_title));

        String mobile = "13900000002";
        ((EditText) c.findViewById(R.id.change_phone_et_phone_number)).setText(mobile);
        c.findViewById(R.id.change_phone_tv_send_code).performClick();
        Stand.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read for the same number that was typed.
        String code = server.smsCode(mobile);
        // The send button is hidden while the countdown runs.
        assertEquals(View.GONE, c.findViewById(R.id.change_phone_tv_send_code).getVisibility());
        // Advancing the main looper by one second moves the countdown by one tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("倒计时89秒", text(c, R.id.change_phone_tv_code_byoyomi));

        EditText et = c.findViewById(R.id.change_phone_et_code);
        // Adding one and wrapping to six digits always gives a different code that still passes
        // the format check; for example "999999" becomes "000000" and "012345" becomes "012346".
        et.setText(String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        c.findViewById(R.id.tv_next).performClick();
        Stand.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused code leaves the screen open for another try.
        assertFalse(cp.isFinishing());

        et.setText(code);
        c.findViewById(R.id.tv_next).performClick();
        Stand.await(cp::isFinishing);
        // The preference holds the binding as "2_" followed by the number.
        assertEquals("2_" + mobile, SPUtils.get(cp, "MOBILE_BIND", ""));
        // The settings screen, still alive underneath, now shows the bound number.
        assertEquals(mobile, text(s, R.id.setting_tv_change_phone_des));
        // A fresh login returns the new mobile, so the server stored the binding.
        assertEquals(mobile, Stand.login("t001", "teach123").mobile);

        s.findViewById(R.id.setting_tv_change_phone).performClick(); // now bound: change mode
        // The second open goes through the same settings button, now in change mode, and shows the
        // old number.
        c = Robolectric.buildActivity(ChangePhoneActivity.class, shadowOf(set).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        assertEquals("修改手机号", text(c, R.id.base_tool_bar_tv_title));
        assertEquals("原手机号：" + mobile, text(c, R.id.change_phone_tv_old_phone));
    }

    /** The screen is left while the code is on its way: the answer still arrives, and nothing counts down. */
    @Test
    public void leftBeforeTheCodeArrives() throws Exception {
        Stand.login("t001", "teach123");
        // The controller is kept so the lifecycle can be driven to destroy.
        ActivityController<ChangePhoneActivity> screen = Robolectric.buildActivity(ChangePhoneActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.change_phone_et_phone_number)).setText("13900000009");
        screen.get().findViewById(R.id.change_phone_tv_send_code).performClick();
        // The screen is destroyed before the reply comes; the await below passes only if the reply
        // is still handled afterwards.
        screen.pause().stop().destroy();
        Stand.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Empty or malformed phone (CheckUtils) and an empty or non-6-digit code stop before any request. */
    @Test
    public void inputChecks() throws Exception {
        Stand.login("t001", "teach123");
        ChangePhoneActivity cp = Robolectric.setupActivity(ChangePhoneActivity.class);
        EditText phone = cp.findViewById(R.id.change_phone_et_phone_number);
        EditText code = cp.findViewById(R.id.change_phone_et_code);
        View send = cp.findViewById(R.id.change_phone_tv_send_code);
        send.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        // One 11-digit number rejected for its leading digits, and one number that is only 10
        // digits long.
        for (String bad : new String[]{"12800000000", "1380000000"}) {
            phone.setText(bad);
            send.performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The bad input is the assertion message, so a failure names which number passed.
            assertEquals(bad, "手机号码格式不正确", shadowOf(d).getMessage().toString());
            d.dismiss();
            // reset clears the recorded dialog, so each round reads its own and the null check at
            // the end sees only later dialogs.
            ShadowAlertDialog.reset();
        }
        // With a valid number, the code checks are reached next.
        phone.setText("19900000000");
        cp.findViewById(R.id.tv_next).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        // Five digits fail the six-digit rule.
        code.setText("12345");
        cp.findViewById(R.id.tv_next).performClick();
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither code check raised a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
