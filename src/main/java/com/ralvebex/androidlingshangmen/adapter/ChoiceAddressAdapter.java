/*
 * Backs a list of Baidu map points of interest, drawing each one as a ChoiceAddressView.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.baidu.mapapi.search.core.PoiInfo;
import com.ralvebex.androidlingshangmen.component.ChoiceAddressView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceAddressAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter and never null; setData and addData copy entries into it rather than
	 * keeping the caller's list.
	 */
	private List<PoiInfo> listPoiItem;

	public ChoiceAddressAdapter(Context context) {
		listPoiItem = new ArrayList<PoiInfo>();
	}

	/**
	 * Replaces the contents by clearing first and then appending, so a null argument leaves the
	 * list empty.
	 */
	public void setData(List<PoiInfo> listPoiItem) {
		this.listPoiItem.clear();
		addData(listPoiItem);
	}

	/**
	 * Appends after the current entries and ignores null. Nothing here calls notifyDataSetChanged,
	 * so the caller must call it.
	 */
	public void addData(List<PoiInfo> listPoiItem) {
		if (listPoiItem != null) {
			this.listPoiItem.addAll(listPoiItem);
		}
	}

	@Override
	public int getCount() {
		return this.listPoiItem.size();
	}

	@Override
	public Object getItem(int location) {
		return listPoiItem != null ? listPoiItem.get(location) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given, then binds the item at this position.
		ChoiceAddressView addressView;
		if (convertView == null) {
			addressView = new ChoiceAddressView(parent.getContext());
		} else {
			addressView = (ChoiceAddressView) convertView;
		}
		if (listPoiItem.size() > 0) {
			PoiInfo poiInfo = listPoiItem.get(position);
			addressView.setData(poiInfo);
		}
		return addressView;
	}

}
