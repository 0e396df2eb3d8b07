/*
 * Reads the subscriber ID (IMSI) through TelephonyManager, guarded by a runtime permission check.
 */
package dino.banch.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneParameterUtil {

    /**
     * IMSI；没有 READ_PHONE_STATE 权限或系统不允许时返回 ""
     */
    public static String getIMSI(Context context) {
        String imsi = "";
        // Without the grant the method returns the initial empty string.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getSubscriberId can itself return null, for example with no SIM, so callers may
                // get null as well as an empty string.
                imsi = tm.getSubscriberId();
            } catch (SecurityException e) {
                // A SecurityException is logged, and the empty string is returned.
                Log.d("banc", "getIMSI: " + e.toString());
            }
        }
        return imsi;
    }
}
