/*
 * Fills a home-screen list of hot brands from a held HotBrand list that counts as empty when null.
 * Each item is inflated from a layout once and keeps its cover image and name views in a view
 * holder stored as the view's tag. Recycled views therefore skip the findViewById lookups.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.HotBrand;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;

import java.util.List;

/**
 * 首页品牌热卖商家：每项显示商家封面和名称。
 */
public class HomeHotAdapter extends BaseAdapter {
    private List<HotBrand> list;

    public void setData(List<HotBrand> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public HotBrand getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView ivHotCover;
        TextView tvHotName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_hot_brand, parent, false);
            holder = new ViewHolder();
            holder.ivHotCover = (ImageView) convertView.findViewById(R.id.ivHotCover);
            holder.tvHotName = (TextView) convertView.findViewById(R.id.tvHotName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HotBrand brand = getItem(position);
        // Every bind starts a load into the same ImageView through PicassoUtils, so a recycled
        // view is reloaded with the new brand's cover.
        PicassoUtils.loadToImageView(parent.getContext(), brand.cover, holder.ivHotCover);
        holder.tvHotName.setText(brand.name);
        return convertView;
    }
}
