/*
 * Drives DuoYouModule through a VendorHost against a DyAdApi double whose task list is set in each
 * test. It covers init with a config object, paging in getTaskList and the way the SDK's JSON
 * tasks become maps. It also checks the rejection codes before init and after a refused init. The
 * jump calls start the SDK's screens and need a current activity.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duoyou.task.openapi.DyAdApi;
import com.obteto.vendorsdks.example.VendorHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DuoYouModuleTest {
    private static final String M = "DuoYouModule";
    /**
     * These three credentials are accepted by the SDK; the empty JSONObject used later is refused
     * with DUOYOU_INIT_FAILED.
     */
    private static final JSONObject CONFIG = new JSONObject(Map.of("mediaId", "media", "appSecret", "secret", "channel", "store"));
    private final VendorHost host = new VendorHost();

    @Before
    public void serverTasks() throws Exception {
        // Three tasks are set before each test, so the paging arithmetic works on a known count.
        DyAdApi.setTasks("[{\"ad_id\":1},{\"ad_id\":2},{\"ad_id\":3}]");
    }

    @Test
    public void listsThePageOfTasksAfterInit() {
        assertEquals("resolved", host.call(M, "init", CONFIG).state);
        // Page 2 of size 2 over three tasks holds only the third, and numbers come back as
        // doubles, hence ad_id=3.0.
        assertEquals("[{ad_id=3.0}]", host.call(M, "getTaskList", "home", Map.of("page", 2, "size", 2)).value.toString());
    }

    @Test
    public void refusedBeforeInitThenConvertsTasksToMaps() throws Exception {
        assertEquals("rejected NOT_INITIALIZED: Call init() first", host.call(M, "getTaskList", "home", Map.of()).toString());
        // An init the SDK refuses leaves the list refused.
        assertEquals("DUOYOU_INIT_FAILED", host.call(M, "init", new JSONObject()).code);
        assertEquals("NOT_INITIALIZED", host.call(M, "getTaskList", "home", Map.of()).code);

        host.call(M, "init", CONFIG);
        // Single quotes are swapped for double quotes so the JSON stays readable inside a Java
        // string.
        DyAdApi.setTasks(("[{'id':7,'big':9007199254740993,'price':1.5,'ok':true,'title':'T','note':null,'tags':['a',1],"
            + "'owner':{'name':'S','level':{'n':2}}},'text',{'id':8}]").replace('\'', '"'));
        List<?> tasks = (List<?>) host.call(M, "getTaskList", "home", Map.of()).value;
        // The bare string 'text' is dropped and only the two objects are kept.
        assertEquals(2, tasks.size());
        Map<?, ?> task = (Map<?, ?>) tasks.get(0);
        assertEquals(7.0, task.get("id"));
        // 2^53 + 1 can't be held exactly in a double, so it comes back as 9007199254740992.0.
        assertEquals(9007199254740992.0, task.get("big"));
        assertEquals(1.5, task.get("price"));
        assertEquals(true, task.get("ok"));
        assertEquals("T", task.get("title"));
        assertTrue(task.containsKey("note") && task.get("note") == null);
        // Arrays come back as their JSON text rather than as a list, while nested objects such as
        // owner become nested maps.
        assertEquals("[\"a\",1]", task.get("tags"));
        assertEquals(Map.of("name", "S", "level", Map.of("n", 2.0)), task.get("owner"));
        assertEquals(Map.of("id", 8.0), tasks.get(1));
        // The SDK's own failure code becomes the rejection code.
        assertEquals("400", host.call(M, "getTaskList", "home", Map.of("page", 0)).code);
    }

    @Test
    public void jumpsOpenTheSdkScreensFromTheActivity() {
        host.call(M, "init", CONFIG);
        assertEquals("resolved", host.call(M, "jumpAdList", "game", 2).state);
        // Each read of startedActivities returns only the starts since the previous read, so
        // get(0) is the start made by this jump.
        assertEquals("com.duoyou.task.openapi.AdListActivity {page=2, type=game}", VendorHost.describe(host.startedActivities().get(0)));
        assertEquals("resolved", host.call(M, "jumpAdDetail", "{\"ad_id\":1}", "home").state);
        assertEquals("com.duoyou.task.openapi.AdDetailActivity {adPageName=home, json={\"ad_id\":1}}",
            VendorHost.describe(host.startedActivities().get(0)));

        // onHostDestroy clears the current activity, so both jumps reject with NO_ACTIVITY and
        // start nothing.
        host.context.onHostDestroy();
        assertEquals("NO_ACTIVITY", host.call(M, "jumpAdDetail", "{}", "home").code);
        assertEquals("NO_ACTIVITY", host.call(M, "jumpAdList", "game", 1).code);
        assertTrue(host.startedActivities().isEmpty());
    }
}
