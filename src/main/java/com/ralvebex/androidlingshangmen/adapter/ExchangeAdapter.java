/*
 * Shows a list of Exchange items, each in an ExchangeView that is told which exchange is currently
 * selected.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.ExchangeView;
import com.ralvebex.androidlingshangmen.pojo.Exchange;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAdapter extends BaseAdapter {
    List<Exchange> list = new ArrayList<>();
    private Exchange selectExchange;

    /**
     * Keeps the caller's list by reference; null makes the count zero.
     */
    public void setData(List<Exchange> list) {
        this.list = list;
    }

    /**
     * Only stores the value. Rows pick it up on their next draw, so the caller must notify the
     * adapter for a change to show.
     */
    public void setSelectExchange(Exchange exchange) {
        selectExchange = exchange;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Exchange getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        ExchangeView exchangeView;
        if (convertView == null) {
            exchangeView = new ExchangeView(parent.getContext());
        } else {
            exchangeView = (ExchangeView) convertView;
        }
        // The selected exchange is passed before the row's data on every call, including for
        // recycled views.
        exchangeView.setSelectedExchange(selectExchange);
        exchangeView.setData(getItem(position));
        return exchangeView;
    }
}
