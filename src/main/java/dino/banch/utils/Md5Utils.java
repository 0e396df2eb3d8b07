/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the digest as 32 lowercase hex digits.
 */
package dino.banch.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /**
     * UTF-8 字符串的 MD5，32位小写十六进制
     */
    public static String md5(String string) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // b & 0xff turns the signed byte into 0 to 255, so byte -1 prints as "ff" and not
                // as a negative value; %02x pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected to run; it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
