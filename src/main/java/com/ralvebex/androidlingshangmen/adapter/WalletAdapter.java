/*
 * Binds wallet records to rows. For a new row it creates a WalletItem; otherwise it reuses the
 * recycled one. It then fills the row with the record at that position. getCount is 0 while no
 * list has been set.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.WalletItem;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;

import java.util.List;

/**
 * 钱包收支记录列表，每行一个 WalletItem。保存调用方的列表本身，后续页追加到该列表即可。
 */
public class WalletAdapter extends BaseAdapter {
    private List<Fortunes> list;
    /**
     * 列表类型，两个页面都传 0（余额记录）
     */
    private int type;

    public WalletAdapter(int type) {
        this.type = type;
    }

    public void setData(List<Fortunes> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Fortunes getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WalletItem walletItem;
        if (convertView == null) {
            // The view is built from the parent's context; the cast in the else branch holds
            // because this adapter returns only WalletItem rows.
            walletItem = new WalletItem(parent.getContext());
        } else {
            walletItem = (WalletItem) convertView;
        }
        walletItem.setData(getItem(position));
        return walletItem;
    }
}
