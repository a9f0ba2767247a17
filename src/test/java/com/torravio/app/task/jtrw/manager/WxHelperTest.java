/*
 * Tests WxHelper.toMiniProgram through its singleton. On a Robolectric device without WeChat it
 * shows one toast asking for WeChat to be installed and neither starts an activity nor sends a
 * broadcast. With a null activity it returns without any toast.
 */
package com.torravio.app.task.jtrw.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The WeChat OpenSDK's classes carry no stack map frames; Robolectric rewrites them so the JVM loads them. */
@RunWith(RobolectricTestRunner.class)
public class WxHelperTest {
    @Test
    public void withoutWeChatShowsTheInstallToastAndSendsNothing() {
        // A real activity, built and set up, serves as the context for the toast and any launch.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WxHelper.getInstance().toMiniProgram("wx0123", "pages/task?id=7", "gh_0123", activity);

        // The toast text is compared exactly; it asks the user to install WeChat first.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void aFailureInsideTheSdkReturnsQuietly() {
        // With a null activity nothing is shown, so no toast count is left from this call.
        WxHelper.getInstance().toMiniProgram("wx0123", "pages/index", "gh_0123", null);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
