/*
 * Shows the services under one parent category, passed in the intent, as a grid the user can
 * toggle. On the first resume the stored selection from SettingsManager.getService is read into
 * categories. Taps edit that list, and each row reads it to draw its selected state. The change
 * list holds only the selected ids that belong to this parent. The services arrive from
 * listCategories after onCreate, and finish writes both results back: the service ids as they
 * stand, and the parent id added to or removed from the stored types.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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

public class ShopTypeNextActivity extends BaseActivity {

    private GridView gvService;
    private TextView tvTypeName;
    private ServiceAdapter serviceAdapter;
    /**
     * The parent category whose services are listed; its id drives the query and the stored type,
     * and its name heads the grid.
     */
    private Category service;
    /**
     * Services under the parent, replaced by each successful load; null until then, which the
     * adapter shows as an empty grid and finish treats as never loaded.
     */
    private List<Category> list;
    /**
     * Selected service ids across all parent types, not just this one, as read from storage and
     * then toggled here; null until the first onResume.
     */
    private ArrayList<String> categories;
    /**
     * Ids of services in this category that are currently selected. The loaded list and taps fill
     * it, and finish reads only whether it is empty.
     */
    private ArrayList<String> change = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type_next);
        findView();
        setUp();
        requestCategory();
        registerListener();
    }

    private void findView() {
        tvTypeName = (TextView) findViewById(R.id.tvTypeName);
        gvService = (GridView) findViewById(R.id.gvService);
    }

    private void setUp() {
        setTitle("商家类型");
        // The parent comes from the "category" extra of the starting intent.
        service = (Category) getIntent().getSerializableExtra("category");
        serviceAdapter = new ServiceAdapter();
        gvService.setAdapter(serviceAdapter);
        tvTypeName.setText(service.name);

    }

    private void registerListener(){
        gvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = (Category) parent.getAdapter().getItem(position);
                // A tap toggles the id in both lists, so categories and change stay in step for
                // this parent's services; for example, tapping an unselected service with id "7"
                // adds "7" to each, and a second tap removes it from each.
                if (categories.contains(category.id)) {
                    categories.remove(category.id);
                } else {
                    categories.add(category.id);
                }
                if (change.contains(category.id)) {
                    change.remove(category.id);
                } else {
                    change.add(category.id);
                }
                // Redraws every visible row so getView re-reads categories for the selected state.
                serviceAdapter.notifyDataSetChanged();
            }
        });
    }

    private void requestCategory(){
        if (service != null) {
            showLoading();
            // Asks for the services of this parent by its id; the reply's service list becomes
            // list.
            APIManager.buildAPI(this).listCategories(service.id, new Callback<RequestResult<HomeCategory>>() {
                @Override
                public void success(RequestResult<HomeCategory> homeCategoryRequestResult, Response response) {
                    hideLoading();
                    // On an error result or missing data, list keeps its earlier value and nothing
                    // is redrawn.
                    if (!hasError(homeCategoryRequestResult) && homeCategoryRequestResult.data != null) {
                        list = homeCategoryRequestResult.data.service;
                        // services selected in storage count even in rows never drawn
                        for (int i = 0; list != null && i < list.size(); i++) {
                            if (categories.contains(list.get(i).id) && !change.contains(list.get(i).id)) {
                                change.add(list.get(i).id);
                            }
                        }
                        serviceAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    hideLoading();
                    showError(error);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read from storage on the first resume, before any tap or row binding reads it; later
        // resumes keep the toggles not yet saved by finish.
        if (categories == null) {
            categories = SettingsManager.getService();
        }
    }

    @Override
    public void finish() {
        // The edited service ids are saved before the parent's entry in the stored types is
        // updated.
        SettingsManager.setService(categories);
        // The parent type counts as chosen while any of its services is selected
        ArrayList<String> types = SettingsManager.getType();
        // With no selected service the parent id is removed, unless the services never loaded
        // and so none could change. Otherwise it is added only if absent, so it is never listed
        // twice.
        if (change.size() == 0) {
            if (list != null && types.contains(service.id)) {
                types.remove(service.id);
            }
        } else {
            if (!types.contains(service.id)) {
                types.add(service.id);
            }
        }
        SettingsManager.setType(types);
        super.finish();
    }

    /**
     * Backs the grid with list, drawing each service's name and marking it selected when its id is
     * in categories.
     */
    class ServiceAdapter extends BaseAdapter {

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
            // Row ids are just positions; the click handler fetches the Category through getItem
            // instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_package, null);
                holder = new ViewHolder();
                holder.tvItem = (TextView) convertView.findViewById(R.id.tvItem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Category category = getItem(position);
            holder.tvItem.setText(category.name);

            // With nothing stored or selected, each row is cleared explicitly, so a recycled view
            // never keeps the selected state of the row it last showed.
            if (categories == null || categories.size() <= 0) {
                holder.tvItem.setSelected(false);
            } else {
                // Each non-matching id clears the row, and the break keeps it selected on a match.
                for (String id : categories) {
                    if (category.id.equals(id)) {
                        holder.tvItem.setSelected(true);
                        break;
                    } else {
                        holder.tvItem.setSelected(false);
                    }
                }
            }
            return convertView;
        }

        public class ViewHolder {
            TextView tvItem;
        }
    }
}
