/*
 * Lists point records with one GradeRecordView per row, reusing recycled rows and filling each
 * with its Fortunes item. A null list counts as empty. Appending to the held list and calling
 * notifyDataSetChanged shows later pages.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.GradeRecordView;
import com.ralvebex.androidlingshangmen.pojo.Fortunes;

import java.util.List;

/**
 * 积分记录列表，每行一个 GradeRecordView。保存调用方的列表本身，后续页追加到该列表即可。
 */
public class GradeRecordAdapter extends BaseAdapter {
    private List<Fortunes> list;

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
        GradeRecordView recordView;
        if (convertView == null) {
            recordView = new GradeRecordView(parent.getContext());
        } else {
            recordView = (GradeRecordView) convertView;
        }
        recordView.setData(getItem(position));
        return recordView;
    }
}
