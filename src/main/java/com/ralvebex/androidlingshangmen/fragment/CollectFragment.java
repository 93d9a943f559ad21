/*
 * Shows a paged, pull-to-refresh list of collection entries for one tab, read from the fragment
 * arguments. Each load calls listCollection with the current page and a type string picked from
 * the tab; page 1 replaces the data, later pages append to the shared list, and a failed or
 * rejected load steps the page back. The isMore flag of each reply decides whether pull-up paging
 * stays on. Tapping an entry that has a product opens its detail screen, and the empty-state
 * button either posts a SearchEvent or opens the search screen.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.home.GoodDetailActivity;
import com.ralvebex.androidlingshangmen.activity.home.SearchNextActivity;
import com.ralvebex.androidlingshangmen.adapter.CollectAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.SearchEvent;
import com.ralvebex.androidlingshangmen.pojo.Collection;
import com.ralvebex.androidlingshangmen.pojo.CollectionList;
import com.ralvebex.androidlingshangmen.pojo.Product;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 收藏fragment
 */
public class CollectFragment extends BaseFragment {
    private int page = 1;

    private PullToRefreshListView lvCollect;
    private CollectAdapter adapter;
    private List<Collection> collections = new ArrayList<>();
    private RelativeLayout relNull;
    private TextView tvBuy;
    private int tab;//1 商品 2 服务

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            tab = getArguments().getInt("EXTRA_KEY_INT");
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with container as root, so the layout is added straight into the base
        // fragment's content layer.
        View view = inflater.inflate(R.layout.fragment_collect, container);
        findView(view);
        setUp();
        // The first load runs from setContentView, so it happens again from page 1 each time the
        // view is recreated, as the new adapter holds no rows.
        page = 1;
        getCollectList();
        registerListener();
    }

    private void findView(View view) {
        lvCollect = (PullToRefreshListView) view.findViewById(R.id.lvCollect);
        relNull = (RelativeLayout) view.findViewById(R.id.relNull);
        tvBuy = (TextView) view.findViewById(R.id.tvBuy);
    }

    private void setUp() {
        adapter = new CollectAdapter();
        lvCollect.setAdapter(adapter);
    }

    private void registerListener() {
        lvCollect.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1, so the reply replaces the list.
                page = 1;
                getCollectList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is raised before the request, and the callbacks lower it again if the
                // load fails.
                page++;
                getCollectList();
            }
        });

        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On tab 1 the search is handed to SearchEvent listeners; other tabs open the
                // search screen with the tab as the search type.
                if (tab==1) {
                    EventBus.getDefault().post(new SearchEvent());
                }else {
                    gotoSearch(tab);
                }
            }
        });

        lvCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Collection collection = (Collection) parent.getAdapter().getItem(position);
                // Tapping an entry without a product does nothing.
                if (collection.product != null) {
                    gotoGoodDetail(collection.product);
                }
            }
        });
    }

    private void gotoGoodDetail(Product product) {
        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
        intent.putExtra("EXTRA_KEY_PRODUCT", product);
        startActivity(intent);
    }

    private void gotoSearch(int tab) {
        Intent intent = new Intent(getActivity(), SearchNextActivity.class);
        intent.putExtra("SP_KEY_SEARCH_TYPE", tab);
        startActivity(intent);
    }


    private void getCollectList() {
        String type = "";
        // Tab 1 maps to store, tab 2 to service, and any other value to an empty type.
        if (tab == 1)
            type = "store";
        else if (tab == 2)
            type = "service";
        // Each request adds one to the loading count, and both callbacks take it away again.
        showLoading();
        APIManager.buildAPI(getActivity()).listCollection(page, type, new Callback<RequestResult<CollectionList>>() {
            @Override
            public void success(RequestResult<CollectionList> collectionListRequestResult, Response response) {
                hideLoading();
                lvCollect.onRefreshComplete();
                if (hasError(collectionListRequestResult)) {
                    // A rejected reply leaves the list as it is and steps back a raised page, so
                    // the next pull-up asks for the same page again.
                    if (page > 1) page--;
                    return;
                }
                if (collectionListRequestResult.data!=null&&collectionListRequestResult.data.list!=null&& collectionListRequestResult.data.list.size() > 0) {
                    if (page == 1) {
                        // Page 1 replaces collections with the reply's list; later pages append to
                        // collections, which the adapter was given at page 1.
                        collections = collectionListRequestResult.data.list;
                        adapter.setData(collections);
                    } else
                        collections.addAll(collectionListRequestResult.data.list);
                } else {
                    // An empty first page clears the adapter, while an empty later page leaves the
                    // rows already shown.
                    if (page == 1)
                        adapter.setData(null);
                }
                adapter.notifyDataSetChanged();
                // The empty-state layer follows the adapter's row count after every successful
                // reply.
                if (adapter.getCount() == 0)
                    relNull.setVisibility(View.VISIBLE);
                else
                    relNull.setVisibility(View.GONE);
                // An isMore of 0, or no data, turns off pull-up paging, and any other value
                // enables both directions; for example, page 3 with isMore 0 leaves only
                // pull-down.
                if (collectionListRequestResult.data == null || collectionListRequestResult.data.isMore == 0) {
                    lvCollect.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lvCollect.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the current list is kept; the loading count and the refresh state are
                // reset, and a next page not loaded is asked for again on the next pull-up.
                if (page > 1) page--;
                hideLoading();
                showError(error);
                lvCollect.onRefreshComplete();
            }
        });
    }
}
