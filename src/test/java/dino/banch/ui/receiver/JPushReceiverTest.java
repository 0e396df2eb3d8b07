/*
 * Sends the push service's notification-opened broadcast to the app and checks which activity the
 * receiver starts for each payload. In the payload, e_model 1 with an inform action opens the
 * notice detail, and e_model 2 opens e_url in a web view with or without a title bar. open idles
 * the main looper so the broadcast is delivered before the started intent is read.
 */
package dino.banch.ui.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.ui.activity.CleverWebViewActivity;
import dino.banch.ui.activity.CleverWebViewNoTitleActivity;
import dino.banch.ui.activity.InformDetailActivity;
import dino.banch.ui.activity.MessagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The user opens a notification: the push service's broadcast to the app with the push's extras. */
    private Intent open(String extras) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extras));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String inform(String createBy) {
        // createBy is spliced in raw, so inform("2") yields the JSON number 2; id 12 is the notice
        // whose detail is then loaded.
        return "{\"e_model\":\"1\",\"e_action\":{\"name\":\"inform\",\"id\":12,\"createBy\":" + createBy
                + ",\"isReply\":0,\"userCount\":5,\"hfbs\":1}}";
    }

    @Test
    public void openedNoticeShowsItsDetail() throws Exception {
        String userId = Stand.login("20230003", "123456").userid;
        Intent intent = open(inform("2"));
        assertEquals(InformDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A receiver has no activity task, so its start must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The default is true, so passing proves the receiver set false for another user's notice.
        assertFalse(intent.getBooleanExtra("isFromYourself", true));
        InformDetailActivity detail = Robolectric.buildActivity(InformDetailActivity.class, intent).setup().get();
        TextView content = detail.findViewById(R.id.inform_detail_tv_content);
        Stand.await(() -> content.getText().length() > 0);
        // The expected content comes from the same detail endpoint for id 12, so no server text is
        // hard-coded.
        String expected = MessagesTest.server("inForm/detail.jhtml", "id", "12").getJSONObject("data").getString("content");
        assertEquals(expected, content.getText().toString());

        // The default is false here, so true can only come from createBy matching the logged-in
        // user's id.
        assertTrue(open(inform(userId)).getBooleanExtra("isFromYourself", false));
    }

    @Test
    public void openedPageOpensWebViewWithOrWithoutTitleBar() {
        String url = Stand.server().root() + "h5/notice.html";
        Intent titled = open("{\"e_model\":\"2\",\"e_url\":\"" + url + "\",\"e_nativeHead\":\"1\"}");
        assertEquals(CleverWebViewActivity.class.getName(), titled.getComponent().getClassName());
        assertEquals(url, titled.getStringExtra("bannerUrl"));
        Intent bare = open("{\"e_model\":\"2\",\"e_url\":\"" + url + "\",\"e_nativeHead\":\"0\"}");
        assertEquals(CleverWebViewNoTitleActivity.class.getName(), bare.getComponent().getClassName());
        assertEquals(url, bare.getStringExtra("bannerUrl"));
        // e_nativeHead 2, neither 1 nor 0, starts nothing, so the next started activity is null.
        assertNull(open("{\"e_model\":\"2\",\"e_url\":\"" + url + "\",\"e_nativeHead\":\"2\"}"));
    }
}
