/*
 * Backs a list of shopping-cart rows with items read from ShopCartDao. The constructor loads every
 * stored item, and notifyDataSetChanged reloads them before the list redraws. getView binds each
 * item, plus the listener given to setOnShopItemClick, to a new or recycled GoodView.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;

import java.util.List;

/**
 * 购物车列表适配器
 */
public class ShopCartAdapter extends BaseAdapter {

    /**
     * Handed to every row in getView; it is null until setOnShopItemClick is called.
     */
    private GoodView.onShopItemListener shopItemListener;
    private ShopCartDao shopCartDao;
    private List<ShopCartItem> dataList;

    public ShopCartAdapter(Context context) {
        shopCartDao = ShopCartDao.getInstance(context);
        dataList = shopCartDao.allItems();
    }

    /**
     * 获取所有数据
     */
    public List<ShopCartItem> getDataList() {
        return dataList;
    }


    @Override
    public void notifyDataSetChanged() {
        // Reloading before the super call makes getCount and getItem answer from the current
        // stored cart when the list rebuilds; otherwise they would use the stale list.
        dataList = shopCartDao.allItems();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public ShopCartItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the stored item's id, so a row keeps its id when positions shift.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodView shopCartView;
        if (convertView == null){
            shopCartView = new GoodView(parent.getContext());
        }else {
            // Cast holds because getView only ever creates GoodView rows.
            shopCartView = (GoodView) convertView;
        }
        // 设置数据
        shopCartView.setData(getItem(position), 1);

        // Set on every bind because a recycled view still carries whatever it was given before.
        shopCartView.setOnShopItemClick(shopItemListener);

        return shopCartView;
    }

    /**
     * 注册点击接口
     */
    public void setOnShopItemClick(GoodView.onShopItemListener listener) {
        this.shopItemListener = listener;
    }

}
