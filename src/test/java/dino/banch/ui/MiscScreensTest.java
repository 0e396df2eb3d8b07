/*
 * Robolectric checks of a few screens and one database helper. The register and scan activities
 * are each built from an explicit intent and searched for a piece of visible text. A sign-in
 * dialog is then opened over the scan screen and closed with its clear button. The order helper's
 * database is opened to confirm its table exists and returns a row it was given.
 */
package dino.banch.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import dino.banch.R;
import dino.banch.db.OrderDBHelper;
import dino.banch.ui.activity.RegisterActivity;
import dino.banch.ui.activity.RichScanActivity;
import dino.banch.ui.view.SignInDialog;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {

    /**
     * findViewsWithText walks the whole window from the decor view and collects every view whose
     * text contains the given string, so any match anywhere on screen returns true.
     */
    private static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Register and scan screens open from an intent; the sign-in dialog shows over a screen and its close button closes it. */
    @Test
    public void screensAndSignInDialog() {
        Context app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the layout is inflated before it is searched.
        Activity register = Robolectric.buildActivity(RegisterActivity.class, new Intent(app, RegisterActivity.class)).setup().get();
        assertTrue(shows(register, "暂未开放注册"));
        Activity scan = Robolectric.buildActivity(RichScanActivity.class, new Intent(app, RichScanActivity.class)).setup().get();
        assertTrue(shows(scan, "扫一扫"));

        SignInDialog dialog = new SignInDialog();
        // The dialog is shown over the scan activity built above, which is already resumed.
        dialog.instanceDialog(scan);
        assertTrue(dialog.alertDialog.isShowing());
        assertNotNull(dialog.alertDialog.getWindow().findViewById(R.id.dialog_sign_in_tv_gold_num));
        // The clear button alone must dismiss the dialog; the next assertion checks this.
        dialog.alertDialog.getWindow().findViewById(R.id.dialog_sign_in_iv_clear).performClick();
        assertFalse(dialog.alertDialog.isShowing());
    }

    /** The order database gets its Orders table, which takes and returns a row. */
    @Test
    public void ordersTable() {
        // Opening the database writable runs the helper's creation step on first use, so the table
        // query checks what that step made.
        SQLiteDatabase db = new OrderDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // sqlite_master lists schema objects; filtering by type and by the helper's table name
        // gives a count of 1 only if that table exists.
        Cursor t = db.rawQuery("select name from sqlite_master where type = 'table' and name = ?", new String[]{OrderDBHelper.TABLE_NAME});
        assertEquals(1, t.getCount());
        ContentValues row = new ContentValues();
        row.put("CustomName", "张三");
        row.put("OrderPrice", 12);
        row.put("Country", "China");
        // insert returns the new rowid, and the query looks the row up by Id with that value, so
        // the test expects Id to equal the rowid.
        long id = db.insert(OrderDBHelper.TABLE_NAME, null, row);
        Cursor c = db.rawQuery("select CustomName, OrderPrice, Country from Orders where Id = ?", new String[]{String.valueOf(id)});
        assertTrue(c.moveToFirst());
        // Joining the three columns with "|" compares them in one assertion, with OrderPrice read
        // back as the integer 12.
        assertEquals("张三|12|China", c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2));
        db.close();
    }
}
