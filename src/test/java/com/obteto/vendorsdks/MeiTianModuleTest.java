/*
 * Drives MeiTianModule through a VendorHost. It covers init with privacy consent and credentials,
 * the two task screens and the extras they carry, partial updates through setUserContext, and
 * withdrawing consent. It also covers the usage-access check and the settings screen. Before each
 * test the MzqTaskSdk singleton is cleared by reflection, so every test starts with no initialised
 * SDK. only() asserts that exactly one activity started since the last read and returns it.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.obteto.vendorsdks.example.VendorHost;
import com.torravio.app.task.jtrw.mzqjtrw.MzqTaskSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeiTianModuleTest {
    private static final String M = "MeiTianModule";

    @Before
    public void forgetSdk() throws Exception {
        // the SDK singleton outlives a test in Robolectric's shared sandbox
        Field instance = MzqTaskSdk.class.getDeclaredField("instance");
        // setAccessible lets the write through whatever the field's declared access.
        instance.setAccessible(true);
        // The target is null because the field is static.
        instance.set(null, null);
    }

    private static Intent only(VendorHost host) {
        List<Intent> started = host.startedActivities();
        assertEquals(1, started.size());
        return started.get(0);
    }

    @Test
    public void initWithConsentThenOpensBothTaskScreens() throws Exception {
        VendorHost host = new VendorHost();
        // The JSON uses unquoted keys and single quotes, which org.json's lenient parser accepts.
        assertEquals("resolved", host.call(M, "init", new JSONObject(
            "{agreePrivacy:true,appId:'a1',appSecret:'s1',userId:'u1',oaid:'o1',foregroundService:true}")).state);
        assertEquals("resolved", host.call(M, "openTask").state);
        Intent task = only(host);
        assertEquals("com.torravio.app.task.jtrw.mzqjtrw.MzqTaskActivity", task.getComponent().getClassName());
        assertEquals("a1", task.getStringExtra("appId"));
        assertEquals("u1", task.getStringExtra("userId"));
        // The config key oaid arrives as the extra named "oaId".
        assertEquals("o1", task.getStringExtra("oaId"));
        assertTrue(task.getBooleanExtra("foregroundService", false));
        assertEquals("resolved", host.call(M, "openMyTask").state);
        assertEquals("com.torravio.app.task.jtrw.mzqjtrw.MzqMyTaskActivity", only(host).getComponent().getClassName());
    }

    @Test
    public void userContextAppliesOnlyPresentKeysAndConsentCanBeWithdrawn() throws Exception {
        VendorHost host = new VendorHost();
        // Before init, opening rejects with the module's own code instead of starting an activity.
        assertEquals("MEITIAN_OPEN_TASK_FAILED", host.call(M, "openTask").code);
        host.call(M, "init", new JSONObject("{appId:'a1',appSecret:'s1',userId:'u1',nickName:'Ann',agreePrivacy:true}"));
        // userId u2 replaces u1, while nickName, absent from this update, keeps "Ann" from init.
        assertEquals("resolved", host.call(M, "setUserContext", new JSONObject("{userId:'u2',gaid:null}")).state);
        host.call(M, "openTask");
        Intent task = only(host);
        assertEquals("u2", task.getStringExtra("userId"));
        assertEquals("Ann", task.getStringExtra("nickName"));

        // A number where the user id string is expected rejects the whole update.
        assertEquals("MEITIAN_USERCTX_FAILED", host.call(M, "setUserContext", new JSONObject("{userId:5}")).code);
        // agreePrivacy must be a boolean, so the string "yes" makes init fail.
        assertEquals("MEITIAN_INIT_FAILED", host.call(M, "init", new JSONObject("{agreePrivacy:'yes'}")).code);
        // Withdrawing consent makes the later open fail, and no activity starts.
        host.call(M, "setUserContext", new JSONObject("{agreePrivacy:false}"));
        assertEquals("MEITIAN_OPEN_MY_TASK_FAILED", host.call(M, "openMyTask").code);
        assertTrue(host.startedActivities().isEmpty());
    }

    @Test
    public void usageAccessIsCheckedAndItsSettingsOpenWithOrWithoutAnActivity() {
        VendorHost host = new VendorHost();
        AppOpsManager appOps = (AppOpsManager) host.context.getSystemService(Context.APP_OPS_SERVICE);
        // Robolectric's AppOpsManager shadow decides the usage-stats op for this uid and package:
        // MODE_ALLOWED gives true and MODE_IGNORED gives false.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        assertEquals(true, host.call(M, "checkUsageAccessPermission").value);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), host.context.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(false, host.call(M, "checkUsageAccessPermission").value);

        assertEquals("resolved", host.call(M, "openUsageAccessSettings").state);
        Intent settings = only(host);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // While an activity is current, settings open from it, so FLAG_ACTIVITY_NEW_TASK is not
        // set.
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        host.context.onHostDestroy();
        assertEquals("resolved", host.call(M, "openUsageAccessSettings").state);
        // With no activity, the start goes through a non-activity context, which Android requires
        // to carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((only(host).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
