/*
 * Drives MokuModule through a VendorHost against ApiDataHelper and MokuHelper doubles that hold
 * three tasks before each test. It covers the paged task list and its page fields, how a task maps
 * field by field, and the two lists of tasks the user took part in. It also checks the SDK
 * options, built once and again after each init, and the media permissions needed by startSdkUI
 * and startDetailActivity. Further tests cover the detail screen chosen for each kind of task and
 * the checks and apply step of openEasyMiniProgram.
 */
package com.obteto.vendorsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.fendasz.moku.planet.entity.MokuOptions;
import com.fendasz.moku.planet.helper.ApiDataHelper;
import com.fendasz.moku.planet.helper.MokuHelper;
import com.obteto.vendorsdks.example.VendorHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MokuModuleTest {
    private static final String M = "MokuModule";
    /**
     * additionalData later reaches the extras of the CPL detail screen.
     */
    private static final JSONObject CONFIG = new JSONObject(Map.of("appId", "app", "appSecret", "secret", "userId", "u1",
        "additionalData", "extra"));
    private final VendorHost host = new VendorHost();

    @Before
    public void serverTasks() throws Exception {
        // Task 101 is a CPL task with an apply record, 102 is an easy task of type 1 with a
        // record, and 103 is an easy task of type 2 without one.
        ApiDataHelper.setTasks(("[{'taskDataId':101,'taskId':11,'classify':'game','icon':'i.png','apkApplicationId':'com.g',"
            + "'showName':'Play','desc':'D','showMoney':'2.5','cybermoneyName':'coins','surplusNum':40,'easy':false,'easyTaskType':0,"
            + "'url':'u','cpl':true,'recordId':6,'taskType':1,'gateType':'g','taskDataApplyRecord':{'id':7,'status':1,'expirationTime':'x'}},"
            + "{'taskDataId':102,'taskId':12,'easy':true,'easyTaskType':1,'url':'pages/a','taskDataApplyRecord':{'id':8,'status':0}},"
            + "{'taskDataId':103,'taskId':13,'easy':true,'easyTaskType':2,'url':'https://a'}]").replace('\'', '"'));
    }

    @Test
    public void listsThePageOfTasksAfterInit() {
        host.call(M, "init", CONFIG);
        Map<?, ?> page = (Map<?, ?>) host.call(M, "getTaskList", 2, 2).value;
        // Three tasks in pages of 2 give totalPage 2, that is ceil(3 / 2), and page 2 holds only
        // task 103.
        assertEquals(3.0, page.get("totalCount"));
        assertEquals(2.0, page.get("page"));
        assertEquals(2.0, page.get("pageSize"));
        assertEquals(2.0, page.get("totalPage"));
        List<?> list = (List<?>) page.get("list");
        assertEquals(1, list.size());
        assertEquals(103.0, ((Map<?, ?>) list.get(0)).get("taskDataId"));
        // The options built by this first list call carry cutInType 2.
        assertEquals(Integer.valueOf(2), MokuHelper.getOptions().getInteger("cutInType"));
    }

    @Test
    public void mapsEveryTaskFieldStartsOnceAndAgainAfterInit() {
        host.call(M, "init", CONFIG);
        List<?> list = (List<?>) ((Map<?, ?>) host.call(M, "getTaskList", 1, 10).value).get("list");
        // Numbers become doubles and the apply record becomes a nested map; the expected string
        // also fixes the order of the keys.
        assertEquals("{taskDataId=101.0, taskId=11.0, classify=game, icon=i.png, apkApplicationId=com.g, showName=Play, desc=D, "
            + "showMoney=2.5, cybermoneyName=coins, surplusNum=40.0, easy=false, easyTaskType=0.0, url=u, cpl=true, recordId=6.0, "
            + "taskType=1.0, gateType=g, taskDataApplyRecord={id=7.0, status=1.0, expirationTime=x}}", list.get(0).toString());
        // A task with no apply record gets no key at all rather than a null value.
        assertFalse(((Map<?, ?>) list.get(2)).containsKey("taskDataApplyRecord"));
        MokuOptions started = MokuHelper.getOptions();
        assertEquals("u1", started.getString("userId"));

        Map<?, ?> mine = (Map<?, ?>) host.call(M, "getTaskMyPartInList").value;
        assertEquals(1.0, mine.get("totalCount"));
        assertEquals(102.0, ((Map<?, ?>) ((List<?>) mine.get("list")).get(0)).get("taskDataId"));
        Map<?, ?> cpl = (Map<?, ?>) host.call(M, "getCplMyPartInList").value;
        assertEquals(101.0, ((Map<?, ?>) ((List<?>) cpl.get("list")).get(0)).get("taskDataId"));
        // The options made on the first call are reused by the later list calls instead of being
        // rebuilt.
        assertSame(started, MokuHelper.getOptions());

        host.call(M, "init", CONFIG);
        host.call(M, "getTaskMyPartInList");
        // A fresh init drops the old options, so the next call builds new ones.
        assertNotSame(started, MokuHelper.getOptions());
        // The SDK's own failure code becomes the rejection code.
        assertEquals("400", host.call(M, "getTaskList", 0, 10).code);
    }

    @Test
    public void callsWithoutInitReject() {
        // Without init the SDK has no options, and its message MOKU_OPTION_EXCEPTION comes back
        // under the module's code for this call.
        assertEquals("rejected MOKU_GET_TASK_LIST_FAILED: MOKU_OPTION_EXCEPTION", host.call(M, "getTaskList", 1, 10).toString());
        assertEquals("MOKU_GET_MY_PART_IN_LIST_FAILED", host.call(M, "getTaskMyPartInList").code);
        assertEquals("MOKU_GET_CPL_MY_PART_IN_LIST_FAILED", host.call(M, "getCplMyPartInList").code);
        assertEquals("MOKU_OPEN_EASY_TASK_FAILED", host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 103)).code);
        // The media permissions are checked before the config, so granting the three READ_MEDIA
        // permissions moves the rejection on to NO_CONFIG.
        assertEquals("MOKU_PERMISSION_MISSING", host.call(M, "startSdkUI").code);
        grantMedia();
        assertEquals("NO_CONFIG", host.call(M, "startSdkUI").code);
        assertEquals("MOKU_START_DETAIL_FAILED", host.call(M, "startDetailActivity", Map.of("taskDataId", 101)).code);
        // The SDK refuses options without credentials.
        host.call(M, "init", new JSONObject());
        assertEquals("MOKU_GET_TASK_LIST_FAILED", host.call(M, "getTaskList", 1, 10).code);
    }

    @Test
    public void startsTheSdkUiAndDetailScreens() {
        host.call(M, "init", CONFIG);
        // Permissions are checked before the task, so even a valid task is refused here.
        assertEquals("MOKU_PERMISSION_MISSING", host.call(M, "startDetailActivity", Map.of("taskDataId", 101)).code);
        // Reads and discards any starts so far, so the later get(0) calls see only new ones.
        host.startedActivities();
        grantMedia();
        assertEquals("resolved", host.call(M, "startSdkUI").state);
        Intent home = host.startedActivities().get(0);
        assertEquals("com.fendasz.moku.MokuMainActivity", home.getComponent().getClassName());
        // The home screen gets the options as a bundle with cutInType 0; the default of -1 would
        // show that the key is missing.
        assertEquals(0, home.getBundleExtra("options").getInt("cutInType", -1));
        host.call(M, "getTaskList", 1, 10);
        // The options startSdkUI made with cutInType 0 are kept by the list call rather than
        // rebuilt with 2.
        assertEquals(Integer.valueOf(0), MokuHelper.getOptions().getInteger("cutInType"));

        host.call(M, "startDetailActivity", Map.of("taskDataId", 101, "cpl", true, "url", "u"));
        // cpl true picks MokuCPLDetailActivity, which gets only taskDataId and additionalData.
        assertEquals("com.fendasz.moku.MokuCPLDetailActivity {additionalData=extra, taskDataId=101}",
            describe(host.startedActivities().get(0)));
        // The string "102" is parsed as the id, surplusNum 4.6 rounds to 5, and the record's
        // status arrives as applyRecordStatus.
        host.call(M, "startDetailActivity", Map.of("taskDataId", "102", "easy", true, "easyTaskType", 1, "surplusNum", 4.6,
            "taskType", 2, "url", "pages/a", "gateType", "g", "taskDataApplyRecord", Map.of("status", 3)));
        assertEquals("com.fendasz.moku.MokuDetailActivity {applyRecordStatus=3, cpl=false, easy=true, easyTaskType=1, gateType=g, "
            + "surplusNum=5, taskDataId=102, taskType=2, url=pages/a}", describe(host.startedActivities().get(0)));
        // A non-numeric or zero taskDataId is refused before anything starts.
        assertEquals("MOKU_TASK_INVALID", host.call(M, "startDetailActivity", Map.of("taskDataId", "abc")).code);
        assertEquals("MOKU_TASK_INVALID", host.call(M, "startDetailActivity", Map.of("taskDataId", 0)).code);
        assertTrue(host.startedActivities().isEmpty());
    }

    @Test
    public void opensEasyTasksAfterApplying() {
        host.call(M, "init", CONFIG);
        // With no taskDataId the call is refused before the url or type is looked at.
        assertEquals("MOKU_EASY_TASK_INVALID", host.call(M, "openEasyMiniProgram", Map.of("url", "u", "easyTaskType", 2)).code);
        assertEquals("rejected MOKU_EASY_TASK_INVALID: url is required",
            host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 103, "url", " ", "easyTaskType", 2)).toString());
        assertEquals("rejected MOKU_EASY_TASK_INVALID: easyTaskType must be 1 or 2",
            host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 103, "url", "u", "easyTaskType", 3)).toString());
        assertEquals("rejected MOKU_EASY_TASK_INVALID: wxAppId is required for WeChat easy task",
            host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 103, "url", "u", "easyTaskType", 1)).toString());
        assertTrue(host.startedActivities().isEmpty());

        // Type 2 opens MokuEasyAppActivity with the url as given.
        assertEquals("resolved", host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 103, "url", "https://a", "easyTaskType", 2)).state);
        assertEquals("com.fendasz.moku.MokuEasyAppActivity {taskDataId=103, url=https://a}",
            describe(host.startedActivities().get(0)));
        // Task 103 now holds the apply record the SDK made (id 9); the mini program gets that id, not the task's.
        host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 103, "url", "pages/b", "easyTaskType", 1, "wxAppId", "wx1", "recordId", 5));
        assertEquals("com.fendasz.moku.MokuMiniProgramActivity {recordId=9, taskDataId=103, url=pages/b, wxAppId=wx1}",
            describe(host.startedActivities().get(0)));
        // For an unknown task, the apply failure's code and message are joined into the rejection
        // message.
        assertEquals("rejected MOKU_APPLY_EASY_TASK_FAILED: code=404, message=task 999 not found",
            host.call(M, "openEasyMiniProgram", Map.of("taskDataId", 999, "url", "u", "easyTaskType", 2)).toString());
    }

    private void grantMedia() {
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /** The screen and its extras, sorted by name. */
    private static String describe(Intent intent) {
        // A TreeMap orders the extras by key, so the string does not depend on the bundle's own
        // order.
        Map<String, Object> extras = new TreeMap<>();
        for (String key : intent.getExtras().keySet()) extras.put(key, intent.getExtras().get(key));
        return intent.getComponent().getShortClassName() + " " + extras;
    }
}
