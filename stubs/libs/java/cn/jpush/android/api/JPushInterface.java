// Stand-in for cn.jpush.android.api.JPushInterface (JPush Android SDK, not served here). Push is an outside
// service and is not rebuilt: this keeps the alias and tags last set for this app (and clears them) in the
// app's SharedPreferences file "JPushInterface" (keys "alias" String and "tags" StringSet).
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.d("banc", "JPushInterface setAlias " + sequence + " " + alias);
        prefs(context).edit().putString("alias", alias).commit();
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        Log.d("banc", "JPushInterface setTags " + sequence + " " + tags);
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).commit();
    }

    public static void deleteAlias(Context context, int sequence) {
        Log.d("banc", "JPushInterface deleteAlias " + sequence);
        prefs(context).edit().remove("alias").commit();
    }

    public static void cleanTags(Context context, int sequence) {
        Log.d("banc", "JPushInterface cleanTags " + sequence);
        prefs(context).edit().remove("tags").commit();
    }
}
