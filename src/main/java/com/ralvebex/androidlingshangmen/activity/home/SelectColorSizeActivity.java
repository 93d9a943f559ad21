/*
 * Shows the options of a Condition passed in the launching Intent, marks the one already chosen,
 * and returns the tapped option as the activity result. onCreate inflates the layout, reads the
 * extras, binds TypeAdapter to the list and then registers the click handler. The option field is
 * shared: the adapter reads it to place the marker, and the click handler overwrites it before
 * sending it back together with the unchanged type.
 */
package com.ralvebex.androidlingshangmen.activity.home;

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
import com.ralvebex.androidlingshangmen.pojo.Condition;

public class SelectColorSizeActivity extends BaseActivity{
	
	private ListView lvType;
	private Condition condition;
	private String option;
	private int type;
	private TypeAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_color_size);
		findView();
		setUp();
		registerListener();
	}
	
	private void findView(){
		lvType = (ListView) findViewById(R.id.lvType);
	}

	private void setUp(){
		
		// Defaults to 0 when absent; it is only echoed back under "type" so the caller can tell
		// which selector answered.
		type = this.getIntent().getIntExtra("EXTRA_KEY_INT",0);
		option = this.getIntent().getStringExtra("option");
		// Must be present: setTitle and every TypeAdapter method read condition without a null
		// check.
		condition = (Condition) this.getIntent().getSerializableExtra("SP_KEY_CONDITION");
		setTitle("请选择" + condition.name);
		adapter = new TypeAdapter();
		lvType.setAdapter(adapter);
	}
	
	private void registerListener(){
		
		lvType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The adapter's getItem returns the String at this position of condition.options.
				option = (String)parent.getAdapter().getItem(position);
				adapter.notifyDataSetChanged();
				goBack();
			}
		});
	}
	
	/**
	 * Returns the chosen option and the echoed type with RESULT_OK, then closes the screen.
	 */
	private void goBack(){
		
		Intent data = new Intent();
		data.putExtra("option" , option);
		data.putExtra("type" , type);
		setResult(RESULT_OK,data);
		finish();
	}



	class TypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {

			// A null options list yields an empty list instead of failing.
			return condition.options != null ? condition.options.size() : 0;
		}

		@Override
		public String getItem(int position) {

			return condition.options.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder ;
			// A row view is inflated and its children cached in a ViewHolder tag only when no
			// recycled view is offered.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_item_type, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewHolder.ivType = (ImageView) convertView.findViewById(R.id.ivType);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String item = getItem(position);
			viewHolder.tvName.setText(getItem(position));

			// Mark the currently selected option
			if(option != null){
				// Visibility is set only while option is non-null; otherwise ivType keeps the
				// state it was inflated or recycled with.
				viewHolder.ivType.setVisibility(item.equals(option) ? View.VISIBLE : View.GONE);
			}
			return convertView;
		}
	}

	public static class ViewHolder {
		TextView tvName;
		ImageView ivType;
	}
}
