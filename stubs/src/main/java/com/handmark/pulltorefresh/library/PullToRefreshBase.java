// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library.PullToRefreshBase), which no
// registry here serves. A vertical layout: a header strip, the refreshable view, a footer strip. A drag down
// at the top of the view, or up at its end, further than a threshold reports a refresh to the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private float mDownX;
    private float mDownY;
    /** 0: no pull, 1: pulling from the start, -1: pulling from the end. */
    private int mPulling;
    private boolean mRefreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The XML padding is meant for the list, which reads it from the same attributes.
        setPadding(0, 0, 0, 0);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (40 * context.getResources().getDisplayMetrics().density);

        mHeader = createStrip(context);
        mFooter = createStrip(context);
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createStrip(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setTextSize(14);
        tv.setVisibility(GONE);
        return tv;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    /** Hides the header or footer shown since the last refresh, and allows the next pull. */
    public final void onRefreshComplete() {
        mRefreshing = false;
        mPulling = 0;
        showStrip(mHeader, 0, null);
        showStrip(mFooter, 0, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) {
                    mPulling = pullDirection(ev.getX() - mDownX, ev.getY() - mDownY);
                }
                return mPulling != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPulling == 0) {
                    mPulling = pullDirection(ev.getX() - mDownX, ev.getY() - mDownY);
                }
                if (mPulling != 0) {
                    int distance = pullDistance(ev);
                    showStrip(mPulling > 0 ? mHeader : mFooter, distance,
                            distance >= mThreshold ? "松开刷新" : (mPulling > 0 ? "下拉刷新" : "上拉加载更多"));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mPulling != 0 && pullDistance(ev) >= mThreshold) {
                    startRefresh(mPulling > 0);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    /** 1 for a pull from the start, -1 for a pull from the end, 0 when the move starts no pull. */
    private int pullDirection(float dx, float dy) {
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) < Math.abs(dx)) {
            return 0;
        }
        if (dy > 0 && isReadyForPullStart()) {
            return 1;
        }
        if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    private int pullDistance(MotionEvent ev) {
        return (int) Math.max(0, (ev.getY() - mDownY) * mPulling / FRICTION);
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        showStrip(fromStart ? mHeader : mFooter, mThreshold, fromStart ? "正在刷新..." : "正在加载...");
        if (mListener != null) {
            if (fromStart) {
                mListener.onPullDownToRefresh(this);
            } else {
                mListener.onPullUpToRefresh(this);
            }
        }
    }

    private void showStrip(TextView strip, int height, String text) {
        strip.setText(text);
        strip.setVisibility(height > 0 ? VISIBLE : GONE);
        LayoutParams lp = (LayoutParams) strip.getLayoutParams();
        lp.height = height;
        strip.setLayoutParams(lp);
    }
}
