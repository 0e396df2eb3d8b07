/*
 * Checks SPUtils against Robolectric's preferences: unset keys give back the default passed in,
 * and values put as String, int, boolean and JSONObject read back equal.
 */
package dino.banch.utils;

import static org.junit.Assert.*;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SPUtils stores by type and reads back by the default's type; a JSONObject comes back as its string. */
@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void storesAndReadsByType() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a fresh application, so these keys start unset.
        assertEquals("none", SPUtils.get(c, "LOGIN_NAME", "none"));
        // The expected 0 boxes to Integer, so this passes only if an int default brings back an
        // Integer.
        assertEquals(0, SPUtils.get(c, "IS_TEST_URL", 0));
        assertEquals(false, SPUtils.get(c, "FIRST_START", false));

        SPUtils.put(c, "LOGIN_NAME", "20230001");
        SPUtils.put(c, "IS_TEST_URL", 2);
        SPUtils.put(c, "FIRST_START", true);
        JSONObject login = new JSONObject().put("userId", "42").put("userType", 1);
        SPUtils.put(c, "LoginJSONObject", login);

        assertEquals("20230001", SPUtils.get(c, "LOGIN_NAME", ""));
        assertEquals(2, SPUtils.get(c, "IS_TEST_URL", 0));
        assertEquals(true, SPUtils.get(c, "FIRST_START", false));
        assertEquals(login.toString(), SPUtils.get(c, "LoginJSONObject", ""));
    }
}
