/*
 * Supplies the day strip of the service time picker. There is one DayView per ServiceDate, showing
 * its day label and date, a full marker when the whole day is disabled, and a red highlight when
 * the day's isSelect flag is set. The highlight comes only from the item's flag, which the
 * activity sets before notifying the adapter.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.ServiceDate;

import java.util.ArrayList;
import java.util.List;

public class ServiceDayAdapter extends BaseAdapter {
    private List<ServiceDate> lists = new ArrayList<>();
    /**
     * Holds the day passed to setSelectDate; drawing reads each item's isSelect flag instead.
     */
    private ServiceDate selectDate;

    public void setSelectDate(ServiceDate serviceDate) {
        selectDate = serviceDate;
    }

    /**
     * Keeps the caller's list by reference, the same list whose flags the activity changes; null
     * gives a count of zero.
     */
    public void setData(List<ServiceDate> list) {
        lists = list;
    }

    @Override
    public int getCount() {
        return lists != null ? lists.size() : 0;
    }

    @Override
    public ServiceDate getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DayView dayView;
        if (convertView == null) {
            dayView = new DayView(parent.getContext());
        } else {
            dayView = (DayView) convertView;
        }
        ServiceDate serviceDate = getItem(position);
        dayView.setData(serviceDate);
        return dayView;
    }

    /**
     * Row view that inflates its layout into itself and recolours itself on every bind.
     */
    class DayView extends RelativeLayout {
        TextView tvMon, tvFull, tvDate;
        RelativeLayout relDay;

        public DayView(Context context) {
            super(context);
            initView();
        }

        public DayView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        private void initView() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View mainView = inflater.inflate(R.layout.view_service_day, this);
            findView(mainView);
        }

        private void findView(View mainView) {
            tvMon = (TextView) mainView.findViewById(R.id.tvMon);
            tvFull = (TextView) mainView.findViewById(R.id.tvFull);
            tvDate = (TextView) mainView.findViewById(R.id.tvDate);
            relDay = (RelativeLayout) mainView.findViewById(R.id.relDay);
        }

        /**
         * The day field goes to tvMon and the date field to tvDate. Both branches set every
         * colour, so a recycled row shows only the current day's state: white text on the main red
         * when selected, and black and gray text on white otherwise.
         */
        public void setData(ServiceDate serviceDate) {
            tvMon.setText(serviceDate.day);
            tvDate.setText(serviceDate.date);
            tvFull.setVisibility(serviceDate.isAllDisable ? VISIBLE : GONE);
            if (serviceDate.isSelect) {
                tvMon.setTextColor(Color.WHITE);
                tvDate.setTextColor(Color.WHITE);
                relDay.setBackgroundColor(getResources().getColor(R.color.red_main));
            } else {
                tvMon.setTextColor(getResources().getColor(R.color.black_text));
                tvDate.setTextColor(getResources().getColor(R.color.gray_text));
                relDay.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
}
