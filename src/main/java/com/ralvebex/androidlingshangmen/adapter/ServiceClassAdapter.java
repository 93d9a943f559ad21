/*
 * Lists service categories as rows, each drawn by the inner ServiceClassView. A row is highlighted
 * when its category's isSelect field equals 1, which shows a marker view and sets the row's
 * selected state. The caller changes those fields and redraws to move the highlight.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Category;

import java.util.ArrayList;
import java.util.List;

public class ServiceClassAdapter extends BaseAdapter {
    List<Category> list = new ArrayList<>();

    /**
     * Keeps the caller's list by reference, so changes to its categories show after the next
     * redraw; null gives a count of zero.
     */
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceClassView classView;
        if (convertView == null) {
            classView = new ServiceClassView(parent.getContext());
        } else {
            classView = (ServiceClassView) convertView;
        }
        classView.setData(getItem(position));
        return classView;
    }

    /**
     * Row view that inflates its layout into itself and keeps direct references to the row
     * container, the name text and the marker view.
     */
    class ServiceClassView extends LinearLayout {
        private LinearLayout llClass;
        private TextView tvName;
        private View left;

        /**
         * All constructors end in initView, so the child views exist before setData is called.
         */
        public ServiceClassView(Context context) {
            super(context);
            initView();
        }

        public ServiceClassView(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public ServiceClassView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            initView();
        }

        private void initView() {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with this as the root attaches the layout as a child of the row itself.
            View mainView = inflater.inflate(R.layout.view_item_service_class, this);
            findView(mainView);
        }

        private void findView(View mainView) {
            llClass = (LinearLayout) mainView.findViewById(R.id.llClass);
            tvName = (TextView) mainView.findViewById(R.id.tvName);
            left = mainView.findViewById(R.id.left);
        }

        /**
         * isSelect is compared with 1, so any other value reads as not selected. Both branches set
         * visibility and selected state, so a recycled row keeps no stale highlight; a null
         * category leaves the row unchanged.
         */
        public void setData(Category category) {
            if (category != null) {
                tvName.setText(category.name);
                if (category.isSelect == 1) {
                    left.setVisibility(VISIBLE);
                    llClass.setSelected(true);
                } else {
                    left.setVisibility(GONE);
                    llClass.setSelected(false);
                }
            }
        }
    }
}
