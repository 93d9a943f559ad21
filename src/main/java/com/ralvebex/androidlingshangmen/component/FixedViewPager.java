/*
 * One internal OnPageChangeListener registered from each constructor forwards the scroll,
 * selection and scroll-state events. The onRestoreInstanceState override reports the restore. All
 * four calls reach whichever FixedViewPagerListener is set at that moment.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager 的页面事件转给 FixedViewPagerListener。用 addOnPageChangeListener 注册，
 * 其它监听（如 TabIndicator）照样收到页面变化。多点触摸时 ViewPager 偶尔抛出的
 * IllegalArgumentException 在这里吞掉。
 */
public class FixedViewPager extends ViewPager {

    /**
     * Only one listener is held: setting another replaces it, and setting null stops forwarding
     * because every forward checks for null.
     */
    private FixedViewPagerListener listener;

    public interface FixedViewPagerListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);

        void onRestoreInstanceState(Parcelable state);
    }

    public FixedViewPager(Context context) {
        super(context);
        initView();
    }

    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Registered once per instance, so setting a new listener later changes only where the
        // calls go.
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null) listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
    }

    public void setViewPagerListener(FixedViewPagerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The base class restores its state first, so the listener is called only after that
        // restore.
        super.onRestoreInstanceState(state);
        if (listener != null) listener.onRestoreInstanceState(state);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the base class throws, the event counts as not intercepted, so the children keep
        // receiving the gesture.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            // Returning false here reports the event as unhandled instead of letting the exception
            // end the touch dispatch.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
