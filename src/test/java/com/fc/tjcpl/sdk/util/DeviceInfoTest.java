/*
 * Robolectric tests for the static DeviceInfo helpers: dp conversion and resource lookup, the
 * market name read from brand-specific system properties, plain property reads, alpha-based
 * darkening of ARGB colours, and the credential check with the state key built from it. The static
 * appId, appSecret and channel are cleared after each test. marketName resets the shadowed system
 * properties and sets brand and manufacturer before each case, so cases do not leak into each
 * other.
 */
package com.fc.tjcpl.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torravio.app.task.jtrw.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @After
    public void clearCredentials() {
        DeviceInfo.appId = DeviceInfo.appSecret = DeviceInfo.channel = null;
    }

    @Test
    public void convertsDpAndFindsResources() {
        Application app = RuntimeEnvironment.getApplication();
        app.getResources().getDisplayMetrics().density = 2.75f;
        // At density 2.75, 10 dp is 27.5 px and 28 is expected, so it rounds to nearest; 0.1 dp is
        // 0.275 px and rounds to 0.
        assertEquals(28, DeviceInfo.dpToPx(app, 10));
        assertEquals(0, DeviceInfo.dpToPx(app, 0.1f));

        assertEquals(R.attr.boxColor, DeviceInfo.getResourceId(app, "attr", "boxColor"));
        // An unknown name gives 0, the platform's no-resource id.
        assertEquals(0, DeviceInfo.getResourceId(app, "attr", "noSuchAttr"));
    }

    /**
     * properties come as name, value pairs, each applied as a system property override.
     */
    private static String marketName(String brand, String manufacturer, String... properties) {
        ShadowSystemProperties.reset();
        ShadowBuild.setBrand(brand);
        ShadowBuild.setManufacturer(manufacturer);
        for (int i = 0; i < properties.length; i += 2) ShadowSystemProperties.override(properties[i], properties[i + 1]);
        return DeviceInfo.getMarketName();
    }

    @Test
    public void readsTheMarketNameFromTheVendorsProperty() {
        String xiaomi = "ro.product.marketname", huawei = "ro.config.marketing_name", vivo = "ro.vivo.product.release.name";
        // A vendor is recognised by brand, by manufacturer, or, when both are unknown, by a
        // vendor-only version property being set, as the next case shows.
        assertEquals("K70", marketName("Redmi", "", xiaomi, "K70"));
        assertEquals("Mi 9", marketName("x", "x", "ro.miui.ui.version.name", "V14", xiaomi, "Mi 9"));
        assertEquals("Mate 60", marketName("HUAWEI", "HUAWEI", huawei, "Mate 60"));
        assertEquals("荣耀 90", marketName("x", "x", "ro.build.version.magic", "7.0", huawei, "荣耀 90"));
        // Where two properties are set, one wins: the market name beats the release name, which is
        // read only when it is alone, as the next case shows.
        assertEquals("X100", marketName("vivo", "vivo", "ro.vivo.market.name", "X100", vivo, "PD"));
        assertEquals("PD", marketName("x", "x", "ro.vivo.os.version", "14", vivo, "PD"));
        // Here too the first property wins over the second when both are set.
        assertEquals("Find X7", marketName("OPPO", "x", "ro.vendor.oplus.market.name", "Find X7", "ro.oppo.market.name", "R9"));
        assertEquals("12", marketName("x", "OnePlus", "ro.oppo.market.name", "12"));
        assertEquals("Z60", marketName("ZTE", "", "ro.vendor.product.ztename", "Z60"));
        assertEquals("osborn", marketName("x", "Smartisan Technology", "ro.product.codename", "osborn"));
        assertEquals("Xperia", marketName("x", "Sony Mobile", "ro.semc.product.name", "Xperia"));
        assertEquals("NOTE 30", marketName("Infinix", "x", "ro.vendor.tran.device.name", "NOTE 30"));
        // A known vendor without its property gives "", an unknown vendor null.
        assertEquals("", marketName("realme", "realme"));
        // The property is ignored for a brand not recognised, even though it is set.
        assertNull(marketName("Google", "Google", xiaomi, "Pixel 9"));
    }

    @Test
    public void readsSystemProperties() {
        ShadowSystemProperties.override("ro.vivo.os.version", "OriginOS 4");
        assertEquals("OriginOS 4", DeviceInfo.getSystemPropertyOrDefault("ro.vivo.os.version", "none"));
        assertEquals("none", DeviceInfo.getSystemPropertyOrDefault("no.key", "none"));
        // A null default comes back as an empty string.
        assertEquals("", DeviceInfo.getSystemPropertyOrDefault("no.key", null));

        // readSystemProperty lower-cases the value, and gives "" for a missing or null key.
        assertEquals("originos 4", DeviceInfo.readSystemProperty("ro.vivo.os.version"));
        assertEquals("", DeviceInfo.readSystemProperty("no.key"));
        assertEquals("", DeviceInfo.readSystemProperty(null));
    }

    @Test
    public void darkensColoursByAlpha() {
        // With 51 each colour channel is scaled by (255-51)/255 = 0.8: C8=200 becomes A0=160,
        // 64=100 becomes 50=80, 32=50 becomes 28=40, and alpha becomes FF. With 0 the colour comes
        // back unchanged, alpha included; with 255 every colour channel drops to 0.
        assertEquals(0x80C86432, DeviceInfo.adjustAlpha(0x80C86432, 0));
        assertEquals(0xFFA05028, DeviceInfo.adjustAlpha(0x80C86432, 51));
        assertEquals(0xFF000000, DeviceInfo.adjustAlpha(0xFFFFFFFF, 255));
    }

    @Test
    public void keysStateAndChecksTheCredentials() {
        clearCredentials();
        // appId alone is not enough, and an empty secret counts as missing.
        assertFalse(DeviceInfo.isConfigured());
        DeviceInfo.appId = "tj_1001";
        assertFalse(DeviceInfo.isConfigured());
        DeviceInfo.appSecret = "";
        assertFalse(DeviceInfo.isConfigured());
        DeviceInfo.appSecret = "s3cret";
        assertTrue(DeviceInfo.isConfigured());

        // The key joins state, appId, channel and the argument with underscores; a null channel
        // prints as null.
        assertEquals("state_tj_1001_null_3", DeviceInfo.getStateKey("3"));
        DeviceInfo.channel = "huawei";
        assertEquals("state_tj_1001_huawei_3", DeviceInfo.getStateKey("3"));
    }
}
