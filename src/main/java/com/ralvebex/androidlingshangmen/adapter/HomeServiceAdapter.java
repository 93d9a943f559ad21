/*
 * Feeds a home-screen grid of service categories. It shows at most the first nine, each in a
 * HomeServiceView given a height fixed at construction.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.HomeServiceView;
import com.ralvebex.androidlingshangmen.pojo.Category;

import java.util.ArrayList;
import java.util.List;

public class HomeServiceAdapter extends BaseAdapter {
    List<Category> list = new ArrayList<>();

    /**
     * Height passed to every cell along with its category.
     */
    private int height;

    public HomeServiceAdapter(int height) {
        this.height = height;
    }

    /**
     * Keeps the caller's list by reference; entries past the ninth are kept but never shown.
     */
    public void setData(List<Category> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // Caps the count at nine: 9 categories give 9 cells, 10 also give 9, and null gives 0.
        return list == null ? 0 : list.size() <= 9 ? list.size() : 9;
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
        HomeServiceView serviceView;
        if (convertView == null) {
            serviceView = new HomeServiceView(parent.getContext());
        } else {
            serviceView = (HomeServiceView) convertView;
        }
        serviceView.setData(getItem(position), height);
        return serviceView;
    }

}
