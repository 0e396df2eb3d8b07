/*
 * Converts between millisecond timestamps and compact or readable date strings, always in the
 * device's default time zone.
 */
package dino.banch.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * "yyyyMMddHHmmss" 转毫秒；解析失败返回 0
     */
    public static long switchDateyyyyMMddHHmmssToMillis(String date) {
        try {
            // A fresh formatter on each call keeps any SimpleDateFormat, which is not thread-safe,
            // from being shared. Parsing is lenient, so out-of-range fields roll over instead of
            // failing, and parse ignores text after a matching prefix.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            Log.d("banc", "switchDateyyyyMMddHHmmssToMillis: " + e.toString());
            return 0;
        }
    }

    /**
     * 毫秒转 "MM-dd HH:mm"
     */
    public static String switchMillisToDateMMddHHmm(long millis) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 毫秒转 "yyyy-MM-dd HH:mm"
     */
    public static String timeStampUtils(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }
}
