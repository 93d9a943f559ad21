/*
 * Search header with a horizontal strip of quick-search keywords taken from the stored
 * configuration. initData turns each configured search string into a Category and feeds the list
 * to a QuickClassAdapter. A tap marks that one entry as selected and starts a search for its name.
 * The header must be placed inside a SearchActivity, because the tap handler casts its context to
 * that class.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.home.SearchActivity;
import com.ralvebex.androidlingshangmen.adapter.QuickClassAdapter;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.Configures;

import java.util.ArrayList;
import java.util.List;

public class SearchHeaderView extends LinearLayout {

	private HorizontalListView lvClass;
	private QuickClassAdapter classAdapter;
	private List<Category> categoryArray;

	public SearchHeaderView(Context context) {
		super(context);
		initView();
	}

	public SearchHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_search_head, this);

		findView(view);
		initData();
		registerListener();
	}

	private void findView(View view) {
		lvClass = (HorizontalListView) view.findViewById(R.id.lvClass);
	}

	private void initData() {
		classAdapter = new QuickClassAdapter();
		lvClass.setAdapter(classAdapter);

		categoryArray = new ArrayList<Category>();
		// With no configuration or no search list, the strip stays empty, but the adapter is still
		// attached and refreshed.
		Configures configures = SettingsManager.getConfigures();
		if (configures != null && configures.search != null) {
			for (int i = 0; i < configures.search.size(); i++) {
				String searchItem = configures.search.get(i);
				Category category = new Category();
				category.name = searchItem;
				categoryArray.add(category);
			}
		}
		classAdapter.setData(categoryArray);
		classAdapter.notifyDataSetChanged();
	}

	private void registerListener() {
		lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// All flags are cleared first so that only one entry has isSelect 1. For example,
				// tapping index 2 after index 0 leaves only index 2 marked.
				for (Category category : categoryArray) {
					category.isSelect = 0;
				}
				Category category = categoryArray.get(position);
				category.isSelect = 1;
				// The strip is redrawn before the search runs; the context cast that follows
				// throws ClassCastException outside a SearchActivity.
				classAdapter.notifyDataSetChanged();
				((SearchActivity) getContext()).search(category.name);
			}
		});
	}

}
