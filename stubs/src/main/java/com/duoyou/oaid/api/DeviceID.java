/*
 * Stand-in for the DuoYou OAID SDK's device ids, on a device where no vendor OAID service runs:
 * the OAID is reported as an error unless a caller sets the OAID that such a service would give.
 */
package com.duoyou.oaid.api;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceID {
    /** The OAID the device's OAID service gives; null while no such service runs. */
    private static String serviceOaid;
    private static IGetter getter;

    private DeviceID() {
    }

    /** Sets the OAID the device's vendor service gives ("" or null: no service). */
    public static void setServiceOAID(String oaid) {
        serviceOaid = oaid == null || oaid.isEmpty() ? null : oaid;
    }

    /** Delivers an OAID to the last getter (as a late service answer would). */
    public static void completeOAID(String oaid) {
        if (getter != null) getter.onOAIDGetComplete(oaid);
    }

    /** Delivers an error to the last getter. */
    public static void failOAID(String message) {
        if (getter != null) getter.onOAIDGetError(new Exception(message));
    }

    public static void register(Application application) {
    }

    public static void getOAID(Context context, IGetter getter) {
        DeviceID.getter = getter;
        if (serviceOaid != null) {
            getter.onOAIDGetComplete(serviceOaid);
        } else {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        }
    }

    /** The OAID got so far, "" without a vendor service. */
    public static String getOAID() {
        return serviceOaid == null ? "" : serviceOaid;
    }

    public static boolean supportedOAID(Context context) {
        return serviceOaid != null;
    }

    /** A stable id of this device: a name-based UUID of ANDROID_ID (or the build). */
    public static String getUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId != null && !androidId.isEmpty() ? androidId : Build.FINGERPRINT + Build.BOARD + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
