// Stand-in for com.donkingliang.imageselector.utils.StringUtils (ImageSelector library, not served here).
package com.donkingliang.imageselector.utils;

public class StringUtils {

    public static boolean isNotEmptyString(String str) {
        return str != null && str.length() > 0;
    }
}
