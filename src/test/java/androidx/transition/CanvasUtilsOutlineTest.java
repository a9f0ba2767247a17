/*
 * Robolectric tests that call the one-letter static overloads of
 * CanvasUtils$$ExternalSyntheticApiModelOutline0 with platform objects and then assert on what
 * comes back or on the arguments afterwards. The first test covers the overloads taking nothing, a
 * package with two ints, and a map of regions to views; the second covers an EditorInfo with a
 * MIME type array and a ViewPager2 with styled attributes. The second test turns a static View
 * flag on and turns it off in finally, so later tests see it off again.
 */
package androidx.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.app.Notification;
import android.content.res.TypedArray;
import android.graphics.Region;
import android.media.session.MediaSessionManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.viewpager2.widget.ViewPager2;

import com.torravio.app.task.jtrw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CanvasUtilsOutlineTest {
    @Test
    public void buildsTheStyleTheUserInfoAndTheTouchDelegateInfo() {
        // Only the class of the result is compared, not its contents.
        assertEquals(Notification.DecoratedMediaCustomViewStyle.class, CanvasUtils$$ExternalSyntheticApiModelOutline0.m().getClass());

        MediaSessionManager.RemoteUserInfo user = CanvasUtils$$ExternalSyntheticApiModelOutline0.m("com.host", 4321, 10087);
        // Joining the three fields with spaces checks package, pid and uid in one comparison, in
        // the order they were passed.
        assertEquals("com.host 4321 10087", user.getPackageName() + " " + user.getPid() + " " + user.getUid());

        Application app = RuntimeEnvironment.getApplication();
        Map<Region, View> targets = new HashMap<>();
        // The two regions sit side by side without overlapping and map to separate views, so a
        // count of 2 is expected.
        targets.put(new Region(0, 0, 10, 10), new View(app));
        targets.put(new Region(10, 0, 20, 10), new View(app));
        assertEquals(2, CanvasUtils$$ExternalSyntheticApiModelOutline0.m(targets).getRegionCount());
        // An empty map is expected to be refused with IllegalArgumentException rather than give
        // zero regions.
        assertThrows(IllegalArgumentException.class, () -> CanvasUtils$$ExternalSyntheticApiModelOutline0.m(Collections.emptyMap()));
    }

    @Test
    public void setsTheEditorsMimeTypesAndSavesTheViewPagersAttributes() {
        EditorInfo editorInfo = new EditorInfo();
        String[] types = {"image/png", "image/gif"};
        CanvasUtils$$ExternalSyntheticApiModelOutline0.m(editorInfo, types);
        // assertSame expects the very array passed in, not a copy.
        assertSame(types, editorInfo.contentMimeTypes);

        Application app = RuntimeEnvironment.getApplication();
        ViewPager2 pager = new ViewPager2(app);
        // Builds an attribute set holding two box_layout attributes, a colour and a boolean, as an
        // XML layout would supply them.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.boxColor, "#ff0000").addAttribute(R.attr.gradient, "true").build();
        TypedArray array = app.obtainStyledAttributes(attrs, R.styleable.box_layout);
        // Views keep and show this data only while view attribute debugging is on.
        ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", true);
        try {
            CanvasUtils$$ExternalSyntheticApiModelOutline0.m(pager, app, R.styleable.box_layout, attrs, array, 0, 0);
            // Only the keys are compared: the saved map should hold exactly the two attributes
            // given, whatever their values.
            assertEquals(new HashSet<>(Arrays.asList(R.attr.boxColor, R.attr.gradient)),
                    pager.getAttributeSourceResourceMap().keySet());
        } finally {
            ReflectionHelpers.setStaticField(View.class, "sDebugViewAttributes", false);
            // The TypedArray is recycled after the call that reads it, whether or not the
            // assertion passed.
            array.recycle();
        }
    }
}
