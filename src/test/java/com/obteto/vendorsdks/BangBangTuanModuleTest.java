/*
 * Tests BangBangTuanModule through VendorHost, with SDKManager's static task and order feeds set
 * as JSON before the calls. Task lists work only after init and then apiInit. Pages come back as
 * maps whose JSON numbers are Doubles, and failures reject with a fixed code or the SDK's own
 * code. Screens start on the main thread, so a direct call stays pending until the main looper
 * runs.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obteto.vendorsdks.example.VendorHost;
import com.yj.zbsdk.SDKManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BangBangTuanModuleTest {
    private static final String M = "BangBangTuanModule";
    private final VendorHost host = new VendorHost();

    @Before
    public void freshSdk() throws Exception {
        // The SDK is a process-wide singleton: each test starts before its install.
        Field instance = SDKManager.class.getDeclaredField("instance");
        // The field is private static, so it is cleared through reflection.
        instance.setAccessible(true);
        instance.set(null, null);
        // Default feed of three tasks, used by the paging and error tests.
        SDKManager.setApiTasks(q("[{'task_id':'t1','kind':1},{'task_id':'t2','kind':2},{'task_id':'t3','kind':3}]"));
    }

    @Test
    public void listsThePageOfTasksAfterInit() {
        assertEquals("resolved", host.call(M, "init", new JSONObject()).state);
        assertEquals("resolved", host.call(M, "apiInit", "app", "key").state);
        // Page 2 with 2 per page over 3 tasks gives a totalPage of 2 (3 divided by 2, rounded up)
        // and a list holding only the third task, t3.
        Map<?, ?> page = (Map<?, ?>) host.call(M, "getApiTaskList", 2, 2).value;
        assertEquals(2.0, page.get("currentPage"));
        assertEquals(2.0, page.get("totalPage"));
        assertEquals(3.0, page.get("total"));
        assertEquals(2.0, page.get("perPage"));
        List<?> list = (List<?>) page.get("list");
        assertEquals(1, list.size());
        assertEquals("t3", ((Map<?, ?>) list.get(0)).get("task_id"));
    }

    @Test
    public void mapsEveryFieldNullFlagsAsFalseAndNoListAsEmpty() throws Exception {
        // The first entry sets every task field; the second has is_coin null and nothing else.
        SDKManager.setApiTasks(q("[{'task_id':'t1','kind':2,'icon':'i.png','title':'T','app_name':'A','duration':'5m',"
            + "'description':'D','balance_count':9,'price':'0.5','is_coin':true,'market_name':'MK'},{'task_id':'t2','is_coin':null}]"));
        SDKManager.setApiMyOrderTasks(q("[{'order_id':'o1','task_id':'t1','title':'T','icon':'i.png','kind':'2','apply_time':'10:00',"
            + "'tip':'tip','price':'0.5','is_coin':true,'status':'1','status_str':'doing','show_info':true},{'order_id':'o2'}]"));
        host.call(M, "init", new JSONObject());
        host.call(M, "apiInit", "app", "key");
        List<?> tasks = (List<?>) ((Map<?, ?>) host.call(M, "getApiTaskList", 1, 10).value).get("list");
        // Keys follow the listed field order. The numeric kind and balance_count come back as
        // Doubles, while the order feed's string kind '2' stays a string.
        assertEquals("{task_id=t1, kind=2.0, icon=i.png, title=T, app_name=A, duration=5m, description=D, balance_count=9.0, "
            + "price=0.5, is_coin=true, market_name=MK}", tasks.get(0).toString());
        // A null flag maps to false.
        assertEquals(false, ((Map<?, ?>) tasks.get(1)).get("is_coin"));
        List<?> orders = (List<?>) ((Map<?, ?>) host.call(M, "getApiMyOrderTaskList", 1, 10).value).get("list");
        assertEquals("{order_id=o1, task_id=t1, title=T, icon=i.png, kind=2, apply_time=10:00, tip=tip, price=0.5, is_coin=true, "
            + "status=1, status_str=doing, show_info=true}", orders.get(0).toString());
        // Flags missing altogether also map to false.
        assertEquals(false, ((Map<?, ?>) orders.get(1)).get("is_coin"));
        assertEquals(false, ((Map<?, ?>) orders.get(1)).get("show_info"));

        // A JSON null feed yields an empty list, not a null list.
        SDKManager.setApiTasks("null");
        SDKManager.setApiMyOrderTasks("null");
        assertEquals(List.of(), ((Map<?, ?>) host.call(M, "getApiTaskList", 1, 10).value).get("list"));
        assertEquals(List.of(), ((Map<?, ?>) host.call(M, "getApiMyOrderTaskList", 1, 10).value).get("list"));
    }

    @Test
    public void callsBeforeInitAndSdkFailuresRejectWithTheirCodes() {
        // Before init each method rejects with its own fixed code.
        assertEquals("API_INIT_FAILED", host.call(M, "apiInit", "app", "key").code);
        assertEquals("GET_TASK_LIST_FAILED", host.call(M, "getApiTaskList", 1, 10).code);
        assertEquals("GET_MY_ORDER_LIST_FAILED", host.call(M, "getApiMyOrderTaskList", 1, 10).code);
        assertEquals("START_DETAIL_FAILED", host.call(M, "startTaskDetail", 1, "t1", 0).code);
        assertEquals("START_SDK_FAILED", host.call(M, "startSdk", "ep", "protocol").code);

        host.call(M, "init", new JSONObject());
        // Before apiInit the SDK answers 401; its code is the rejection code.
        VendorHost.Outcome list = host.call(M, "getApiTaskList", 1, 10);
        // The SDK's message becomes the rejection message.
        assertEquals("rejected 401: apiInit has not been called", list.toString());
        assertEquals("401", host.call(M, "getApiMyOrderTaskList", 1, 10).code);
        // An empty appId is rejected even after init.
        assertEquals("API_INIT_FAILED", host.call(M, "apiInit", "", "key").code);
    }

    @Test
    public void initDefaultsAndScreensOpenOnTheUiThread() {
        // With only the ids given, the title takes its default and floatingWindow defaults to
        // true.
        host.call(M, "init", new JSONObject(Map.of("appId", "app", "appKey", "key")));
        host.call(M, "startSdk", "ep", "protocol");
        Intent sdk = host.startedActivities().get(0);
        assertEquals("com.yj.zbsdk.SDKActivity", sdk.getComponent().getClassName());
        assertEquals("帮帮团", sdk.getStringExtra("appTitle"));
        assertTrue(sdk.getBooleanExtra("floatingWindow", false));
        assertEquals("ep", sdk.getStringExtra("sdkEpId"));
        assertEquals("protocol", sdk.getStringExtra("epProtocolId"));

        host.call(M, "init", new JSONObject(Map.of("appTitle", "Tasks", "floatingWindow", false)));
        // Calling the module directly with a fresh Outcome exposes the state before the main
        // looper runs the start.
        VendorHost.Outcome pending = new VendorHost.Outcome();
        ((BangBangTuanModule) host.modules.get(M)).startTaskDetail(3, "t9", 1, pending);
        assertEquals("pending", pending.state);
        assertTrue(host.startedActivities().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("resolved", pending.state);
        // describe prints the class name followed by the intent's extras.
        assertEquals("com.yj.zbsdk.TaskDetailActivity {taskId=t9, lifecycle=1, kind=3}",
            VendorHost.describe(host.startedActivities().get(0)));
        host.call(M, "startSdk", "ep", "protocol");
        sdk = host.startedActivities().get(0);
        assertEquals("Tasks", sdk.getStringExtra("appTitle"));
        // The defaults passed to the getters differ from the expected values, so the assertions
        // prove the extras were really set.
        assertEquals(false, sdk.getBooleanExtra("floatingWindow", true));
    }

    /**
     * Swaps single quotes for double quotes so JSON can be written inside Java strings without
     * escapes.
     */
    private static String q(String json) {
        return json.replace('\'', '"');
    }
}
