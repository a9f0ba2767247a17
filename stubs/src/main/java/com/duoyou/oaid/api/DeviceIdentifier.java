/* Stand-in for the DuoYou OAID SDK's IMEI reader: what the platform gives this app, else "". */
package com.duoyou.oaid.api;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static String getIMEI(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = manager == null ? null : manager.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // From Android 10 only privileged apps may read it.
            return "";
        }
    }
}
