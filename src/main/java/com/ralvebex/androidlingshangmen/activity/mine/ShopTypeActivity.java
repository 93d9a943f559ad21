/*
 * Lists shop categories fetched from listCategories, marks each one whose id is among the stored
 * type ids, and opens ShopTypeNextActivity for a tapped category. The stored ids are read from
 * SettingsManager in onResume, so any change made to them while another screen was in front shows
 * up on return. getView and finish both read those ids, and finish returns the names of the marked
 * categories as the "typeName" result. The category list arrives asynchronously and replaces list,
 * after which the adapter redraws.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.HomeCategory;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopTypeActivity extends BaseActivity {
	private ListView lvType;
	private  TypeAdapter adapter;
	/**
	 * Null until the request succeeds; TypeAdapter reports zero rows until then.
	 */
	private List<Category> list;
	private String typeName;

	/**
	 * Read without a null check in getView and finish, which relies on onResume having run first.
	 */
	private ArrayList<String> types;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_type);
		findView();
		setUp();
		getType();
		registerListener();
	}

	private void findView() {
		lvType = (ListView)findViewById(R.id.lvType);
	}

	private void setUp() {
		setTitle("商家类型");
		adapter = new TypeAdapter();
		lvType.setAdapter(adapter);
	}

	private void registerListener() {
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The plain ListView has no header, so the position maps straight to the adapter's
				// item.
				Category selectService = (Category) parent.getAdapter().getItem(position);
				Intent intent = new Intent(ShopTypeActivity.this,ShopTypeNextActivity.class);
				intent.putExtra("category", selectService);
				startActivity(intent);
			}
		});

	}

	private void getType() {
		showLoading();
		APIManager.buildAPI(this).listCategories("", new Callback<RequestResult<HomeCategory>>() {
			@Override
			public void success(RequestResult<HomeCategory> homeCategoryRequestResult, Response response) {
				hideLoading();
				// When data or its service list is missing, the list shown before stays as it is.
				if(!hasError(homeCategoryRequestResult) && homeCategoryRequestResult.data != null && homeCategoryRequestResult.data.service != null){
					list = homeCategoryRequestResult.data.service;
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				showError(error);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// types is reloaded each time the screen comes back to the front.
		types = SettingsManager.getType();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// the names of all marked rows, drawn or not, each once with a full-width comma: two
		// marked rows give "A，B，"
		typeName = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			if (types.contains(adapter.getItem(i).id)) {
				typeName = typeName + adapter.getItem(i).name + "，";
			}
		}
		Intent intent = new Intent();
		intent.putExtra("typeName", typeName);
		setResult(RESULT_OK, intent);
		super.finish();
}

	public static class ViewHolder {
		TextView tvName;
		ImageView ivType;
	}
	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows while list is still null.
			return list != null ? list.size() : 0;
		}

		@Override
		public Category getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position itself as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New row views are inflated once, and their child views are cached in a holder kept
			// in the view's tag for reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.
						view_item_type, parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.ivType = (ImageView) convertView.findViewById(R.id.ivType);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			Category category = getItem(position);
			holder.tvName.setText(category.name);
			// Setting the mark to GONE explicitly matters because a recycled row could still show
			// the previous row's mark.
			if(types.size() > 0){
				if(types.contains(category.id)){
					holder.ivType.setVisibility(View.VISIBLE);
				}else{
					holder.ivType.setVisibility(View.GONE);
				}
			}else{
				holder.ivType.setVisibility(View.GONE);
			}


			return convertView;
		}


	}

}
