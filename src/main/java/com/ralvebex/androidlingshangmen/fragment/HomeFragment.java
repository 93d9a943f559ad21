/*
 * Builds the home tab: a pull-to-refresh list whose header view shows ads, categories and hot
 * brands, and whose rows are recommended products fetched page by page. setContentView wires the
 * views, then requestData fires four requests whose callbacks each fill their own part of the
 * header or the list. The shared page field drives only the product request: pull-down resets it
 * to 1 and reloads everything, while pull-up advances it and loads only products. Tapping a
 * product row opens its detail screen, and a SearchEvent from the event bus opens search through
 * the header view while the view exists.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.home.GoodDetailActivity;
import com.ralvebex.androidlingshangmen.adapter.HomeRecommendAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.HomeHeaderView;
import com.ralvebex.androidlingshangmen.event.SearchEvent;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Ad;
import com.ralvebex.androidlingshangmen.pojo.HomeCategory;
import com.ralvebex.androidlingshangmen.pojo.HotBrand;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.ProductList;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class HomeFragment extends BaseFragment {

    private HomeHeaderView homeHeaderView;

    private HomeRecommendAdapter adapter;

    /**
     * Rows shown in the list; a page-1 result replaces it with the response's list, and later
     * pages are appended to it.
     */
    private List<Product> products = new ArrayList<>();

    private PullToRefreshListView lvHome;

    /**
     * Page the product request sends as pageIndex; it is moved forward before a pull-up request
     * and moved back when that request fails, so it names the last page actually loaded.
     */
    private int page = 1;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container);
        findView(view);
        setUp();
        // Page 1 is loaded before the listeners are attached, so the first load does not pass
        // through onPullDownToRefresh. A recreated view starts again from page 1 too.
        requestData(1);
        registerListener();
    }

    /**
     * Only getListProduct reads page; the other three requests ignore it and each callback writes
     * a separate part of the header, so no order between the responses is assumed.
     */
    public void requestData(int page) {
        this.page = page;
        getAdvertise();
        getCategories();
        getShop();
        getListProduct();
    }

    private void findView(View view) {
        lvHome = (PullToRefreshListView) view.findViewById(R.id.lvHome);
    }

    /**
     * The header is added before the adapter is set, which ListView required on older Android
     * versions.
     */
    private void setUp() {
        homeHeaderView = new HomeHeaderView(getActivity());
        lvHome.getRefreshableView().addHeaderView(homeHeaderView);
        adapter = new HomeRecommendAdapter();
        lvHome.setAdapter(adapter);
    }

    private void getAdvertise() {
        // Ad results go straight to the header; unlike the other requests this one shows no
        // loading indicator.
        APIManager.buildAPI(getActivity()).listGalleries("index", new Callback<RequestListResult<Ad>>() {
            @Override
            public void success(RequestListResult<Ad> adRequestListResult, Response response) {
                if (hasError(adRequestListResult)) return;
                homeHeaderView.setAdvertise(adRequestListResult.data);
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error);
            }
        });
    }

    private void registerListener() {
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks, so the two gestures
        // can load different amounts.
        lvHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads the header parts as well as the first product page.
                page = 1;
                requestData(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after page 1 has loaded, a pull-up sets page to 2 and sends pageIndex
                // 2; the header is not reloaded.
                page++;
                getListProduct();
            }
        });
        lvHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This asks the list's adapter, not `adapter`, so the position already counts the
                // header rows; a tap on the header row gets no product and opens nothing.
                Product product = (Product) parent.getAdapter().getItem(position);
                if (product != null) {
                    gotoProductDetail(product);
                }
            }
        });
    }

    private void getCategories() {
        showLoading();
        APIManager.buildAPI(getActivity()).listCategories("", new Callback<RequestResult<HomeCategory>>() {
            @Override
            public void success(RequestResult<HomeCategory> homeCategoryRequestResult, Response response) {
                hideLoading();

                if (hasError(homeCategoryRequestResult) || homeCategoryRequestResult.data == null) {
                    return;
                }

                homeHeaderView.setData(homeCategoryRequestResult.data);
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading();
                showError(error);
            }
        });
    }

    private void getShop() {
        showLoading();
        // This overload of listGalleries takes the number 1 and returns hot brands, which fill the
        // header's shop area.
        APIManager.buildAPI(getActivity()).listGalleries(1, new Callback<RequestListResult<HotBrand>>() {
            @Override
            public void success(RequestListResult<HotBrand> hotBrandRequestListResult, Response response) {
                hideLoading();

                if (hasError(hotBrandRequestListResult) || hotBrandRequestListResult.data == null) {
                    return;
                }

                homeHeaderView.setShop(hotBrandRequestListResult.data);
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error);
                hideLoading();
            }
        });
    }

    /**
     * The city is captured when the request is built so the response can be checked against the
     * city selected when it arrives; only pageIndex, city and the coordinates vary between calls.
     */
    private void getListProduct() {
        final String city = SettingsManager.getCityName();
        HashMap<String, Object> body = new HashMap<>();
        body.put("categoryId", "");
        body.put("shopId", "");
        body.put("title", "");
        body.put("type", "service");
        body.put("recommended", true);
        body.put("pageIndex", page);
        body.put("order", "price");
        body.put("sort", "desc");
        body.put("city", city);
        body.put("longitude", SettingsManager.getLongitude());
        body.put("latitude", SettingsManager.getLatitude());

        showLoading();
        APIManager.buildAPI(getActivity()).listProduct(body, new Callback<RequestResult<ProductList>>() {
            @Override
            public void success(RequestResult<ProductList> productListRequestResult, Response response) {
                hideLoading();
                // The pull indicator is closed on every response, including errors and responses
                // dropped for a changed city.
                lvHome.onRefreshComplete();

                if (hasError(productListRequestResult)) {
                    // Example: a failed request for page 3 puts page back to 2, so the next
                    // pull-up asks for page 3 again; page 1 is never lowered.
                    if (page > 1) page--;
                    return;
                }

                // Ignore results for a city that is no longer selected
                if (!city.equals(SettingsManager.getCityName())) return;

                // A null data, null list or empty list all count as no rows.
                if (productListRequestResult.data != null && productListRequestResult.data.list != null && productListRequestResult.data.list.size() > 0) {
                    List<Product> productList = productListRequestResult.data.list;
                    if(page == 1) {
                        // The response's list becomes the backing list, so later pages append to
                        // this same object.
                        products = productList;
                        adapter.setData(products);
                    } else {
                        products.addAll(productList);
                    }
                } else {
                    // An empty first page clears the list; an empty later page leaves the loaded
                    // rows as they are.
                    if(page == 1) {
                        adapter.setData(null);
                    }
                }

                adapter.notifyDataSetChanged();

                // With no data or isMore equal to 0, pull-up is switched off and only pull-down
                // remains; otherwise pull-up is enabled to fetch the next page.
                if(productListRequestResult.data == null || productListRequestResult.data.isMore == 0) {
                    lvHome.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lvHome.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A next page not loaded is asked for again on the next pull-up.
                if (page > 1) page--;
                lvHome.onRefreshComplete();
                hideLoading();
                showError(error);
            }
        });
    }

    private void gotoProductDetail(Product product){
        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
        // Intent.putExtra has no plain Object overload, so Product must be Parcelable or
        // Serializable for this to compile.
        intent.putExtra("EXTRA_KEY_PRODUCT", product);
        startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registration lasts from view creation to view destruction, so onEvent runs only while
        // homeHeaderView belongs to a live view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus delivers posted SearchEvent objects to this method by its name onEvent.
     */
    public void onEvent(SearchEvent event) {
        homeHeaderView.gotoSearch(1, null);
    }
}
