/*
 * Gives a RelativeLayout a rounded, stroked background built from box_layout XML attributes, with
 * an optional left-to-right or top-to-bottom gradient and a pressed look. The drawable is kept in
 * backgroundDrawable, so later calls can change its stroke or fill in place. After
 * setClickStatus(true) and setDownColor, onTouchEvent paints stroke and fill with downColor while
 * a press lasts. On lift, cancel, or sliding away, it restores the colors captured at inflation. A
 * size listener runs after measuring once the view has a height.
 */
package com.torravio.app.task.jtrw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.torravio.app.task.jtrw.R;
import com.mtzq.tsdk.hx.UiUtils;

public class BoxRelativeLayout extends RelativeLayout {

    /**
     * Default 10 is raw pixels, used only when no per-corner radius is positive.
     */
    public int roundedSize;
    public int boxColor; //框颜色
    public float boxWidth; //框宽度
    public int backgroundColor; //背景颜色
    public int downColor;  //按下颜色

    /**
     * Null after the one-argument constructor, in which case setStrokeAndFill, setBoxBackColor and
     * setBoxColor do nothing.
     */
    public GradientDrawable backgroundDrawable;
    public Context context;

    public BoxRelativeLayout(Context context) {
        super(context);
    }

    public OnSizeChangedListener sizeListener;

    public int leftColor;
    public int rightColor;
    public int orient;
    public boolean gradient;

    public BoxRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BoxRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public final void applyBackground() {
        setBackground(backgroundDrawable);
    }

