/*
 * Builds BoxRelativeLayout from attribute sets and checks its GradientDrawable background and its
 * press feedback. The background is a solid fill or a gradient, with one radius or separate
 * corners. After setClickStatus(true), a press inside an inset area paints stroke and fill in the
 * down colour until the finger moves out, lifts or cancels. setBoxColor and setBoxBackColor
 * recolour the same drawable, and a size listener is told when the size changes.
 */
package com.torravio.app.task.jtrw.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.torravio.app.task.jtrw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.AttributeSetBuilder;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** At xhdpi (density 2) a box width of 1dp is a 2px stroke, as when none is given. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class BoxRelativeLayoutTest {
    /** From attribute id and value pairs. */
    private static BoxRelativeLayout inflate(Object... attrs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // attrs alternates attribute ids and values, so even indexes hold ids and odd indexes hold
        // strings.
        for (int i = 0; i < attrs.length; i += 2) builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        return new BoxRelativeLayout(RuntimeEnvironment.getApplication(), builder.build());
    }

    /** "stroke width, stroke colour, fill or gradient, corners" */
    private static String paint(View view) {
        GradientDrawable box = (GradientDrawable) view.getBackground();
        int[] colors = box.getColors();
        // getColors is null for a solid fill, so the fill colour is printed; otherwise the
        // orientation and the two gradient end colours are printed.
        return String.format("%d %x %s %s", shadowOf(box).getStrokeWidth(), shadowOf(box).getStrokeColor(), colors == null
                ? String.format("%x", box.getColor().getDefaultColor()) : String.format("%s %x-%x", box.getOrientation(), colors[0], colors[1]),
                box.getCornerRadii() == null ? box.getCornerRadius() : Arrays.toString(box.getCornerRadii()));
    }

    private static String touch(BoxRelativeLayout box, int action, float x, float y) {
        // Sends one event at (x, y) through the view's normal touch dispatch and returns the paint
        // that results.
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        return paint(box);
    }

    @Test
    public void paintsAStrokedFillOrAGradientWithItsCorners() {
        // As in the linear layout, px corners are unscaled and 1dp is a 2px stroke at xhdpi.
        assertEquals("2 ffff0000 ff00ff00 6.0", paint(inflate(R.attr.boxroundedSize, "6px", R.attr.boxwideSize, "1dp",
                R.attr.boxColor, "#ff0000", R.attr.backgroudColor, "#00ff00")));
        assertEquals("2 ffd3d3d3 ffffffff [0.0, 0.0, 4.0, 4.0, 8.0, 8.0, 0.0, 0.0]",
                paint(inflate(R.attr.topright, "4px", R.attr.bottomright, "8px")));

        // Without orient, the gradient runs LEFT_RIGHT. A lone 5px bottom-left corner gives radii
        // only at that corner.
        assertEquals("2 ffff0000 LEFT_RIGHT ff0000ff-ffffff00 [0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 5.0, 5.0]",
                paint(inflate(R.attr.gradient, "true", R.attr.leftColor, "#0000ff", R.attr.rightColor, "#ffff00",
                        R.attr.boxColor, "#ff0000", R.attr.boxwideSize, "1dp", R.attr.bottomleft, "5px")));
        // orient "2" selects TOP_BOTTOM.
        assertEquals("2 ffd3d3d3 TOP_BOTTOM ff0000ff-ffffff00 10.0", paint(inflate(R.attr.gradient, "true",
                R.attr.orient, "2", R.attr.leftColor, "#0000ff", R.attr.rightColor, "#ffff00")));
    }

    @Test
    public void showsThePressedColourInsideTheInsetUntilMoveOutUpOrCancel() {
        BoxRelativeLayout box = inflate(R.attr.boxColor, "#ff0000", R.attr.backgroudColor, "#00ff00");
        // At 200 by 100, with a 6px side margin and 10px at top and bottom, a press must land
        // within x 6..194 and y 10..90; (190, 80) does and (5, 50) does not.
        box.layout(0, 0, 200, 100);
        box.setDownColor(0xff0000ff);
        String pressed = "2 ff0000ff ff0000ff 10.0", normal = "2 ffff0000 ff00ff00 10.0";
        // Before setClickStatus(true), a press changes nothing.
        assertEquals(normal, touch(box, MotionEvent.ACTION_DOWN, 100, 50));

        box.setClickStatus(true);
        assertEquals(pressed, touch(box, MotionEvent.ACTION_DOWN, 100, 50));
        // Out means more than 6px across or 10px up or down from where the press began.
        assertEquals(normal, touch(box, MotionEvent.ACTION_MOVE, 100, 61));
        assertEquals(pressed, touch(box, MotionEvent.ACTION_MOVE, 105, 58));
        assertEquals(normal, touch(box, MotionEvent.ACTION_UP, 105, 58));
        assertEquals(pressed, touch(box, MotionEvent.ACTION_DOWN, 190, 80));
        assertEquals(normal, touch(box, MotionEvent.ACTION_CANCEL, 190, 80));
        // Too near a side (6px; 10px at top and bottom) to press.
        assertEquals(normal, touch(box, MotionEvent.ACTION_DOWN, 5, 50));
    }

    @Test
    public void recoloursTheBoxAndTellsOfItsSize() {
        BoxRelativeLayout box = inflate(R.attr.boxwideSize, "1dp", R.attr.boxColor, "#ff0000", R.attr.backgroudColor, "#00ff00");
        // Both setters recolour the existing drawable, and the stroke width stays 2.
        box.setBoxBackColor(0xffffff00);
        box.setBoxColor(0xff0000ff);
        assertEquals("2 ff0000ff ffffff00 10.0", paint(box));

        int[] sizeChanges = {0};
        // The count lives in an array so the lambda can change it.
        box.setSizeListener(() -> sizeChanges[0]++);
        int exactly200 = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        // The first measure does not call the listener. After a layout at 200 by 200 and a fresh
        // measure, it has been called once.
        box.measure(exactly200, exactly200);
        assertEquals(0, sizeChanges[0]);
        box.layout(0, 0, 200, 200);
        box.requestLayout();
        box.measure(exactly200, exactly200);
        assertEquals(1, sizeChanges[0]);

        // Built without attributes it has no box to recolour.
        BoxRelativeLayout plain = new BoxRelativeLayout(RuntimeEnvironment.getApplication());
        plain.setBoxBackColor(0xffffff00);
        plain.setBoxColor(0xff0000ff);
        assertNull(plain.getBackground());
    }
}
