/*
 * Feeds a ListView with one AddressView per address. The same type is passed to every row, and
 * recycled rows are reused after a cast, so only AddressView rows are expected. getCount treats a
 * null list as empty.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.AddressView;
import com.ralvebex.androidlingshangmen.pojo.Address;

import java.util.List;

/**
 * 地址列表，每行一个 AddressView。type 即 AddressView.setData 的 types（0~4），决定选择和编辑图标。
 * 保存调用方的列表本身，调用方删除后 notifyDataSetChanged 即可。
 */
public class AddressAdapter extends BaseAdapter {
    private List<Address> list;
    private int type;

    public AddressAdapter(int type) {
        this.type = type;
    }

    public void setData(List<Address> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Address getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressView addressView;
        // Rows are created without inflation; a recycled row is simply filled with new data.
        if (convertView == null) {
            addressView = new AddressView(parent.getContext());
        } else {
            addressView = (AddressView) convertView;
        }
        addressView.setData(getItem(position), type);
        return addressView;
    }
}
