/*
 * Popup that filters orders by all, offline goods or platform service. One click listener is
 * shared by the three rows and the popup's root view. It maps the clicked row to a condition code,
 * reports that code to the registered listener if one is set, and dismisses in every case.
 * showImage only redraws the check icons and the selected text for a given code and does not
 * change the stored condition.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;

/**
 * 订单过滤view
 * 
 */
public class OrderFilterView extends PopupWindow {

	private RelativeLayout relAll, relStore, relService;
	private TextView tvAll, tvStore, tvService;
	private ImageView ivAll, ivStore, ivService;
	private View view;
	/**
	 * Keeps the last chosen code across clicks and starts at 0.
	 */
	private int condition; // 0,全部 1。 线下商品 2.平台服务
	private filterClickListener filterListener;

	public OrderFilterView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.view_order_filter,
				null);
		setContentView(view);

		findView(view);
		registerListener();
	}

	private void findView(View view) {
		relAll = (RelativeLayout) view.findViewById(R.id.relAll);
		relStore = (RelativeLayout) view.findViewById(R.id.relStore);
		relService = (RelativeLayout) view.findViewById(R.id.relService);

		ivAll = (ImageView) view.findViewById(R.id.ivAll);
		ivStore = (ImageView) view.findViewById(R.id.ivStore);
		ivService = (ImageView) view.findViewById(R.id.ivService);

		tvAll = (TextView) view.findViewById(R.id.tvAll);
		tvStore = (TextView) view.findViewById(R.id.tvStore);
		tvService = (TextView) view.findViewById(R.id.tvService);

		// 设置popWindow的属性
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.order_filter_anim_style);
		// A background drawable, even a transparent one, is set together with the focus and
		// outside-touch flags below so the popup closes when the user touches outside it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

	}

	private void registerListener() {

		View.OnClickListener onFilterClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A click on the root view matches no row, so condition keeps its earlier value.
				// For example, after choosing store (1), tapping the blank area reports 1 again;
				// before any choice it reports 0.
				if (v == relAll) {
					condition = 0;
				} else if (v == relStore) {
					condition = 1;
				} else if (v == relService) {
					condition = 2;
				}

				if (filterListener != null) {
					filterListener.filterClick(condition);
				}
				// Dismisses even when no listener is registered.
				OrderFilterView.this.dismiss();
			}
		};

		relAll.setOnClickListener(onFilterClick);
		relStore.setOnClickListener(onFilterClick);
		relService.setOnClickListener(onFilterClick);

		view.setOnClickListener(onFilterClick);
	}

	public void showImage(int condition) {
		ivAll.setVisibility(condition == 0 ? View.VISIBLE : View.INVISIBLE);
		ivStore.setVisibility(condition == 1 ? View.VISIBLE : View.INVISIBLE);
		ivService.setVisibility(condition == 2 ? View.VISIBLE : View.INVISIBLE);

		// Selected state drives the text styling, so exactly one label is marked for codes 0 to 2,
		// and none for any other code.
		tvAll.setSelected(condition == 0);
		tvStore.setSelected(condition == 1);
		tvService.setSelected(condition == 2);
	}

	public void setFilterListener(filterClickListener filterListener) {
		this.filterListener = filterListener;
	}

	/**
	 * popwindow弹出去之后所受的点击回调
	 * 
	 */
	public interface filterClickListener {
		/**
		 * 点击事件
		 * 
		 * @param condition
		 *            0,全部 1。 线下商品 2.平台服务
		 */
		public void filterClick(int condition);
	}
}
