/*
 * Shows product search results, creating or reusing one GoodView per row. The display type fixed
 * at construction goes to every setData call, and the add-to-cart listener is attached again on
 * each bind, so recycled rows report to the current listener.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.pojo.Product;

import java.util.List;

/**
 * 商品搜索结果，每行一个 GoodView。type 即 GoodView.setData(Product, type) 的显示方式。
 * 行里"加入购物车"的按钮位置通过 onAddItemListener 交给页面做飞入购物车的动画。
 * 保存调用方的列表本身，后续页追加到该列表即可。
 */
public class SearchAdapter extends BaseAdapter {
    private List<Product> list;
    private int type;
    private GoodView.onAddItemListener addItemListener;

    /**
     * type has no setter, so a page that needs another display type creates another adapter.
     */
    public SearchAdapter(int type) {
        this.type = type;
    }

    public void setData(List<Product> list) {
        this.list = list;
    }

    public void setAddItemClick(GoodView.onAddItemListener listener) {
        addItemListener = listener;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Product getItem(int position) {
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
        goodView.setData(getItem(position), type);
        // addItemListener stays null until setAddItemClick is called, and that null is passed to
        // the row as it is.
        goodView.setAddItemClick(addItemListener);
        return goodView;
    }
}
