/*
 * Draws a rounded progress bar: a light grey track across the full width and, on top, a filled
 * part whose width is currentCount percent of the view width. setCurrentCount clamps the value and
 * requests a redraw. onDraw reuses one Paint and one RectF for both shapes.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralvebex.androidlingshangmen.R;

/**
 * 积分进度条：灰色底条上按百分比（0~100）画出已完成的部分。
 */
public class ProgressView extends View {

    /**
     * Percentage held within 0..100 by setCurrentCount; it is zero until that is first called, so
     * a new bar shows only the track.
     */
    private float currentCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param currentCount 百分比，超出 0~100 的部分按边界画
     */
    public void setCurrentCount(float currentCount) {
        // Clamps input that is out of range, e.g. 130 becomes 100 and -5 becomes 0, so onDraw
        // never fills past the view's right edge.
        this.currentCount = Math.max(0, Math.min(100, currentCount));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 没给定高度时用 8dp
        int height = resolveSize((int) (8 * getResources().getDisplayMetrics().density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height gives fully rounded ends; for a height of 16px the
        // radius is 8.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(0xFFE0E0E0);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // At zero no fill is drawn, so only the grey track shows.
        if (currentCount > 0) {
            // Only the right edge changes and the track rect is reused: at width 300 and
            // currentCount 40 the fill spans 0..120.
            rect.right = getWidth() * currentCount / 100f;
            paint.setColor(getResources().getColor(R.color.red_main));
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
