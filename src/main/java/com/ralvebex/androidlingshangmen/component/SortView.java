/*
 * Draws a three-option sort bar (price, sales, rating) from a layout and reports each tap to a
 * listener as an order type 0–2 plus a "desc" or "asc" direction. A tap goes through the shared
 * click listener to toggleSort. toggleSort updates the orderType and sort fields, then
 * clickCondition redraws the highlight and arrow. Only after that does the listener receive the
 * new values. Tapping the active option flips the direction, while tapping another option switches
 * to it and resets the direction to "desc".
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;

/**
 * 價格、銷量、評價的排序列表
 */
public class SortView extends LinearLayout {

    private LinearLayout llPrice, llSale, llEvaluate;

    /**
     * Index of the active option; it starts at 0 so price counts as active before any tap,
     * matching the highlight set in setUp.
     */
    private int orderType = 0;//0:價格，1:銷量，2:評價

    private TextView tvPrice, tvSale, tvEvaluate;

    /**
     * Current direction, only ever "desc" or "asc"; sortArrow picks the arrow icon from it.
     */
    private String sort = "desc";

    public SortView(Context context) {
        super(context);
        initView();
    }

    public SortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children directly to this view, and the
        // returned view is this SortView itself.
        final View view = layoutInflater.inflate(R.layout.view_sort, this);

        // findView must run first because setUp and registerListener both use the fields it fills.
        findView(view);
        setUp();
        registerListener();
    }

    private void findView(View view) {

        llPrice = (LinearLayout) view.findViewById(R.id.llPrice);
        llSale = (LinearLayout) view.findViewById(R.id.llSale);
        llEvaluate = (LinearLayout) view.findViewById(R.id.llEvaluate);
        tvPrice = (TextView) view.findViewById(R.id.tvPrice);
        tvSale = (TextView) view.findViewById(R.id.tvSale);
        tvEvaluate = (TextView) view.findViewById(R.id.tvEvaluate);
    }

    private void setUp() {
        // Only marks price as selected; no arrow is drawn until the first tap.
        tvPrice.setSelected(true);
    }

    /**
     * Example from the starting state (0, "desc"): tapping price gives (0, "asc"), tapping it
     * again gives (0, "desc"), then tapping sales gives (1, "desc").
     */
    private void toggleSort(int type) {
        if (orderType == type) {
            sort = sort.equals("desc") ? "asc" : "desc";
        } else {
            sort = "desc";
        }
        orderType = type;
        clickCondition(type);
    }

    private void registerListener() {
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While no listener is set, taps change nothing, not even the highlight;
                // toggleSort runs before sortClick so the listener receives the already updated
                // direction.
                if (v == llPrice) {
                    if (onSortListener != null) {
                        toggleSort(0);
                        onSortListener.sortClick(0 , sort);
                    }
                } else if (v == llSale) {
                    if (onSortListener != null) {
                        toggleSort(1);
                        onSortListener.sortClick(1 , sort);
                    }
                } else if (v == llEvaluate) {
                    if (onSortListener != null) {
                        toggleSort(2);
                        onSortListener.sortClick(2 , sort);
                    }
                }
            }
        };
        llPrice.setOnClickListener(onClickListener);
        llSale.setOnClickListener(onClickListener);
        llEvaluate.setOnClickListener(onClickListener);
    }

    /**
     * 點擊後改變條件（UI）
     */
    private void clickCondition(int type) {
        tvPrice.setSelected(type == 0);
        tvSale.setSelected(type == 1);
        tvEvaluate.setSelected(type == 2);

        // Only the chosen option gets an arrow; passing null clears any arrow left on the other
        // two.
        tvPrice.setCompoundDrawables(null, null, type == 0 ? sortArrow() : null, null);
        tvSale.setCompoundDrawables(null, null, type == 1 ? sortArrow() : null, null);
        tvEvaluate.setCompoundDrawables(null, null, type == 2 ? sortArrow() : null, null);
    }

    private Drawable sortArrow(){
        int id = sort.equals("desc") ? R.drawable.ic_desc : R.drawable.ic_asc;
        Drawable drawable= getResources().getDrawable(id);
        // setCompoundDrawables draws a drawable only within its bounds, so they are set here to
        // its minimum size; without this the arrow would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    /**
     * 點擊事件
     */
    public interface onSortListener {
        void sortClick(int type , String sort);
    }

    /**
     * Null until setSortClickListener is called.
     */
    private onSortListener onSortListener;

    public void setSortClickListener(onSortListener onSortListener) {
        this.onSortListener = onSortListener;
    }
}
