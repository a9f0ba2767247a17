/*
 * Gives a LinearLayout a GradientDrawable background built once from box_layout XML attributes:
 * rounded corners, a stroke, and either a flat fill or a top-to-bottom two-color gradient. Only
 * the two constructors that take attributes read them. The one-argument constructor keeps the
 * default background and leaves every field zero. Changing the public fields later redraws
 * nothing.
 */
package com.torravio.app.task.jtrw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torravio.app.task.jtrw.R;
import com.mtzq.tsdk.hx.UiUtils;

public class BoxLinearLayout extends LinearLayout {

    public int boxRoundedSize; //圆角
    public int boxColor; //框颜色
    public float boxWidth; //框宽度
    public int backgroundColor; //背景颜色

    public BoxLinearLayout(Context context) {
        super(context);
    }

    public int leftColor;
    public int rightColor;
    public boolean gradient;

    public BoxLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public BoxLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public final void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.box_layout);
        // The default 10 is raw pixels, not dp, because getDimension returns its fallback
        // unconverted.
        boxRoundedSize = (int) a.getDimension(R.styleable.box_layout_boxroundedSize, 10);
        // An unset stroke color is an opaque light grey, an unset fill opaque white.
        boxColor = a.getColor(R.styleable.box_layout_boxColor, 0xFFD3D3D3);
        backgroundColor = a.getColor(R.styleable.box_layout_backgroudColor, Color.WHITE);
        // boxWidth is read as a pixel dimension (1dp when unset) and truncated to int: it is the
        // stroke width as it stands.
        boxWidth = (int) a.getDimension(R.styleable.box_layout_boxwideSize, UiUtils.dip2px(context, 1));

        gradient = a.getBoolean(R.styleable.box_layout_gradient,false);
        // 0xFFFFFF has zero alpha, so an unset gradient end is transparent.
        leftColor = a.getColor(R.styleable.box_layout_leftColor,0xFFFFFF);
        rightColor = a.getColor(R.styleable.box_layout_rightColor,0xFFFFFF);

        // Per-corner radii default to 0. If any one is positive, setCornerRadii is used and
        // boxRoundedSize is ignored. For example, topleft 8px alone gives {8,8,0,0,0,0,0,0},
        // leaving the other three corners square.
        int lefttop = (int) a.getDimension(R.styleable.box_layout_topleft, 0);
        int righttop = (int) a.getDimension(R.styleable.box_layout_topright, 0);
        int leftbottom = (int) a.getDimension(R.styleable.box_layout_bottomleft, 0);
        int rightbottom = (int) a.getDimension(R.styleable.box_layout_bottomright, 0);

        // Each corner gives an x and a y radius, making the eight values that setCornerRadii
        // takes, in its order: top-left, top-right, bottom-right, bottom-left.
        float[] outerRadii = new float[]{lefttop, lefttop,
                righttop, righttop,
                rightbottom, rightbottom,
                leftbottom, leftbottom};

        int strokewidth = (int) boxWidth;
        // In the gradient branch the two colors are the fill, so backgroundColor is not used.
        if(gradient){
            int[] colors = new int[]{leftColor,rightColor};
            GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            if (lefttop > 0 || righttop > 0 || leftbottom > 0 || rightbottom > 0)
                gradientDrawable.setCornerRadii(outerRadii);
            else
                gradientDrawable.setCornerRadius(boxRoundedSize);
            gradientDrawable.setStroke(strokewidth, boxColor);
            setBackground(gradientDrawable);
        }else {
            GradientDrawable drawable = new GradientDrawable();
            if (lefttop > 0 || righttop > 0 || leftbottom > 0 || rightbottom > 0)
                drawable.setCornerRadii(outerRadii);
            else
                drawable.setCornerRadius(boxRoundedSize);
            drawable.setStroke(strokewidth, boxColor);
            drawable.setColor(backgroundColor);
            setBackground(drawable);
        }
        // Recycled only after every attribute has been read.
        a.recycle();
    }


}
