/*
 * Feeds a home-screen grid of category shortcuts. It shows at most the first eight categories,
 * each in a HomeQuickView sized by a height fixed at construction.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.HomeQuickView;
import com.ralvebex.androidlingshangmen.pojo.Category;

import java.util.ArrayList;
import java.util.List;

public class HomeQuickAdapter extends BaseAdapter {
    List<Category> list = new ArrayList<>();

    /**
     * Height handed to every cell; it is set once in the constructor.
     */
    int height;

    public HomeQuickAdapter(int height) {
        this.height = height;
    }

    public void setData(List<Category> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Caps the count at eight: a list of 12 gives 8 cells, a list of 5 gives 5, and null gives
        // 0.
        return list == null ? 0 : list.size() < 8 ? list.size() : 8;
    }

    @Override
    public Category getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        HomeQuickView quickView;
        if (convertView == null) {
            quickView = new HomeQuickView(parent.getContext());
        } else {
            quickView = (HomeQuickView) convertView;
        }
        // Each cell, new or recycled, is bound to its category and to the shared height.
        quickView.setData(getItem(position), height);
        return quickView;
    }

}
