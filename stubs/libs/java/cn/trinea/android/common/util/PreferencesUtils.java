// Stand-in for cn.trinea.android.common.util.PreferencesUtils (Trinea Android Common, not served here):
// stores values in the SharedPreferences file PREFERENCE_NAME.
package cn.trinea.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    public static String PREFERENCE_NAME = "TrineaAndroidCommon";

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }
}
