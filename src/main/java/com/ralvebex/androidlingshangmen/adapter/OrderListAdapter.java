/*
 * Binds orders to list rows. getCount follows the caller's list and is 0 while the list is unset.
 * getView creates a new OrderItemView or casts the recycled one, then calls setData with the order
 * at that position.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.OrderItemView;
import com.ralvebex.androidlingshangmen.pojo.Order;

import java.util.List;

/**
 * 订单列表，每行一个 OrderItemView。保存调用方的列表本身，后续页追加到该列表即可。
 */
public class OrderListAdapter extends BaseAdapter {
    private List<Order> list;

    public void setData(List<Order> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Order getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderItemView orderItemView;
        // The cast in the else branch holds because every row this adapter hands out is an
        // OrderItemView.
        if (convertView == null) {
            orderItemView = new OrderItemView(parent.getContext());
        } else {
            orderItemView = (OrderItemView) convertView;
        }
        orderItemView.setData(getItem(position));
        return orderItemView;
    }
}
