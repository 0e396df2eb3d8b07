/*
 * Drives the login screen against the local test server. In the first test, the school-list
 * request fills the title with the first school and sets the base URL from it. The "切换" link then
 * starts SchoolListActivity for a result, and the picked row is delivered back to login. In the
 * second test, the school-list URL points at a port with nothing listening, so a "网络错误" dialog
 * offers "重试". Pressing it after Stand.server() is called again loads the first school.
 */
package dino.banch.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import dino.banch.R;
import dino.banch.Stand;
import dino.banch.zcore.constant.ConstantUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the login screen loads the school list, shows the first school and switches through SchoolListActivity. */
@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
    /**
     * Server root for this test, used to build the expected base URL as root + "school-interf/".
     */
    private String root;

    @Before
    public void setUp() {
        root = Stand.server().root();
    }

    @Test
    public void loadsFirstSchoolAndSwitches() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        TextView name = login.findViewById(R.id.fragment_title_tv_name);
        TextView change = login.findViewById(R.id.fragment_title_tv_function);
        // The title is filled only after the school list arrives, so the test waits on the text
        // before checking the URL, the greeting image and the switch label.
        Stand.await(() -> "示例大学".equals(name.getText().toString()));
        // The first school's domain becomes the API base: the server root followed by
        // "school-interf/".
        assertEquals(root + "school-interf/", ConstantUrl.getInstance().baseUrl);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_iv_greet_new).getVisibility());
        assertEquals("切换", change.getText().toString());

        change.performClick();
        // The same request intent both builds the list screen here and keys the result delivered
        // back to login further down.
        ShadowActivity.IntentForResult sent = shadowOf(login).getNextStartedActivityForResult();
        SchoolListActivity list = Robolectric.buildActivity(SchoolListActivity.class, sent.intent).setup().get();
        RecyclerView rv = list.findViewById(R.id.school_list_recycler_view);
        // The seeded list holds two schools, both bound as visible rows.
        assertEquals(2, rv.getChildCount());
        View second = rv.getChildAt(1);
        assertEquals("示例第二学院", ((TextView) second.findViewById(R.id.item_select_school_tv_name)).getText().toString());
        second.performClick();
        // Picking a row sets the result and finishes the list; login reads that result code and
        // intent below.
        assertTrue(list.isFinishing());

        // the pick comes back to login, which shows it and follows its domain
        ConstantUrl.getInstance().baseUrl = "http://127.0.0.1:1/elsewhere/";
        shadowOf(login).receiveResult(sent.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("示例第二学院", name.getText().toString());
        // The greeting image shows for the first school but is gone after a school is picked.
        assertEquals(View.GONE, login.findViewById(R.id.login_iv_greet_new).getVisibility());
        assertEquals(root + "school-interf/", ConstantUrl.getInstance().baseUrl);
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // Port 0 yields a free port, and the socket closes at the end of the try block, so the
        // school-list request has nothing to connect to.
        try (ServerSocket s = new ServerSocket(0)) {
            ConstantUrl.getInstance().baseSchoolUrl = "http://127.0.0.1:" + s.getLocalPort() + "/school/list.jhtml";
        }
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The failure is reported asynchronously, so the dialog is awaited before its title and
        // button are read.
        Stand.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络错误", shadowOf(dialog).getTitle().toString());
        assertEquals("重试", dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).getText().toString());

        // Called again before the retry; pressing "重试" is then expected to load the first school
        // and dismiss the dialog.
        Stand.server();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TextView name = login.findViewById(R.id.fragment_title_tv_name);
        Stand.await(() -> "示例大学".equals(name.getText().toString()));
        assertFalse(dialog.isShowing());
    }
}
