/*
 * Binds contact phone entries to rows inflated from view_item_phone. Each new row gets a
 * ViewHolder stored as its tag, so a recycled row skips findViewById and only has its two text
 * views refilled with the name and number at that position.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Phone;

import java.util.List;

/**
 * 订单详情的联系电话列表：每行显示名称和号码。保存调用方的列表本身。
 */
public class PhoneAdapter extends BaseAdapter {
    private List<Phone> list;

    public void setData(List<Phone> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Phone getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds a row's two text views; it is created once per inflated row and read back through the
     * row's tag.
     */
    private class ViewHolder {
        TextView tvPhoneName;
        TextView tvPhoneNumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against parent with attachToRoot false gives the row its XML layout params
            // without adding it, which the list does itself.
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_phone, parent, false);
            holder = new ViewHolder();
            holder.tvPhoneName = (TextView) convertView.findViewById(R.id.tvPhoneName);
            holder.tvPhoneNumber = (TextView) convertView.findViewById(R.id.tvPhoneNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Phone phone = getItem(position);
        holder.tvPhoneName.setText(phone.name);
        holder.tvPhoneNumber.setText(phone.phone);
        return convertView;
    }
}
