/*
 * Calls DeviceInfoModule's getAndroidDeviceContext through a VendorHost and checks the device map
 * it resolves with. The first set-up has no OAID service and no phone permission. The second has
 * an OAID, a granted READ_PHONE_STATE and emulator hardware. Each test then fires a late OAID
 * answer after the call, to show that the already-settled outcome keeps its map.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.duoyou.oaid.api.DeviceID;
import com.obteto.vendorsdks.example.VendorHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoModuleTest {
    private static final String M = "DeviceInfoModule";
    /**
     * JUnit 4 makes a new test instance for each test method, so every test gets its own host and
     * context.
     */
    private final VendorHost host = new VendorHost();

    @Test
    public void collectsTheDeviceWithoutAnOaidService() {
        // With the service OAID set empty, the map is expected to carry supportedOaid false and an
        // empty oaid.
        DeviceID.setServiceOAID("");
        Settings.Secure.putString(host.context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        VendorHost.Outcome outcome = host.call(M, "getAndroidDeviceContext");
        assertEquals("resolved", outcome.state);
        Map<?, ?> device = (Map<?, ?>) outcome.value;
        // List.copyOf keeps the map's iteration order, so this checks the order of the keys as
        // well as the set; adding or reordering a key fails here.
        assertEquals(List.of("brand", "manufacturer", "mobileModel", "sysVer", "packageName", "moguId", "screenResolution",
            "androidId", "imei", "serialNumber", "supportedOaid", "isEmulator", "oaid"), List.copyOf(device.keySet()));
        assertEquals(Build.BRAND, device.get("brand"));
        assertEquals(Build.MODEL, device.get("mobileModel"));
        assertEquals("com.obteto.vendorsdks", device.get("packageName"));
        DisplayMetrics dm = host.context.getResources().getDisplayMetrics();
        // The resolution is width then height in pixels joined by "x": for example, 1080 and 1920
        // give "1080x1920".
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, device.get("screenResolution"));
        assertEquals("a1b2c3", device.get("androidId"));
        // No IMEI without the permission: the unique id stands in.
        assertEquals(DeviceID.getUniqueID(host.context), device.get("imei"));
        assertFalse(((String) device.get("moguId")).isEmpty());
        assertEquals(false, device.get("supportedOaid"));
        assertEquals(false, device.get("isEmulator"));
        assertEquals("", device.get("oaid"));
        // A later answer of the service does not settle the promise again.
        DeviceID.completeOAID("late");
        assertEquals("", ((Map<?, ?>) outcome.value).get("oaid"));
    }

    @Test
    public void takesTheOaidAndImeiTheDeviceGivesOnce() {
        DeviceID.setServiceOAID("oaid-1");
        // The hardware name "ranchu" is what makes isEmulator true further down.
        ShadowBuild.setHardware("ranchu");
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) host.context.getSystemService(Context.TELEPHONY_SERVICE)).setImei("860000000000001");
        VendorHost.Outcome outcome = host.call(M, "getAndroidDeviceContext");
        Map<?, ?> device = (Map<?, ?>) outcome.value;
        assertEquals("oaid-1", device.get("oaid"));
        assertEquals(true, device.get("supportedOaid"));
        assertEquals("860000000000001", device.get("imei"));
        assertEquals(true, device.get("isEmulator"));
        // A failure after the success must neither reject the outcome nor clear the oaid it
        // resolved with.
        DeviceID.failOAID("late error");
        assertEquals("resolved", outcome.state);
        assertEquals("oaid-1", ((Map<?, ?>) outcome.value).get("oaid"));
    }
}
