/*
 * Builds the parameter string used for request signatures, sorting the entries through a TreeMap
 * with natural String order.
 */
package dino.banch.utils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名用参数串：按 key 升序（String.compareTo，区分大小写），拼成 key1=value1&key2=value2，
 * null 值记为空串（key=）；空 map 为 ""。PostOkHttpClient 把参数串与固定参数串直接相连后取 MD5。
 */
public class SortUtils {

    public static String sortMapObject(Map<String, Object> map) {
        // TreeMap rejects a null key with NullPointerException.
        return join(new TreeMap<String, Object>(map));
    }

    public static String sortMap(Map<String, String> map) {
        return join(new TreeMap<String, Object>(map));
    }

    private static String join(TreeMap<String, Object> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example, {b=2, a=null, B=x} becomes "B=x&a=&b=2", since uppercase letters sort
            // before lowercase.
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
        }
        return sb.toString();
    }
}
