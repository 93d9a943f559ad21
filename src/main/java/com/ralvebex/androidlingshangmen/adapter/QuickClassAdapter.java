/*
 * Shows each category as a single TextView inflated from view_item_quick_class, whose root must be
 * a TextView for both casts to hold. The row's selected state and text colour follow isSelect, so
 * the page moves the highlight by changing isSelect in its list and notifying the adapter.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Category;

import java.util.List;

/**
 * 横向分类条：每项显示分类名，isSelect 为 1 的一项高亮。保存调用方的列表本身。
 */
public class QuickClassAdapter extends BaseAdapter {
    private List<Category> list;

    public void setData(List<Category> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvQuickClass;
        if (convertView == null) {
            tvQuickClass = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_quick_class, parent, false);
        } else {
            tvQuickClass = (TextView) convertView;
        }
        Category category = getItem(position);
        tvQuickClass.setText(category.name);
        // Only the exact value 1 counts as selected; 0 or any other value shows black text. Both
        // the selected state and the colour are set on every bind, so a recycled view drops the
        // previous item's highlight.
        boolean select = category.isSelect == 1;
        tvQuickClass.setSelected(select);
        tvQuickClass.setTextColor(parent.getResources().getColor(select ? R.color.red_main : R.color.black_text));
        return tvQuickClass;
    }
}
