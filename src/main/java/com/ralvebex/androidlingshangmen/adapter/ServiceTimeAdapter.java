/*
 * Supplies the time grid of the service time picker, one cell per ServiceTime showing its start
 * and end joined by a hyphen. Cells use a view holder kept in the row's tag. Each cell is drawn
 * from the slot's isAvailable and isSelect fields.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.ServiceTime;

import java.util.ArrayList;
import java.util.List;

public class ServiceTimeAdapter extends BaseAdapter {
    List<ServiceTime> list = new ArrayList<>();
    /**
     * Set by setSelectTime; cells are coloured from each slot's own isSelect flag instead.
     */
    ServiceTime selectTime;

    public void setSelectTime(ServiceTime serviceTime) {
        selectTime = serviceTime;
    }

    public void setData(List<ServiceTime> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public ServiceTime getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cell is inflated without a parent, so the layout root's own layout parameters are
        // not applied.
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_service_time, null);
            holder = new ViewHolder();
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.llTime);
            holder.tvFull = (TextView) convertView.findViewById(R.id.tvFull);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            // The holder avoids repeated findViewById calls when the grid hands back a recycled
            // cell.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServiceTime serviceTime = getItem(position);
        holder.tvTime.setText(serviceTime.start + "-" + serviceTime.end);

        // Availability wins. A full slot shows the full marker in gray even if its isSelect flag
        // is set, and an available slot gets a light salmon background with red text only when
        // selected.
        if (serviceTime.isAvailable) {
            holder.tvFull.setVisibility(View.GONE);
            if (serviceTime.isSelect) {
                holder.tvTime.setTextColor(parent.getResources().getColor(R.color.red_main));
                holder.llTime.setBackgroundColor(parent.getResources().getColor(R.color.lightsalmon));
            } else {
                holder.tvTime.setTextColor(parent.getResources().getColor(R.color.black));
                holder.llTime.setBackgroundColor(parent.getResources().getColor(R.color.white));
            }
        } else {
            holder.tvFull.setVisibility(View.VISIBLE);
            holder.tvTime.setTextColor(parent.getResources().getColor(R.color.black_29));
            holder.llTime.setBackgroundColor(parent.getResources().getColor(R.color.layout_all_bg));
        }
        return convertView;
    }

    public class ViewHolder {
        LinearLayout llTime;
        TextView tvTime, tvFull;
    }

}
