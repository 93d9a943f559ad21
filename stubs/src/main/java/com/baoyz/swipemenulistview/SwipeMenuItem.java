// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview.SwipeMenuItem), which no registry here
// serves: one button of a row's menu (title, colours, width).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Keeps only the title, colours, title size and width. It has no icon, and the constructor ignores
 * its Context, unlike the library's item.
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    private int mTitleColor;
    private int mWidth;
    private String mTitle;
    private int mTitleSize;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    int getWidth() {
        return mWidth;
    }

    TextView createView(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setBackground(mBackground);
        tv.setTextColor(mTitleColor);
        tv.setText(mTitle);
        if (mTitleSize > 0) {
            tv.setTextSize(mTitleSize);
        }
        return tv;
    }
}
