package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.pojo.Product;

import java.util.List;

/**
 * 推荐商品列表（首页、商家页），每行一个 GoodView。保存调用方的列表本身，后续页追加到该列表即可。
 */
public class HomeRecommendAdapter extends BaseAdapter {
    private List<Product> list;

    public void setData(List<Product> list) {
        this.list = list;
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
        goodView.setData(getItem(position), 0);
        return goodView;
    }
}
