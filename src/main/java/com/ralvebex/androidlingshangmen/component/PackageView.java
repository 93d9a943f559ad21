/*
 * Bottom popup that lets the user pick one service package from a grid, showing the cover image
 * and the selected package's price, and returns the choice through onPackageListener. setData must
 * run before the popup is used: it stores the list and preselects the first entry. Tapping a grid
 * item replaces the selection and redraws the grid, and the adapter writes the price into tvPrice
 * while it binds the selected item. Submit passes the selection to the listener and closes the
 * popup; close dismisses without reporting anything.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Package;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.List;

/**
 * 套餐地popWindow类
 * 
 */
public class PackageView extends PopupWindow {

	private GridView gvPack;
	private ImageView ivClose, ivCover;
	private TextView tvSubmit, tvPrice;
	private List<Package> packages;
	private PackageAdapter adapter;
	private onPackageListener onPackage;
	private Context context;

	/**
	 * Compared by reference in the adapter, so it must be one of the elements of packages.
	 */
	private Package packSelect; // 当前选择的套餐

	public PackageView(Context context) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_service_package, null);
		setContentView(view);
		findView(view);
		registerListener();
	}

	private void findView(View view) {
		ivClose = (ImageView) view.findViewById(R.id.ivClose);
		ivCover = (ImageView) view.findViewById(R.id.ivCover);
		tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);
		tvPrice = (TextView) view.findViewById(R.id.tvPrice);
		gvPack = (GridView) view.findViewById(R.id.gvPack);

		// 设置popWindow的属性
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		adapter = new PackageAdapter();
		gvPack.setAdapter(adapter);
	}

	/**
	 * 外部数据传入
	 * 
	 * @param packages
	 *            套餐列表
	 * @param cover
	 *            封面
	 */
	public void setData(List<Package> packages, String cover) {
		// packages must be non-empty, because its first element becomes the default selection.
		this.packages = packages;
		this.packSelect = packages.get(0); // 默认选中第一个
		PicassoUtils.loadToImageView(context, cover, ivCover);
	}

	private void registerListener() {
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == ivClose) {
					PackageView.this.dismiss();
				} else if (v == tvSubmit) {
					// packSelect is null only before setData. When no listener is registered, the
					// popup stays open after submit.
					if (packSelect == null) {
						ToastUtil.show(context, "请选择套餐");
					} else {
						if (onPackage != null) {
							onPackage.packClick(packSelect);
							PackageView.this.dismiss();
						}
					}
				}
			}
		};

		ivClose.setOnClickListener(listener);
		tvSubmit.setOnClickListener(listener);
		gvPack.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Takes the item from the adapter, then redraws so the highlight and the price
				// follow the new choice.
				Package pack = (Package) parent.getAdapter().getItem(position);
				packSelect = pack;
				adapter.notifyDataSetChanged();
			}
		});
	}

	public void setOnPackageView(onPackageListener onPackage) {
		this.onPackage = onPackage;
	}

	/**
	 * 选中套餐的回调
	 * 
	 */
	public interface onPackageListener {
		public void packClick(Package pack);
	}

	class PackageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows until setData supplies a list.
			return packages != null ? packages.size() : 0;
		}

		@Override
		public Package getItem(int position) {
			return packages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			TextView tvItem;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_item_package, null);
				viewHolder = new ViewHolder();
				viewHolder.tvItem = (TextView) convertView
						.findViewById(R.id.tvItem);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Package pack = getItem(position);
			viewHolder.tvItem.setText(pack.name);
			// Identity comparison: with packages A and B and B selected, only B's row is marked
			// and only B's bind sets tvPrice, so the price label changes only when the selected
			// row is drawn.
			viewHolder.tvItem.setSelected(pack == packSelect);

			if (pack == packSelect) {
				tvPrice.setText(StringUtil.getPrice(pack.price));
			}
			return convertView;
		}

	}

}
