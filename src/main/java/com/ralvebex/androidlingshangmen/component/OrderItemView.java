/*
 * Renders one order row: its number, the latest step's status text, the total price, an action
 * button, and its products either as a single GoodView or as a horizontal thumbnail strip. setData
 * stores the order, and the button's click handler reads that stored order to decide which screen
 * to open, so clicks before setData do nothing. The button label follows order.status, while the
 * click target follows the state of the last entry in order.steps.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.shopCart.PayActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SettlementActivity;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.Step;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单类的view
 * 
 */
public class OrderItemView extends LinearLayout {

	private TextView tvOrderNum, tvStatus, tvTotal, tvToDo;
	private GoodView goodView; // 单个商品
	private HorizontalListView horGood; // 多个商品
	private MultGoodAdapter adapter;
	private Order order;

	public OrderItemView(Context context) {
		super(context);
		initView();
	}

	public OrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public OrderItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_item_order, this);

		findView(view);
		registerListener();
	}

	private void findView(View view) {
		tvOrderNum = (TextView) view.findViewById(R.id.tvOrderNum);
		tvStatus = (TextView) view.findViewById(R.id.tvStatus);
		tvTotal = (TextView) view.findViewById(R.id.tvTotal);
		tvToDo = (TextView) view.findViewById(R.id.tvToDo);
		goodView = (GoodView) view.findViewById(R.id.goodView);
		horGood = (HorizontalListView) view.findViewById(R.id.horGood);
	}

	private void registerListener() {
		tvToDo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 支付
				if (order == null) {
					return;
				}
				List<Step> steps = order.steps;
				if (steps != null && steps.size() > 0) {
					Step currentStep = steps.get(steps.size() - 1);
					if (currentStep.state.equals("todo")
							|| currentStep.state.equals("complete")
							|| currentStep.state.equals("evaluate")) {
						if (currentStep.state.equals("todo")) {
							// 待支付
							Intent intent = new Intent(getContext(),
									PayActivity.class);
							intent.putExtra("SP_KEY_ORDER", order);
							getContext().startActivity(intent);
						} else if (currentStep.state.equals("complete")
								|| currentStep.state.equals("evaluate")) {
							// 完成或者评论完成
							Intent intent = new Intent(getContext(),
									SettlementActivity.class);
							intent.putExtra("SP_KEY_ORDER", order);
							getContext().startActivity(intent);
						}
					}
				}
			}
		});

	}

	/**
	 * 外部数据来源，如果order.goods的个数等于1，单个显示，否则多个显示
	 * 
	 * @param order
	 */
	public void setData(Order order) {
		if (order == null) {
			return;
		}
		this.order = order;
		tvOrderNum.setText(order.num);

		// 显示状态
		List<Step> steps = order.steps;
		// With no steps, the status text and the button keep their earlier values.
		if (steps != null && steps.size() > 0) {
			Step currentStep = steps.get(steps.size() - 1);
			tvStatus.setText(currentStep.todo);
			tvToDo.setVisibility(View.VISIBLE);
			if (order.status.equals("todo")) {
				tvToDo.setText("去支付");
			} else if (order.status.equals("complete")
					|| order.status.equals("evaluate")) {
				tvToDo.setText("再次购买");
			} else {
				// 其他状态，如进行中暂时不显示任何按钮
				tvToDo.setVisibility(View.INVISIBLE);
			}

		}
		tvTotal.setText(StringUtil.getPrice(order.totalPrice));

		// 商品
		if (order.goods.size() == 1) {
			goodView.setVisibility(VISIBLE);
			horGood.setVisibility(GONE);
			goodView.setData(order, 0);
		} else {
			goodView.setVisibility(GONE);
			horGood.setVisibility(VISIBLE);

			// A fresh adapter is created on each call with several products, replacing the strip's
			// previous one.
			adapter = new MultGoodAdapter();
			horGood.setAdapter(adapter);
			adapter.setData(order.goods);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Same thumbnail adapter as in MultGoodView: the list is held by reference and a null list
	 * counts as zero items.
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
