/*
 * Fills a list with shopping-cart items, one GoodView per row. The page stores the list through
 * setData and the quantity listener through setOnShopItemClick. getView either creates a new
 * GoodView or reuses the recycled one, binds the item with type 3, and attaches the listener
 * again, so a reused row carries the current listener.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;

import java.util.List;

/**
 * 商品清单：每行一个带加减数量的 GoodView（不显示勾选框），加减的点击转给页面的 onShopItemListener。
 */
public class MultGoodAdapter extends BaseAdapter {
    private List<ShopCartItem> list;
    private GoodView.onShopItemListener shopItemListener;

    /**
     * Keeps the caller's list itself, so later changes to it appear once the adapter is notified;
     * a null list gives a count of 0.
     */
    public void setData(List<ShopCartItem> list) {
        this.list = list;
    }

    public void setOnShopItemClick(GoodView.onShopItemListener listener) {
        shopItemListener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public ShopCartItem getItem(int position) {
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
        goodView.setData(getItem(position), 3);
        goodView.setOnShopItemClick(shopItemListener);
        return goodView;
    }
}
