/*
 * Lists favourites with one GoodView per row. Each row shows the favourite's product field at type
 * 0 and reuses recycled rows. A null list counts as empty.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.pojo.Collection;

import java.util.List;

/**
 * 收藏列表，每行用 GoodView 显示收藏的商品。保存调用方的列表本身。
 */
public class CollectAdapter extends BaseAdapter {
    private List<Collection> list;

    public void setData(List<Collection> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Collection getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodView goodView;
        if (convertView == null) {
            goodView = new GoodView(parent.getContext());
        } else {
            goodView = (GoodView) convertView;
        }
        // Passes the favourite's product, not the favourite itself, always with type 0.
        goodView.setData(getItem(position).product, 0);
        return goodView;
    }
}
