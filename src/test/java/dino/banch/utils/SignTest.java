/*
 * Pins the request-signing string and its MD5. Caller params and fixed params are each sorted by
 * key and joined as key=value with &, and the two halves are concatenated with nothing between
 * them.
 */
package dino.banch.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request sign as PostOkHttpClient builds it: md5(sorted caller params + sorted fixed params). */
@RunWith(RobolectricTestRunner.class)
public class SignTest {

    @Test
    public void sortedSigningString() {
        Map<String, Object> params = new HashMap<>();
        params.put("userName", "张三");
        params.put("token", "t 1");
        params.put("Token", null);   // null and "" stay in the string as "key="
        params.put("appType", "Android");
        params.put("Mobile", "");
        Map<String, String> fixed = new HashMap<>();
        fixed.put("timestamp", "1700000000000");
        fixed.put("os_version", "android15");
        fixed.put("imei", "android_imei_null_");
        fixed.put("client_type", "android");
        // Keys sort by char code, so the uppercase Mobile and Token come before appType, token and
        // userName.
        String joined = SortUtils.sortMapObject(params) + SortUtils.sortMap(fixed);
        // No & joins the halves: userName=张三 runs straight into client_type.
        assertEquals("Mobile=&Token=&appType=Android&token=t 1&userName=张三"
                + "client_type=android&imei=android_imei_null_&os_version=android15&timestamp=1700000000000", joined);
        // Any change to order, separators or null handling changes this digest.
        assertEquals("6181c25d126a032970ae17423bcc818a", Md5Utils.md5(joined));
    }
}
