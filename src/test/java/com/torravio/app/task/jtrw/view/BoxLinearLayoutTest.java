/*
 * Builds BoxLinearLayout from an attribute set alone and reads the GradientDrawable it sets as its
 * background. paint turns stroke width, stroke colour, fill and corners into one string for
 * comparison. The expected strings show the defaults: a light-grey d3d3d3 stroke, a white fill, a
 * 10 radius and a 2px stroke. gradient switches the fill to a leftColor-to-rightColor gradient.
 */
package com.torravio.app.task.jtrw.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;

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
public class BoxLinearLayoutTest {
    /** Attribute id and value pairs in, background out. */
    private static GradientDrawable background(Object... attrs) {
        AttributeSetBuilder builder = Robolectric.buildAttributeSet();
        // attrs alternates attribute ids and values, so even indexes hold ids and odd indexes hold
        // strings; an odd count would read past the end.
        for (int i = 0; i < attrs.length; i += 2) builder.addAttribute((Integer) attrs[i], (String) attrs[i + 1]);
        return (GradientDrawable) new BoxLinearLayout(RuntimeEnvironment.getApplication(), builder.build()).getBackground();
    }

    /** "stroke width, stroke colour, fill, corners" */
    private static String paint(GradientDrawable box) {
        // getCornerRadii is null when one radius covers all corners, so that radius is printed;
        // otherwise the eight per-corner values are printed.
        return String.format("%d %x %x %s", shadowOf(box).getStrokeWidth(), shadowOf(box).getStrokeColor(),
                box.getColor().getDefaultColor(), box.getCornerRadii() == null ? box.getCornerRadius() : Arrays.toString(box.getCornerRadii()));
    }

    @Test
    public void paintsAStrokedRoundedFill() {
        // px values are not scaled, so 6px stays 6.0. As soon as one corner is given, all corners
        // are set separately: with a 6px round, top-right 4px and bottom-right 8px, the unset
        // corners become 0, not 6.
        assertEquals("2 ffff0000 ff00ff00 6.0", paint(background(R.attr.boxroundedSize, "6px", R.attr.boxwideSize, "1dp",
                R.attr.boxColor, "#ff0000", R.attr.backgroudColor, "#00ff00")));
        // setCornerRadii's order: top-left, top-right, bottom-right, bottom-left.
        assertEquals("2 ffd3d3d3 ffffffff [0.0, 0.0, 4.0, 4.0, 8.0, 8.0, 0.0, 0.0]",
                paint(background(R.attr.boxroundedSize, "6px", R.attr.topright, "4px", R.attr.bottomright, "8px")));
        // A negative corner is none: radius 10.
        assertEquals("2 ffd3d3d3 ffffffff 10.0", paint(background(R.attr.topleft, "-3px")));
    }

    @Test
    public void paintsTheGradientFromTopToBottom() {
        // With gradient on, leftColor and rightColor become the gradient ends.
        GradientDrawable box = background(R.attr.gradient, "true", R.attr.leftColor, "#0000ff",
                R.attr.rightColor, "#ffff00");
        assertArrayEquals(new int[]{0xff0000ff, 0xffffff00}, box.getColors());
        assertEquals(GradientDrawable.Orientation.TOP_BOTTOM, box.getOrientation());
        // The gradient keeps the default stroke and the 10 radius.
        assertEquals("2 ffd3d3d3 10.0", shadowOf(box).getStrokeWidth() + " " + Integer.toHexString(shadowOf(box).getStrokeColor())
                + " " + box.getCornerRadius());
    }
}
