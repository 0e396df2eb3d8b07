/*
 * Stores and reads single values in one private SharedPreferences file. put chooses the typed
 * putter by the value's runtime type, and get chooses the typed getter by the default's type. A
 * value written by put is read back by get only when the default has the same type.
 */
package dino.banch.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类（一个文件 "banch_sp"）
 */
public class SPUtils {

    public static final String FILE_NAME = "banch_sp";

    public static final String JPUSH_SEQUENCE = "JPUSH_SEQUENCE";
    public static final String JPUSH_NOTIFICATION = "JPUSH_NOTIFICATION";

    /**
     * 按类型保存：String/Integer/Boolean/Float/Long，其他类型保存 toString()
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // This branch also takes null: String.valueOf turns a JSONObject into its JSON text
            // and turns null into "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get in the same process already sees the value.
        editor.apply();
    }

    /**
     * 按默认值的类型读取；其他类型按字符串读取
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException when the stored value has another type. For
        // example, a key put as Integer and read with a String default fails this way.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // String defaults and all other types are read as strings; a null default returns null
        // when the key is missing.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
