/*
 * Collects device identifiers and build properties into one map for React Native. Each source is
 * read in its own try block, so a source that fails or is not permitted adds an empty string, or
 * false, instead of rejecting the call. The map is resolved only from the DeviceID OAID callbacks,
 * after the "oaid" key has been added, so the caller waits until one of them runs. isEmulator and
 * safe are static helpers that read only Build fields.
 */
package com.obteto.vendorsdks;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.duoyou.oaid.api.DeviceID;
import com.duoyou.oaid.api.DeviceIdentifier;
import com.duoyou.oaid.api.IGetter;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.fendasz.moku.MoguID;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class DeviceInfoModule extends ReactContextBaseJavaModule {
    DeviceInfoModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "DeviceInfoModule";
    }

    @ReactMethod
    public void getAndroidDeviceContext(Promise promise) {
        try {
            Context ctx = getReactApplicationContext();
            Application application = (Application) ctx.getApplicationContext();

            try {
                // Registers the Application with DeviceID before any other DeviceID call below. A
                // failure here is ignored, so the later lookups still run and fall back to empty
                // values.
                DeviceID.register(application);
            } catch (Throwable ignored) {
            }

            WritableMap map = Arguments.createMap();

            map.putString("brand", safe(Build.BRAND));
            map.putString("manufacturer", safe(Build.MANUFACTURER));
            map.putString("mobileModel", safe(Build.MODEL));
            map.putString("sysVer", safe(Build.VERSION.RELEASE));
            map.putString("packageName", safe(ctx.getPackageName()));
            map.putString("moguId", queryMoguDeviceId(ctx));

            DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
            // Built as width then height in pixels, so 1080 by 2400 gives "1080x2400".
            map.putString("screenResolution", dm.widthPixels + "x" + dm.heightPixels);

            String androidId = "";
            try {
                androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable ignored) {
            }
            map.putString("androidId", androidId == null ? "" : androidId);

            String imei = "";
            try {
                imei = DeviceIdentifier.getIMEI(ctx);
            } catch (Throwable ignored) {
            }
            if (imei == null) imei = "";
            // When the IMEI is unavailable or empty, DeviceID.getUniqueID is used instead, so the
            // "imei" key may hold a value that is not an IMEI.
            if (imei.isEmpty()) {
                try {
                    imei = DeviceID.getUniqueID(ctx);
                } catch (Throwable ignored) {
                }
            }
            map.putString("imei", imei);

            String serialNumber = "";
            try {
                // Android 8.0 (API 26) and later need Build.getSerial, which throws
                // SecurityException without the phone-state permission. In that case the catch
                // leaves the serial number as an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    serialNumber = Build.getSerial();
                } else {
                    serialNumber = Build.SERIAL;
                }
            } catch (Throwable ignored) {
            }
            map.putString("serialNumber", serialNumber == null ? "" : serialNumber);

            map.putBoolean("supportedOaid", safeSupportedOAID(ctx));
            map.putBoolean("isEmulator", isEmulator());

            // Guards against resolving the promise twice if both callbacks fire
            AtomicBoolean resolved = new AtomicBoolean(false);

            // The promise is settled only inside these callbacks. The outer catch handles only
            // exceptions thrown before or while the lookup is started.
            DeviceID.getOAID(ctx, new IGetter() {
                @Override
                public void onOAIDGetComplete(String oaid) {
                    if (resolved.compareAndSet(false, true)) {
                        map.putString("oaid", oaid == null ? "" : oaid);
                        promise.resolve(map);
                    }
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    if (resolved.compareAndSet(false, true)) {
                        // When the callback reports an error, the no-argument getter is tried
                        // next, and if that also fails an empty string is sent.
                        String oaid = "";
                        try {
                            oaid = DeviceID.getOAID();
                        } catch (Throwable ignored) {
                        }
                        map.putString("oaid", oaid == null ? "" : oaid);
                        promise.resolve(map);
                    }
                }
            });
        } catch (Throwable t) {
            promise.reject("DEVICE_INFO_FAILED", t);
        }
    }

    private static boolean safeSupportedOAID(Context ctx) {
        try {
            return DeviceID.supportedOAID(ctx);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static String queryMoguDeviceId(Context ctx) {
        try {
            String deviceId = MoguID.deviceId(ctx);
            return deviceId == null ? "" : deviceId;
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Matches lowercased Build fields against known emulator markers. Locale.ROOT keeps the
     * lowercasing independent of the device language. For example, hardware "ranchu" returns true,
     * while a "generic" brand counts only when the device name also starts with "generic". Any
     * product name containing "sdk" matches as well.
     */
    private static boolean isEmulator() {
        String fingerprint = safe(Build.FINGERPRINT).toLowerCase(Locale.ROOT);
        String model = safe(Build.MODEL).toLowerCase(Locale.ROOT);
        String manufacturer = safe(Build.MANUFACTURER).toLowerCase(Locale.ROOT);
        String brand = safe(Build.BRAND).toLowerCase(Locale.ROOT);
        String device = safe(Build.DEVICE).toLowerCase(Locale.ROOT);
        String product = safe(Build.PRODUCT).toLowerCase(Locale.ROOT);
        String hardware = safe(Build.HARDWARE).toLowerCase(Locale.ROOT);

        return fingerprint.contains("generic")
            || fingerprint.contains("unknown")
            || fingerprint.contains("emulator")
            || model.contains("google_sdk")
            || model.contains("emulator")
            || model.contains("android sdk built for")
            || manufacturer.contains("genymotion")
            || (brand.startsWith("generic") && device.startsWith("generic"))
            || product.contains("sdk")
            || product.contains("emulator")
            || hardware.contains("goldfish")
            || hardware.contains("ranchu")
            || hardware.contains("vbox");
    }

    /**
     * Maps null to an empty string, so callers can lowercase or store the result without checking
     * for null.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
