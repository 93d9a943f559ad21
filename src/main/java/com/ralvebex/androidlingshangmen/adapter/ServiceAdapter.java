/*
 * Fills a grid of service categories with rows inflated from view_item_service_cell. The cover
 * image is resized once, when a row is first inflated, to a square of width by width pixels. Later
 * binds read the holder from the row's tag and only load the cover through PicassoUtils and set
 * the name. Because the size is applied only at inflation, width must be known before the grid
 * asks for its first view.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;

import java.util.List;

/**
 * 二级服务分类网格：每格显示分类图片和名称，图片宽高都是构造时给的 width（像素）。
 */
public class ServiceAdapter extends BaseAdapter {
    private List<Category> list;
    /**
     * Side length in pixels, used for both the width and the height of every cover.
     */
    private int width;

    public ServiceAdapter(int width) {
        this.width = width;
    }

    public void setData(List<Category> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Category getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        ImageView ivServiceCover;
        TextView tvServiceName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_service_cell, parent, false);
            holder = new ViewHolder();
            holder.ivServiceCover = (ImageView) convertView.findViewById(R.id.ivServiceCover);
            holder.tvServiceName = (TextView) convertView.findViewById(R.id.tvServiceName);
            // Changing the existing params keeps the other layout settings from the XML and
            // overrides only the two sizes.
            ViewGroup.LayoutParams params = holder.ivServiceCover.getLayoutParams();
            params.width = width;
            params.height = width;
            holder.ivServiceCover.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Category category = getItem(position);
        // The cover is loaded on every bind, not only at inflation, because a recycled row
        // otherwise keeps the previous category's image.
        PicassoUtils.loadToImageView(parent.getContext(), category.cover, holder.ivServiceCover);
        holder.tvServiceName.setText(category.name);
        return convertView;
    }
}
