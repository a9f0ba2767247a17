/* Stand-in for the Moku SDK's device id: a stable id derived from the device. */
package com.fendasz.moku;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class MoguID {
    private MoguID() {
    }

    /** The same id on every call on this device: a name-based UUID of ANDROID_ID (or the build). */
    public static String deviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId != null && !androidId.isEmpty() ? androidId : Build.FINGERPRINT + Build.BOARD + Build.MODEL;
        return UUID.nameUUIDFromBytes(("moku:" + seed).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
