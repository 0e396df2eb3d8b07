package dino.banch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import dino.banch.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void firstRunGoesToGuide() {
        SparkleActivity a = Robolectric.setupActivity(SparkleActivity.class);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void mainRuns() throws Exception {
        Stand.login("20230001", "123456");
        MainActivity m = Robolectric.setupActivity(MainActivity.class);
        Stand.await(() -> false == false);
        try { Thread.sleep(2000); } catch (Exception e) {}
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("DIALOG " + ShadowAlertDialog.getLatestAlertDialog());
    }
}
