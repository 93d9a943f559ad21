/*
 * Every adapter item becomes a real child in fillViews. fillViews runs from onMeasure or onLayout
 * only while dataChanged is set; setAdapter and the observer set that flag and request layout.
 * onMeasure sums the child widths into contentWidth, and onLayout places the children side by
 * side. Every scrollTo is clamped to the range 0 to maxScroll. onInterceptTouchEvent claims a
 * gesture once it becomes a horizontal drag. onTouchEvent then drags, starts a fling that
 * computeScroll carries out, or turns a short tap into an item click.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向滚动的列表。每个数据项一个子view，从左到右排列，手指左右拖动或快速滑动时滚动。
 * 点在子view上（且没有被其中可点击的控件接收）时回调 OnItemClickListener；没有设置监听时，
 * 点击交给外层的列表行或可点击的父view。setAdapter 不会立即读取数据，数据在下次布局时读取。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set when the children no longer match the adapter. It starts true so the first measure
     * builds them, and only the end of fillViews clears it.
     */
    private boolean dataChanged = true;
    /**
     * Filled only while fillViews runs; oldTypes keeps each child's view type between fills so
     * reuse can match by position.
     */
    private final List<View> oldViews = new ArrayList<>();
    private final List<Integer> oldTypes = new ArrayList<>();
    private int contentWidth;

    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    /**
     * downX and downY are where the gesture began, used by the slop and tap checks; lastX is the
     * previous drag position, used for each move's scroll step.
     */
    private float downX, downY, lastX;
    private boolean dragging;

    /**
     * Any change or invalidation marks the children stale and requests layout, so the rebuild
     * happens in the next measure pass rather than in this callback.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFling = configuration.getScaledMinimumFlingVelocity();
        maxFling = configuration.getScaledMaximumFlingVelocity();
        setWillNotDraw(false);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * 再次设置同一个adapter也会重新读取数据，并回到最左边。
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // A running fling is stopped before the reset to 0; otherwise computeScroll would keep
        // moving the new content to the old fling's positions.
        scroller.forceFinished(true);
        scrollTo(0, 0);
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Child indexes equal data positions after fillViews, and out-of-range positions are
        // ignored. The target is the child's left edge minus the left padding, clamped, so a child
        // near the end scrolls only as far as maxScroll.
        if (position >= 0 && position < getChildCount()) {
            scrollTo(clamp(getChildAt(position).getLeft() - getPaddingLeft()), 0);
        }
    }

    /**
     * 重新取出所有数据项的view。同一位置、同一类型的旧view作为 convertView 交给adapter复用。
     */
    private void fillViews() {
        oldViews.clear();
        for (int i = 0; i < getChildCount(); i++) {
            oldViews.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        List<Integer> types = new ArrayList<>();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            View convertView = null;
            // Reuse matches by position and view type. Example: old types [0, 1] and new types [0,
            // 0] give a convertView to position 0 only.
            if (i < oldViews.size() && oldTypes.get(i) == type) {
                convertView = oldViews.get(i);
            }
            View child = adapter.getView(i, convertView, this);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // addViewInLayout skips the requestLayout that addView would trigger, since this
            // already runs inside measure or layout; -1 appends, which keeps child index equal to
            // data position.
            addViewInLayout(child, -1, params, true);
            types.add(type);
        }
        oldViews.clear();
        oldTypes.clear();
        oldTypes.addAll(types);
        dataChanged = false;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            fillViews();
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        int maxHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureItem(child, heightMode, heightSize - verticalPadding);
            contentWidth += child.getMeasuredWidth();
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }

        int height;
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = maxHeight + verticalPadding;
            // Example: AT_MOST 300 with padding 10 + 10 and a tallest child of 120 gives 140; a
            // tallest child of 400 gives 300.
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }
        // 高度定下来之后，match_parent 的子view按这个高度重新量
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams().height == LayoutParams.MATCH_PARENT) {
                measureItem(child, MeasureSpec.EXACTLY, height - verticalPadding);
            }
        }

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Without an exact width the view wraps its content plus horizontal padding, limited by
        // any AT_MOST size; wider content is reached by scrolling.
        int width = contentWidth + getPaddingLeft() + getPaddingRight();
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        setMeasuredDimension(width, height);
    }

    private void measureItem(View child, int heightMode, int height) {
        LayoutParams params = child.getLayoutParams();
        // Only a positive fixed width is used exactly; wrap_content and match_parent both get
        // UNSPECIFIED, so each child takes its own preferred width.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (params.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else if (params.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.AT_MOST);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dataChanged) {
            // 数据在量过之后又变了：重新量一次再摆放
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            child.layout(left, top, left + width, top + child.getMeasuredHeight());
            left += width;
        }
        // Clamps again in case the content shrank, for example when fewer items bring maxScroll
        // below the old offset.
        scrollTo(clamp(getScrollX()), 0);
    }

    private int maxScroll() {
        // Example: contentWidth 900, paddings of 10 each and width 500 give 420. Content narrower
        // than the view gives 0, which also blocks dragging.
        return Math.max(0, contentWidth + getPaddingLeft() + getPaddingRight() - getWidth());
    }

    private int clamp(int x) {
        return Math.max(0, Math.min(x, maxScroll()));
    }

    @Override
    public void computeScroll() {
        // While the fling runs, each frame takes the scroller's next position, clamped, and posts
        // another frame; nothing is posted once it ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(clamp(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Moves seen during interception are tracked too, so a drag claimed here keeps the whole
        // gesture for the fling velocity.
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    // 正在滑动时按下：停住，并由本view接收这次拖动
                    scroller.forceFinished(true);
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        // Returning true sends the rest of the gesture to onTouchEvent and a cancel to the
        // children; until then children get the events, so their own taps still work.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (dragging) {
                    // Moving the finger left by 30 pixels gives dx 30, which raises the scroll
                    // offset by 30 and reveals items further right.
                    int dx = (int) (lastX - ev.getX());
                    scrollTo(clamp(getScrollX() + dx), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Velocity is in pixels per second and capped at maxFling; it is negated for
                    // fling because a leftward swipe must increase the scroll offset. The fling
                    // bounds 0 and maxScroll keep it within the content.
                    velocityTracker.computeCurrentVelocity(1000, maxFling);
                    int velocity = (int) velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFling) {
                        scroller.fling(getScrollX(), 0, -velocity, 0, 0, maxScroll(), 0, 0);
                        postInvalidateOnAnimation();
                    }
                } else if (Math.abs(ev.getX() - downX) <= touchSlop
                        && Math.abs(ev.getY() - downY) <= touchSlop) {
                    onTap(ev.getX(), ev.getY());
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                return true;
        }
        return true;
    }

    private void checkDragStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // A drag starts only when horizontal travel passes touchSlop and exceeds vertical travel,
        // and there is content to scroll. Resetting lastX keeps the slop distance from becoming a
        // jump.
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY) && maxScroll() > 0) {
            startDrag();
            lastX = ev.getX();
        }
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            // Keeps parents such as a vertical list from taking the gesture during the drag.
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void endTouch() {
        dragging = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 点击位置换算成内容坐标，找到所在的子view，它的下标就是数据位置。
     */
    private void onTap(float x, float y) {
        // Children are laid out in content coordinates, so the scroll offset is added: a tap at x
        // 50 with scroll 300 tests 350, inside a child spanning 320 to 400.
        float contentX = x + getScrollX();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (contentX >= child.getLeft() && contentX < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                if (getOnItemClickListener() != null) {
                    performItemClick(child, i, adapter.getItemId(i));
                } else {
                    passClickToParent();
                }
                return;
            }
        }
        if (getOnItemClickListener() == null) {
            passClickToParent();
        }
    }

    /**
     * 没有条目监听时，点击算作点了所在的列表行，或最近的可点击父view。
     */
    private void passClickToParent() {
        View child = this;
        ViewParent parent = getParent();
        while (parent instanceof View) {
            View view = (View) parent;
            if (view instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view;
                // The position is asked for the list's direct child that contains this view, which
                // is why child tracks the last view climbed from.
                int position = list.getPositionForView(child);
                if (position != INVALID_POSITION) {
                    list.performItemClick(child, position, list.getItemIdAtPosition(position));
                }
                // Stops at the first AdapterView even when it gives no position, so clickable
                // views above it do not get this tap.
                return;
            }
            if (view.isClickable()) {
                view.performClick();
                return;
            }
            child = view;
            parent = view.getParent();
        }
    }
}
