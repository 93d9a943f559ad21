/*
 * Every constructor inflates view_activity_header into this RelativeLayout and looks up the five
 * slots, so they are ready before any setter runs. Each setter fills its slot and makes it
 * visible, and each matching hide method sets it GONE. Otherwise a slot keeps the visibility set
 * in the layout file. Pages fill only the slots they need.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;

/**
 * 每个页面的标题栏：左边返回图标或文字，中间标题，右边文字或图标。
 * 内部 id 都以 header 开头，不和页面布局里查找的 id 重名。
 */
public class ActivityHeaderView extends RelativeLayout {

    private ImageView headerLeftIcon;
    private TextView headerLeftText;
    private TextView headerTitle;
    private TextView headerRightText;
    private ImageView headerRightIcon;

    public ActivityHeaderView(Context context) {
        super(context);
        initView();
    }

    public ActivityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ActivityHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to the header, so
        // findViewById on the returned view searches the header's own children.
        View view = layoutInflater.inflate(R.layout.view_activity_header, this);

        headerLeftIcon = (ImageView) view.findViewById(R.id.headerLeftIcon);
        headerLeftText = (TextView) view.findViewById(R.id.headerLeftText);
        headerTitle = (TextView) view.findViewById(R.id.headerTitle);
        headerRightText = (TextView) view.findViewById(R.id.headerRightText);
        headerRightIcon = (ImageView) view.findViewById(R.id.headerRightIcon);
    }

    /**
     * 是否显示标题栏
     */
    public void isShowHeader(boolean isShowHeader) {
        // Hides the whole bar, not just its slots; GONE also frees its space in the page layout.
        setVisibility(isShowHeader ? VISIBLE : GONE);
    }

    /**
     * Showing the title here means a title hidden earlier comes back whenever new text is set.
     */
    public void setTitle(String title) {
        headerTitle.setText(title);
        headerTitle.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        headerTitle.setVisibility(GONE);
    }

    /**
     * Icon, click handler and visibility are set together, so one call is enough for a working
     * back button.
     */
    public void setLeftIcon(int resId, OnClickListener listener) {
        headerLeftIcon.setImageResource(resId);
        headerLeftIcon.setOnClickListener(listener);
        headerLeftIcon.setVisibility(VISIBLE);
    }

    public void hideLeftIcon() {
        headerLeftIcon.setVisibility(GONE);
    }

    public void setLeftText(String text) {
        headerLeftText.setText(text);
        headerLeftText.setVisibility(VISIBLE);
    }

    /**
     * Calls the one-argument form first, so text and visibility are set the same way, then adds
     * the handler; the one-argument form leaves any earlier handler in place.
     */
    public void setLeftText(String text, OnClickListener listener) {
        setLeftText(text);
        headerLeftText.setOnClickListener(listener);
    }

    public void hideLeftText() {
        headerLeftText.setVisibility(GONE);
    }

    public void setRightText(String text, OnClickListener listener) {
        headerRightText.setText(text);
        headerRightText.setOnClickListener(listener);
        headerRightText.setVisibility(VISIBLE);
    }

    /**
     * Only restores visibility; the text and handler from the last setRightText call appear again.
     */
    public void showRightText() {
        headerRightText.setVisibility(VISIBLE);
    }

    public void hideRightText() {
        headerRightText.setVisibility(GONE);
    }

    /**
     * The right icon has no hide method, so once shown it stays visible unless the whole header is
     * hidden.
     */
    public void setRightIcon(int resId, OnClickListener listener) {
        headerRightIcon.setImageResource(resId);
        headerRightIcon.setOnClickListener(listener);
        headerRightIcon.setVisibility(VISIBLE);
    }
}
