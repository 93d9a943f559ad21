/*
 * Draws a horizontal row of filled circles, one per page, for an advertising pager. The setters
 * store size, spacing, colour, alignment, count and selected index; size changes call
 * requestLayout and visual changes call invalidate. onMeasure asks for exactly the width of the
 * dots plus padding and the height of one dot. onDraw places the row inside the padded area
 * according to gravity, centres it vertically, and paints the selected index in the selected
 * colour and every other dot in the normal colour.
 */
package com.calnenix.android.advertiseview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

/**
 * 广告页的圆点指示器：count 个圆点，当前页的圆点用选中颜色，整排按 gravity 对齐。
 */
public class IndecatorView extends View {

    /**
     * Number of dots; zero or less draws nothing and measures zero dot width.
     */
    private int count;
    /**
     * Index compared against each dot in onDraw; an out-of-range value leaves every dot in the
     * normal colour.
     */
    private int selected;
    private int gravity = Gravity.CENTER;
    /**
     * Gap between neighbouring dots in pixels; starts at 3dp and is set in dp through setSpace.
     */
    private int space;
    /**
     * Dot radius in pixels, so each dot is 2 * radius wide and tall.
     */
    private int radius;
    private int normalColor = 0x99ffffff;
    private int selectedColor = 0xffffffff;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndecatorView(Context context) {
        this(context, null);
    }

    public IndecatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dip2px(3);
        space = dip2px(3);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }

    /**
     * @param spaceDp 圆点之间的间距（dp）
     */
    public void setSpace(int spaceDp) {
        // The width changes, so a new measure pass is needed as well as a redraw.
        this.space = dip2px(spaceDp);
        requestLayout();
        invalidate();
    }

    public void setIndicatorColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    /**
     * @param radiusDp 圆点半径（dp）
     */
    public void setIndicatorColor(int normalColor, int selectedColor, int radiusDp) {
        // Radius changes both size and look, so this overload remeasures after the two-argument
        // overload redraws.
        this.radius = dip2px(radiusDp);
        setIndicatorColor(normalColor, selectedColor);
        requestLayout();
    }

    public void setSelected(int index) {
        this.selected = index;
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void release() {
        count = 0;
        selected = 0;
    }

    private int dotsWidth() {
        // Example: count 3, radius 6px, space 6px gives 3 * 12 + 2 * 6 = 48px; space only sits
        // between dots, hence count - 1.
        return count <= 0 ? 0 : count * radius * 2 + (count - 1) * space;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dotsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(radius * 2 + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        int contentLeft = getPaddingLeft();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // START and END are turned into LEFT or RIGHT by the layout direction; any other
        // horizontal gravity, including none, falls through to centring.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        int x;
        if (horizontal == Gravity.RIGHT) {
            x = contentLeft + contentWidth - dotsWidth();
        } else if (horizontal == Gravity.LEFT) {
            x = contentLeft;
        } else {
            // Example: padding 10, content width 100, dots 48 gives x = 10 + 26 = 36.
            x = contentLeft + (contentWidth - dotsWidth()) / 2;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == selected ? selectedColor : normalColor);
            // x is the dot's left edge, so the centre is x + radius; x then advances by one
            // diameter plus one gap.
            canvas.drawCircle(x + radius, cy, radius, paint);
            x += radius * 2 + space;
        }
    }

    private int dip2px(float dp) {
        // Adds 0.5 before truncating to round to the nearest pixel, e.g. 3dp at density 2.75 gives
        // 8.25 + 0.5, truncated to 8.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
