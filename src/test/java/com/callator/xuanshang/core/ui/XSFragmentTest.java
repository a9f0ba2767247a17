/*
 * Robolectric tests that open XSActivity after setting its configuration through XSSDK.init and
 * static SdkConfig fields, then check the fragment placed in android.R.id.content. They cover the
 * URL its web view loads, listener calls, login reporting, restoring configuration after process
 * death, and how resume, back and destroy reach the web view. configure resets the shared static
 * state before each test, because SdkConfig, LoginState and DeviceInfo keep values across tests.
 * open, fragment and loaded form the chain each test uses: build the activity, find the fragment,
 * parse the last loaded URL.
 */
package com.callator.xuanshang.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.callator.xuanshang.XSActivity;
import com.callator.xuanshang.XSSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import lkxssdk.config.SdkConfig;
import lkxssdk.device.DeviceInfo;
import lkxssdk.state.LoginState;

@RunWith(RobolectricTestRunner.class)
public class XSFragmentTest {
    /**
     * Counts calls to SdkConfig.listener; JUnit makes a fresh instance per test, so it starts at 0
     * each time.
     */
    private int shown;

    @Before
    public void configure() {
        // The values reappear in the page query as mt_id m1, mt_userid u1 and share_level 3, and
        // in SdkConfig as mtId, mtKey, mtUserId and shareLevel.
        XSSDK.init("m1", "k1", "u1", 3);
        SdkConfig.oaid = "oa-1";
        SdkConfig.pageRouter = "task_union_detail?task_id=7";
        SdkConfig.listener = () -> shown++;
        // A null token keeps the login callback from reporting until a test sets one.
        LoginState.getInstance().token = null;
        // Zero lets the first test see that opening the page measures the screen.
        DeviceInfo.screenWidth = 0;
    }

    private static ActivityController<XSActivity> open(Bundle savedState) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XSActivity.class);
        ActivityController<XSActivity> page = Robolectric.buildActivity(XSActivity.class, intent);
        // Passing saved state makes setup a restore, as after the process was killed.
        return savedState == null ? page.setup() : page.setup(savedState);
    }

    private static XSFragment fragment(ActivityController<XSActivity> page) {
        return (XSFragment) page.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Uri loaded(ActivityController<XSActivity> page) {
        // The shadow records the URL of the wrapper's last load; parsing it lets tests read single
        // query parameters.
        return Uri.parse(shadowOf(fragment(page).webViewWrapper).getLastLoadedUrl());
    }

    @Test
    public void pageLoadsTheHomeUrlInWebParentAndTellsTheListener() {
        ActivityController<XSActivity> page = open(null);
        XSFragment fragment = fragment(page);
        int webParent = page.get().getResources().getIdentifier("webParent", "id", page.get().getPackageName());
        // The fragment's root view takes the webParent id, looked up by name at run time.
        assertEquals(webParent, fragment.getView().getId());
        assertEquals(fragment.webViewWrapper, ((ViewGroup) fragment.getView()).getChildAt(0));
        Uri url = loaded(page);
        assertEquals("m1 u1 oa-1 3 task_union_detail?task_id=7", url.getQueryParameter("mt_id") + " "
            + url.getQueryParameter("mt_userid") + " " + url.getQueryParameter("oaid") + " "
            + url.getQueryParameter("share_level") + " " + url.getQueryParameter("page_router"));
        // Opening the page calls the listener exactly once.
        assertEquals(1, shown);
        assertTrue(DeviceInfo.screenWidth > 0 && DeviceInfo.screenHeight > 0);
        // The login reports and refreshes only with a valid token.
        LoginState login = LoginState.getInstance();
        // Nothing was reported while the page opened, because the token was still null.
        assertEquals(0, login.reports);
        login.token = "t1";
        fragment.loginCallback.onResult(true, "");
        assertEquals(1, login.reports);
        assertEquals(1, login.refreshes);
    }

    @Test
    public void recreationRestoresTheConfigAndOnlyTaskUnionRoutes() {
        ActivityController<XSActivity> page = open(null);
        page.recreate();
        // Recreation keeps one fragment rather than adding a second, and the new one loads and
        // calls the listener again, hence 2.
        assertEquals(1, page.get().getSupportFragmentManager().getFragments().size());
        assertEquals("task_union_detail?task_id=7", loaded(page).getQueryParameter("page_router"));
        assertEquals(2, shown);

        // The process dies: the static config is gone, the saved state brings it back.
        Bundle saved = new Bundle();
        page.saveInstanceState(saved).pause().stop().destroy();
        // Clearing every field lets the assertion below show the values came back from the bundle
        // alone.
        SdkConfig.setMtParams(null, null, null);
        SdkConfig.oaid = null;
        SdkConfig.shareLevel = 0;
        SdkConfig.pageRouter = null;
        page = open(saved);
        // All six values, including mtKey k1, which never appears in the URL, are back after the
        // restore.
        assertEquals("m1 k1 u1 oa-1 3 task_union_detail?task_id=7", SdkConfig.mtId + " " + SdkConfig.mtKey + " "
            + SdkConfig.mtUserId + " " + SdkConfig.oaid + " " + SdkConfig.shareLevel + " " + SdkConfig.pageRouter);
        assertEquals("oa-1", loaded(page).getQueryParameter("oaid"));

        // Other routes are not saved; a missing oaid comes back as "".
        SdkConfig.pageRouter = "mine";
        SdkConfig.oaid = null;
        saved = new Bundle();
        page.saveInstanceState(saved).pause().stop().destroy();
        SdkConfig.pageRouter = "home";
        open(saved);
        // The saved state held no router for "mine", so the value set before reopening stays.
        assertEquals("home", SdkConfig.pageRouter);
        assertEquals("", SdkConfig.oaid);
    }

    @Test
    public void backResumeAndDestroy() {
        ActivityController<XSActivity> page = open(null);
        XSFragment fragment = fragment(page);
        ShadowWebView web = shadowOf(fragment.webViewWrapper);
        fragment.webViewWrapper.reloadOnResume = true;
        // Two resume cycles after the flag is set are expected to give one reload, not two.
        page.pause().resume().pause().resume();
        assertEquals(1, web.getReloadInvocations());

        web.setCanGoBack(true);
        // With history the back press goes back in the web view and keeps the activity; without
        // history it finishes.
        page.get().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.get().isFinishing());
        web.setCanGoBack(false);
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());

        page.pause().stop().destroy();
        assertTrue(web.wasDestroyCalled());
        // Destroying the page destroys the web view and also drops the fragment's reference to the
        // wrapper.
        assertNull(fragment.webViewWrapper);
        // A result after that has no page to go to.
        fragment.onActivityResult(1, 0, null);
    }
}
