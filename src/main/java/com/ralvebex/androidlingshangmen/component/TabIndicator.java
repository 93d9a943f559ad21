/*
 * Draws a bar under a row of equal-width tabs that slides as a ViewPager scrolls. setViewPager
 * records the current page and adds a page-change listener, which updates position and offset and
 * requests redraws. onDraw divides the width by the adapter's page count and places the bar from
 * those two fields. Nothing is drawn until setViewPager is given a pager whose adapter has at
 * least one page.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.ralvebex.androidlingshangmen.R;

/**
 * 标签下方的滑动指示条：宽度按页数等分，跟随 ViewPager 滚动。
 */
public class TabIndicator extends View {

    private ViewPager viewPager;
    private int position;
    /**
     * Fraction 0..1 of the way from page position toward the next page, as reported by
     * onPageScrolled.
     */
    private float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TabIndicator(Context context) {
        super(context);
        initView();
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        paint.setColor(getResources().getColor(R.color.red_main));
    }

    /**
     * 以附加监听的方式跟随翻页，不替换 ViewPager 已有的监听。
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Starts at the current page so the bar is placed correctly before any scroll event
        // arrives.
        position = pager.getCurrentItem();
        offset = 0;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                position = pos;
                offset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                // The new page is only applied when no scroll is under way. During a swipe
                // onPageScrolled already moves the bar, and setting position while offset is
                // nonzero would draw the bar at the new page plus the old offset.
                if (offset == 0) {
                    position = pos;
                    invalidate();
                }
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 没给定高度时用 2dp
        int height = resolveSize((int) (2 * getResources().getDisplayMetrics().density + 0.5f), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or adapter the page count is unknown, so nothing is drawn.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count <= 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        // 指示条比标签窄一些，两边各留 1/6
        float inset = tabWidth / 6;
        // With count 3 and width 300, tabWidth is 100 and inset is about 16.7. At position 1 with
        // offset 0.5, left is 150 and the bar spans about 166.7 to 233.3.
        float left = (position + offset) * tabWidth;
        canvas.drawRect(left + inset, 0, left + tabWidth - inset, getHeight(), paint);
    }
}
