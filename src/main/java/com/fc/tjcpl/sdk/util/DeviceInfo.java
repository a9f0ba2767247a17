/*
 * Static helpers shared across the SDK: app-wide settings (appId, appSecret, channel, listener)
 * used by getStateKey() and isConfigured(), UI helpers for dp conversion, resource lookup and
 * color darkening, and device identification. Device data comes from Build fields and from system
 * properties read by reflection on android.os.SystemProperties. getMarketName() runs a fixed
 * sequence of vendor checks, and the first one that matches chooses which property holds the
 * marketing name.
 */
package com.fc.tjcpl.sdk.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.fc.tjcpl.sdk.TJListener;

import java.lang.reflect.Method;

public class DeviceInfo {

    /**
     * Global mutable state shared by every caller; getStateKey() and isConfigured() read these
     * values, so they must be set first.
     */
    public static String appId;
    public static String appSecret;
    public static String channel;
    public static TJListener listener;

    public static int dpToPx(Context ctx, float dpValue) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int getResourceId(Context context, String type, String name){
        String pkgName = context.getPackageName();
        // Looks the name up in the app's own package; returns 0 when there is no such resource.
        return context.getResources().getIdentifier(name, type, pkgName);
    }

    public static String getBrand() {
        // A null or empty Build value becomes "", so callers can use equalsIgnoreCase and
        // toLowerCase without a null check.
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return "";
        }
        return brand;
    }

    public static String getManufacturer() {
        String m = Build.MANUFACTURER;
        if (TextUtils.isEmpty(m)) {
            return "";
        }
        return m;
    }

    // Reads the vendor-specific marketing name of the device model; null for unknown vendors.
    public static String getMarketName() {
        String result;
        String prop = "ro.config.marketing_name";
        // The first vendor group is detected by manufacturer, by brand or by a non-empty vendor
        // property; it only switches the property that is read at the end.
        boolean isXiaomiMaker = getManufacturer().equalsIgnoreCase("XIAOMI");
        boolean isXiaomiBrand = getBrand().equalsIgnoreCase("XIAOMI") || getBrand().equalsIgnoreCase("REDMI");
        boolean isXiaomi = isXiaomiMaker || isXiaomiBrand;
        isXiaomi = isXiaomi || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.miui.ui.version.name", ""));
        if (isXiaomi) {
            prop = "ro.product.marketname";
        } else {
            boolean isHW = getManufacturer().equalsIgnoreCase("HUAWEI") ||
                    getBrand().equalsIgnoreCase("HUAWEI") ||
                    getBrand().equalsIgnoreCase("华为") ||
                    getBrand().equalsIgnoreCase("HONOR");
            if (!isHW) {
                boolean hasOsBrand = false;
                try {
                    Class<?> clazz = Class.forName("com.huawei.system.BuildEx");
                    // The static method is looked up by reflection; when the class or method is
                    // absent the Throwable is swallowed and hasOsBrand stays false.
                    Object osBrand = clazz.getMethod("getOsBrand").invoke(clazz);
                    hasOsBrand = osBrand != null && osBrand.toString().length() > 0;
                } catch (Throwable th) {

                }
                isHW = hasOsBrand
                        || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.build.version.emui", ""))
                        || !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.build.version.magic", ""));
            }
            // This vendor group keeps the default ro.config.marketing_name property and falls
            // through to the read at the end of the method.
            if (isHW) {

            } else {
                boolean isVivo = getManufacturer().equalsIgnoreCase("VIVO") ||
                        getBrand().equalsIgnoreCase("VIVO") ||
                        !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.vivo.os.version", ""));
                if (isVivo) {
                    // If the market-name property is empty, the release-name property is tried
                    // next, and "" is returned when both are empty.
                    result = getSystemPropertyOrDefault("ro.vivo.market.name", "");
                    if (TextUtils.isEmpty(result)) {
                        result = getSystemPropertyOrDefault("ro.vivo.product.release.name", "");
                    }
                    return result;
                } else {
                    boolean isOppo = getManufacturer().equalsIgnoreCase("OPPO") ||
                            getManufacturer().equalsIgnoreCase("REALME") ||
                            getBrand().equalsIgnoreCase("OPPO") ||
                            getBrand().equalsIgnoreCase("REALME") ||
                            !TextUtils.isEmpty(getSystemPropertyOrDefault("ro.build.version.opporom", ""));
                    boolean isOnePlus = getManufacturer().equalsIgnoreCase("ONEPLUS") ||
                            getBrand().equalsIgnoreCase("ONEPLUS");
                    isOppo = isOppo || isOnePlus;
                    if (isOppo) {
                        result = getSystemPropertyOrDefault("ro.vendor.oplus.market.name", "");
                        if (!TextUtils.isEmpty(result)) {
                            return result;
                        } else {
                            result = getSystemPropertyOrDefault("ro.oppo.market.name", "");
                            return result;
                        }
                    } else {
                        boolean isZte = getManufacturer().equalsIgnoreCase("ZTE") ||
                                getBrand().equalsIgnoreCase("ZTE");
                        if (isZte) {
                            return getSystemPropertyOrDefault("ro.vendor.product.ztename", "");
                        } else {
                            boolean isSmartisan = getManufacturer().toLowerCase().contains("smartisan") || getBrand().toLowerCase().contains("deltainno");
                            if (isSmartisan) {
                                return getSystemPropertyOrDefault("ro.product.codename", "");
                            }
                            boolean isSemc = getManufacturer().toLowerCase().contains("sony") || getBrand().toLowerCase().contains("sony");
                            if (isSemc) {
                                return getSystemPropertyOrDefault("ro.semc.product.name", "");
                            }
                            boolean isInfinix = getManufacturer().toLowerCase().contains("infinix") || getBrand().toLowerCase().contains("infinix");
                            if (isInfinix) {
                                return  getSystemPropertyOrDefault("ro.vendor.tran.device.name", "");
                            } else {
                                // A device matching none of the vendor checks gets null, unlike
                                // the matched branches, which return "" when the property is
                                // missing.
                                return null;
                            }
                        }
                    }
                }
            }
        }
        result = getSystemPropertyOrDefault(prop, "");
        return result;
    }

    /**
     * If reflection fails, the result is "" rather than def; def is only used when the property
     * itself is unset.
     */
    public static String getSystemPropertyOrDefault(final String key, final String def) {
        String value = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class, String.class);
            value = (String) method.invoke(clazz, key, def);
        } catch (Throwable th) {
            Log.e("getModelName", "get key:" + key + ",err:" + th.getMessage());
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    public static String readSystemProperty(String key) {
        String str = null;
        try {
            final Class<?> cls = Class.forName("android.os.SystemProperties");
            // Uses the one-argument get with a null receiver because the method is static; any
            // failure leaves str null.
            final Object obj = cls.getMethod("get", String.class).invoke(null, key);
            if (obj != null) {
                str = (String) obj;
            }
        } catch (Throwable th) {
        }
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Lowercased so callers can compare without case; missing, empty or unreadable values
        // become "".
        return str.toLowerCase();
    }

    // Darkens the RGB channels by the given alpha amount and returns an opaque color.
    public static int adjustAlpha(int color, int alpha) {
        // With alpha 0 the input, including its own alpha channel, comes back unchanged.
        if (alpha == 0) {
            return color;
        }
        // Example: 0xFF808080 with alpha 64 gives percent ≈ 0.749, so each channel becomes
        // (int)(128 × 0.749 + 0.5) = 96, which is 0x60, and the result is 0xFF606060. Alpha 255
        // gives percent 0 and opaque black.
        float percent = 1.0F - alpha / 255F;
        int R = (color & 0x00ff0000) >> 16;
        int G = (color & 0x0000ff00) >> 8;
        int B = color & 0x000000ff;
        R = (int) (R * percent + 0.5);
        G = (int) (G * percent + 0.5);
        B = (int) (B * percent + 0.5);

        return (0xFF000000) | (R << 16) | (G << 8) | (B);
    }

    public static String getStateKey(String index){
        // Example: appId "a1", channel "c" and index "3" give "state_a1_c_3"; an unset field
        // appears as "null" in the key.
        return "state_" + appId + "_" + channel + "_" + index;
    }

    public static boolean isConfigured() {
        // Only appId and appSecret are required; channel may be empty.
        return !(TextUtils.isEmpty(appId)) && !(TextUtils.isEmpty(appSecret));
    }
}