    /**
     * Keeps the stroke width read at inflation and changes only the two colors, then reapplies the
     * drawable.
     */
    public void setStrokeAndFill(int stroke, int fill) {
        if (backgroundDrawable != null) {
            int strokeWidth = (int) boxWidth;
            backgroundDrawable.setStroke(strokeWidth, stroke);
            backgroundDrawable.setColor(fill);
            applyBackground();
        }
    }


    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.box_layout);
        roundedSize = (int) a.getDimension(R.styleable.box_layout_boxroundedSize, 10);
        boxColor = a.getColor(R.styleable.box_layout_boxColor, 0xFFD3D3D3);
        this.backgroundColor = a.getColor(R.styleable.box_layout_backgroudColor, Color.WHITE);
        // In pixels already (1dp when unset): the stroke width as it stands.
        boxWidth = (int) a.getDimension(R.styleable.box_layout_boxwideSize, UiUtils.dip2px(context, 1));
        // These are the colors a touch release restores; setBoxColor and setBoxBackColor do not
        // update them, so the next release returns to the inflation colors.
        this.normalFillColor = this.backgroundColor;
        this.normalStrokeColor = this.boxColor;

        gradient = a.getBoolean(R.styleable.box_layout_gradient, false);
        // 1 (the default) gives a left-to-right gradient and 2 a top-to-bottom one.
        orient = a.getInteger(R.styleable.box_layout_orient, 1);
        // Unset ends default to 0xFFFFFF, which has zero alpha and so is transparent.
        leftColor = a.getColor(R.styleable.box_layout_leftColor, 0xFFFFFF);
        rightColor = a.getColor(R.styleable.box_layout_rightColor, 0xFFFFFF);
        this.context = context;
        int lefttop = (int) a.getDimension(R.styleable.box_layout_topleft, 0);
        int righttop = (int) a.getDimension(R.styleable.box_layout_topright, 0);
        int leftbottom = (int) a.getDimension(R.styleable.box_layout_bottomleft, 0);
        int rightbottom = (int) a.getDimension(R.styleable.box_layout_bottomright, 0);

        float[] outerRadii = new float[]{
                lefttop, lefttop,
                righttop, righttop,
                rightbottom, rightbottom,
                leftbottom, leftbottom
        };

        int strokewidth = (int) boxWidth;
        if (gradient) {
            int[] colors = new int[]{leftColor, rightColor};
            if (1 == orient) {
                backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            } else if (2 == orient) {
                backgroundDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
            }
            if (lefttop > 0 || righttop > 0 || leftbottom > 0 || rightbottom > 0)
                backgroundDrawable.setCornerRadii(outerRadii);
            else
                backgroundDrawable.setCornerRadius(roundedSize);
            backgroundDrawable.setStroke(strokewidth, boxColor);
        } else {
            backgroundDrawable = new GradientDrawable();
            if (lefttop > 0 || righttop > 0 || leftbottom > 0 || rightbottom > 0)
                backgroundDrawable.setCornerRadii(outerRadii);
            else
                backgroundDrawable.setCornerRadius(roundedSize);
            backgroundDrawable.setStroke(strokewidth, boxColor);
            // Only the flat branch sets a fill; in the gradient branch the gradient colors are the
            // fill.
            backgroundDrawable.setColor(backgroundColor);
        }
        // Applied here so the background is in place as soon as the view is inflated.
        applyBackground();
        a.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight reflects the last layout, so the measure before the first layout does not
        // fire. After that the listener runs on every measure pass, not just when the size
        // changes.
        if (sizeListener != null && getHeight() > 0) sizeListener.onSizeChanged();
    }

    public interface OnSizeChangedListener {
        void onSizeChanged();
    }

    /**
     * Touch feedback is off until setClickStatus(true).
     */
    public boolean clickEnabled = false;
    public int normalFillColor;
    public int normalStrokeColor;

    public void setClickStatus(boolean enable) {
        clickEnabled = enable;
    }

    public void setDownColor(int color) {
        this.downColor = color;
    }


    public float downX, downY;//手指按下的X/Y坐标。
    public int width, height;//主视图的宽和高。
    /**
     * One-shot flags: each restore or re-press on move happens at most once per press, and
     * ACTION_DOWN rearms both.
     */
    public boolean normalStrokePending = true;
    public boolean pressedStylePending = true;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickEnabled) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                width = getWidth();
                height = getHeight();
                this.downX = event.getX();
                this.downY = event.getY();
                // Pressed colors apply only when the press lands more than 6px in from the sides
                // and 10px from the top and bottom. For a 100x40 view, x must be in (6,94) and y
                // in (10,30).
                if (this.downX > 6 && downX < width - 6 && downY > 10 && downY < height - 10) {
                    setStrokeAndFill(downColor, downColor);
                    normalStrokePending = true;
                    pressedStylePending = true;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Restores on every lift, whether or not the press showed the pressed look.
                setStrokeAndFill(normalStrokeColor, normalFillColor);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float currentX = event.getX();
                float currentY = event.getY();
                // A move counts as leaving the button once it is more than 6px away horizontally
                // or 10px vertically from the down point.
                if ((currentX - downX > 6 || downX - currentX > 6) || (currentY - downY > 10 || downY - currentY > 10)) {
                    if (normalStrokePending) {
                        setStrokeAndFill(normalStrokeColor, normalFillColor);
                        normalStrokePending = false;
                    }
                    //滑动出了按钮区域。
                } else { //点击后滑动回来了
                    if (pressedStylePending) {
                        setStrokeAndFill(downColor, downColor);
                        pressedStylePending = false;
                    }
                }
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                setStrokeAndFill(normalStrokeColor, normalFillColor);
            }
        }
        // The return comes from the superclass. A view that is not clickable returns false on
        // ACTION_DOWN and then gets no up or move events, so the feedback also needs the view to
        // be clickable.
        return super.onTouchEvent(event);
    }

    public void setSizeListener(OnSizeChangedListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * Changes the fill in place without touching normalFillColor.
     */
    public void setBoxBackColor(int color) {
        if (backgroundDrawable != null) {
            backgroundDrawable.setColor(color);
            applyBackground();
        }
    }

    /**
     * Changes the stroke color at the inflation width, leaving normalStrokeColor as it was.
     */
    public void setBoxColor(int color) {
        if (backgroundDrawable != null) {
            int strokeWidth = (int) boxWidth;
            backgroundDrawable.setStroke(strokeWidth, color);
            applyBackground();
        }
    }
}
