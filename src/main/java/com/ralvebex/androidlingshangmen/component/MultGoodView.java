/*
 * Shows several products as a horizontal row of thumbnails, each with a quantity badge, plus a
 * total-count label and an arrow. setData hands the product list to the inner adapter and
 * refreshes it. The label text comes from the separate count argument, so it need not match the
 * number of thumbnails. hideCount hides both the label and the arrow.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用多个商品展示的view
 * 
 */
public class MultGoodView extends LinearLayout {

	private HorizontalListView horGood;
	private TextView tvCount;
	private ImageView ivRight;
	private MultGoodAdapter adapter;

	public MultGoodView(Context context) {
		super(context);
		initView();
	}

	public MultGoodView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MultGoodView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_mult_good, this);

		findView(view);
	}

	private void findView(View view) {
		horGood = (HorizontalListView) view.findViewById(R.id.horGood);
		tvCount = (TextView) view.findViewById(R.id.tvCount);
		ivRight = (ImageView) view.findViewById(R.id.ivRight);

		adapter = new MultGoodAdapter();
		horGood.setAdapter(adapter);
	}

	public void setData(List<Product> goods, int count) {
		adapter.setData(goods);
		adapter.notifyDataSetChanged();
		// For example, goods holding two products with count 5 shows two thumbnails and the label
		// 共5件.
		tvCount.setText("共" + count + "件");
	}
	
	/**
	 * 隐藏总数
	 */
	public void hideCount(){
		tvCount.setVisibility(View.GONE);
		ivRight.setVisibility(View.GONE);
	}
	
	

	/**
	 * Holds the caller's list by reference, so changes the caller makes to it appear on the next
	 * refresh; a null list counts as zero items.
	 */
	private class MultGoodAdapter extends BaseAdapter {

		List<Product> list = new ArrayList<Product>();

		public void setData(List<Product> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Product getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			ImageView ivPic;
			TextView tvCount;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_good_count, parent, false);
				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView
						.findViewById(R.id.ivCover);
				holder.tvCount = (TextView) convertView
						.findViewById(R.id.tvCount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Product good = getItem(position);
			PicassoUtils.loadToImageView(parent.getContext(), good.cover,
					holder.ivPic);
			holder.tvCount.setText("×" + good.count);
			return convertView;
		}
	}
}
