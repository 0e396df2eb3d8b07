/*
 * Checks that a whole string is an 11-digit mainland mobile number; a null argument throws
 * NullPointerException.
 */
package dino.banch.utils;

public class CheckUtils {

    /**
     * 大陆手机号：11位，1开头，第二位3-9
     */
    public static boolean checkPhoneNumber(String phoneNumber) {
        return phoneNumber.matches("1[3-9]\\d{9}");
    }
}
