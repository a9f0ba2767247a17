/*
 * Tests AiBianXianModule through VendorHost.call, whose Outcome exposes state, code and value and
 * prints as "resolved <value>" or "rejected <code>: <message>". initialize validates and stores
 * the config. openHome and openAppHome then start the SDK home activity with that config as
 * extras, so both reject until an initialize has succeeded. openDetail and openAppDetail start the
 * two H5 activities with a trimmed URL. Once the host is destroyed, every open method rejects with
 * NO_ACTIVITY.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.obteto.vendorsdks.example.VendorHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AiBianXianModuleTest {
    private static final String M = "AiBianXianModule";
    /**
     * JUnit makes a new instance for each test, so each test gets its own host.
     */
    private final VendorHost host = new VendorHost();

    /**
     * Expects exactly one started intent per call. The device-info loop calls this once per round
     * and still expects one, so the list must not keep earlier starts.
     */
    private Bundle openHome(String method) {
        assertEquals("resolved null", host.call(M, method).toString());
        List<Intent> started = host.startedActivities();
        assertEquals(1, started.size());
        assertEquals("com.aiyingli.ibxmodule.IBXHomeActivity", started.get(0).getComponent().getClassName());
        return started.get(0).getExtras();
    }

    @Test
    public void initializeThenOpenHomeAndAppHome() throws Exception {
        // The surrounding spaces are trimmed, which is why the key reads back as key-1. With both
        // oaid and imei present, oaid wins.
        assertEquals("resolved null", host.call(M, "initialize", " key-1 ", "secret-1", "user-1",
                new JSONObject("{\"oaid\": \"oaid-1\", \"imei\": \"imei-1\"}")).toString());
        Bundle home = openHome("openHome");
        assertEquals("key-1", home.getString("appKey"));
        assertEquals("secret-1", home.getString("appSecret"));
        assertEquals("user-1", home.getString("userId"));
        assertEquals("oaid-1", home.getString("deviceInfo"));
        // No "<package>.cert.pem" asset is bundled: the fallback cert name goes to the SDK.
        assertEquals("com.ayl.deviceinfo.cert.pem", home.getString("oaidCertFileName"));
        assertEquals("msaoaidsec", home.getString("oaidLibName"));
        assertEquals(20211214, home.getInt("oaidHelperVersion"));
        assertFalse(home.getBoolean("highCostState"));
        assertFalse(home.getBoolean("debug"));
        // The app variant differs here only by setting highCostState to true.
        assertTrue(openHome("openAppHome").getBoolean("highCostState"));
    }

    @Test
    public void initializeChecksKeyAndUserAndKeepsTheLastGoodConfig() throws Exception {
        // With no key, no user and no earlier success, both home methods reject as not initialized
        // and nothing starts.
        VendorHost.Outcome noKey = host.call(M, "initialize", "  ", "s", "user-1", null);
        assertEquals("rejected AIBIANXIAN_INIT_MISSING_APP_KEY: appKey is required", noKey.toString());
        assertEquals("AIBIANXIAN_INIT_MISSING_USER_ID", host.call(M, "initialize", "key-1", "s", null, null).code);
        assertEquals("AIBIANXIAN_NOT_INITIALIZED", host.call(M, "openHome").code);
        assertEquals("AIBIANXIAN_NOT_INITIALIZED", host.call(M, "openAppHome").code);
        assertTrue(host.startedActivities().isEmpty());

        // Blank secret falls back to the key; without device info the 4-argument init is used.
        host.call(M, "initialize", "key-1", "  ", "user-1", null);
        // A blank user id is rejected and does not replace the earlier good config, so the home
        // extras still carry key-1.
        assertEquals("rejected", host.call(M, "initialize", "key-2", "s", " ", null).state);
        Bundle home = openHome("openHome");
        assertEquals("key-1", home.getString("appKey"));
        assertEquals("key-1", home.getString("appSecret"));
        assertNull(home.getString("deviceInfo"));
    }

    @Test
    public void deviceInfoIsTheFirstNonBlankOfItsKeys() throws Exception {
        // Keys are tried in the order deviceInfo, oaid, imei, androidId, and values are trimmed. A
        // non-string like 7, a blank string or a JSON null is skipped, so the second case lands on
        // imei and the third on androidId.
        String[][] cases = {
                {"{\"deviceInfo\": \" dev \", \"oaid\": \"o\", \"imei\": \"i\", \"androidId\": \"a\"}", "dev"},
                {"{\"deviceInfo\": 7, \"oaid\": \"  \", \"imei\": \"i\", \"androidId\": \"a\"}", "i"},
                {"{\"imei\": null, \"androidId\": \"a\"}", "a"},
        };
        for (String[] c : cases) {
            host.call(M, "initialize", "k", "s", "u", new JSONObject(c[0]));
            Bundle home = openHome("openHome");
            // The JSON text is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], home.getString("deviceInfo"));
        }
    }

    @Test
    public void openDetailStartsTheMatchingH5ActivityWithTheUrl() {
        // The URL is trimmed before it goes into the intent.
        assertEquals("resolved null", host.call(M, "openDetail", " https://h5.example/task?id=1 ").toString());
        assertEquals("resolved null", host.call(M, "openAppDetail", "https://h5.example/app?id=2").toString());
        Map<String, String> urls = new HashMap<>();
        // Keyed by class name, so a size of 2 shows the two methods start different activities.
        for (Intent intent : host.startedActivities()) urls.put(intent.getComponent().getClassName(), intent.getStringExtra("url"));
        assertEquals(2, urls.size());
        assertEquals("https://h5.example/task?id=1", urls.get(AiBianXianH5Activity.class.getName()));
        assertEquals("https://h5.example/app?id=2", urls.get(AiBianXianAppH5Activity.class.getName()));

        assertEquals("rejected AIBIANXIAN_URL_INVALID: detail url is required", host.call(M, "openDetail", "  ").toString());
        // The cast passes one null argument rather than a null varargs array.
        assertEquals("AIBIANXIAN_URL_INVALID", host.call(M, "openAppDetail", (Object) null).code);
        // After this the host has no current activity.
        host.context.onHostDestroy();
        for (String method : new String[]{"openDetail", "openAppDetail", "openHome", "openAppHome"}) {
            assertEquals(method, "NO_ACTIVITY", host.call(M, method, "https://h5.example/x").code);
        }
        assertTrue(host.startedActivities().isEmpty());
    }

    @Test
    public void isPackageInstalled() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        shadowOf(host.context.getPackageManager()).installPackage(info);
        // The package name is trimmed. A blank name is false, and null resolves to false rather
        // than rejecting.
        assertEquals(true, host.call(M, "isPackageInstalled", " com.example.game ").value);
        assertEquals(false, host.call(M, "isPackageInstalled", "com.example.other").value);
        assertEquals(false, host.call(M, "isPackageInstalled", " ").value);
        assertEquals("resolved false", host.call(M, "isPackageInstalled", (Object) null).toString());
    }
}
