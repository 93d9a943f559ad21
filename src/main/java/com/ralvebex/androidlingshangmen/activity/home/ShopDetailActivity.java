/*
 * Shows a shop's header (name, service number, location, cover image) above a paged, sortable,
 * pull-to-refresh list of its products, plus a badge with the cart's total count. onCreate reads
 * the shop id and type from the Intent, fills the badge, then starts the product-list and
 * shop-detail requests; their callbacks fill the list and the header. page, orderType and sortType
 * are shared state: a sort change or a pull-down resets page to 1, a pull-up increments it, and
 * requestService reads all three. Tapping a product opens its detail screen, and tapping the cover
 * opens a photo viewer.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.HomeRecommendAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.SortView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.ProductList;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.photoview.sample.PhotoViewActivity;

public class ShopDetailActivity extends BaseActivity{
	
	private HomeRecommendAdapter adapter;
	private PullToRefreshListView lvService;
	private RelativeLayout relShopCart;
	private TextView tvShopCount,tvShop,tvPhone,tvPosition;
	private SortView sortView;
	private ImageView ivBack,ivShop;
	/**
	 * Selects the "order" parameter in requestService: 0 price, 1 sales, 2 evaluations; any other
	 * value sends an empty string.
	 */
	private int orderType = 0;
	/**
	 * Sent as the "sort" parameter; replaced by whatever SortView reports on a click.
	 */
	private String sortType = "desc";
	/**
	 * One-based page index: 1 replaces the list contents, higher values append to them.
	 */
	private int page = 1;
	private String shopId;
	private String shopType;
	/**
	 * Filled by requestShopDetail and null until it succeeds, which is why setData and showImage
	 * check it.
	 */
	private User shop;
	/**
	 * Replaced by the first page's results and extended by later pages.
	 */
	private List<Product> productList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		findView();
		setUp();
		refresh();
		requestService();
		requestShopDetail();
		registerListener();
	}
	
	private void findView(){
		lvService = (PullToRefreshListView) findViewById(R.id.lvService);
		tvShopCount = (TextView) findViewById(R.id.tvShopCount);
		sortView = (SortView) findViewById(R.id.sortView);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		relShopCart = (RelativeLayout) findViewById(R.id.relShopCart);

		ivShop = (ImageView) findViewById(R.id.ivShop);
		tvShop = (TextView) findViewById(R.id.tvShop);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
	}
	private void setUp(){
		isShowHeader(false);
		shopId = getIntent().getStringExtra("EXTRA_KEY_SHOP");
		shopType = getIntent().getStringExtra("EXTRA_KEY_SHOP_TYPE");
		// A missing or empty type falls back to "store".
		if(TextUtils.isEmpty(shopType)){
			shopType = "store";
		}
		adapter = new HomeRecommendAdapter();
		lvService.setAdapter(adapter);
	}

	private void setData(){

		if(shop != null){
			tvShop.setText(shop.name);
			tvPhone.setText(StringUtil.null2EmptyString(shop.serviceNum));
			tvPosition.setText(shop.location);

			PicassoUtils.loadToImageView(this, shop.cover, ivShop);
		}
	}
	private void registerListener(){
		sortView.setSortClickListener(new SortView.onSortListener() {
			@Override
			public void sortClick(int type, String sort) {

				// Re-requests the list with the new order and sort, from page 1.
				orderType = type;
				sortType = sort;
				page = 1;
				requestService();
			}
		});
		lvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {

				Product product = (Product)parent.getAdapter().getItem(position);
				gotoProductDetail(product);
			}
		});
		lvService.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				page = 1;
				requestService();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// A page above 1 makes the success handler append results to productList. A failed
				// request lowers it again.
				page++;
				requestService();
			}
		});
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(v == ivBack){
					finish();
				}else if(v == relShopCart){

					gotoShopCart();
				}else if(v==ivShop){

					showImage();
				}
			}
		};
		ivShop.setOnClickListener(listener);
		ivBack.setOnClickListener(listener);
		relShopCart.setOnClickListener(listener);
	}
	
	private void refresh(){
		
		// Runs once from onCreate, so the badge shows the count at the time the screen opened; a
		// count of zero or less hides it.
		int count = ShopCartDao.getInstance(this).totalCount();
		if(count > 0){
			tvShopCount.setText(String.valueOf(count));
			tvShopCount.setVisibility(View.VISIBLE);
		}else {
			tvShopCount.setVisibility(View.GONE);
		}
	}

	private void showImage(){
		if(shop != null){
			// The photo viewer gets a one-element path list and starts at index 0.
			ArrayList<String> listImagePath = new ArrayList<>();
			listImagePath.add(shop.cover);
			Intent intent = new Intent(this, PhotoViewActivity.class);
			intent.putExtra("EXTRA_PHOTO_PATHS", listImagePath);
			intent.putExtra("EXTRA_POSITION", 0);
			startActivity(intent);
		}
	}

	private void requestShopDetail(){

		showLoading();
		APIManager.buildAPI(this).shopDetail(shopId, new Callback<RequestResult<User>>() {
			@Override
			public void success(RequestResult<User> resp, Response response) {
				// Loading is hidden in both callbacks before the result is inspected.
				hideLoading();
				if(!hasError(resp)){

					shop = resp.data;
					if(shop != null){
						setData();
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {

				hideLoading();
				showError(error);
			}
		});
	}

	private void requestService(){
		// Maps orderType to the server field name, e.g. orderType 1 sends "sales".
		String order = "";
		if(orderType == 0){
			order = "price";
		}else if(orderType == 1){
			order = "sales";
		}else if(orderType == 2){
			order = "evaluations";
		}
		showLoading();
		hideNoDataTxt();
		// City and coordinates are read from SettingsManager on every request, so each page uses
		// the current location.
		Map<String,Object> options = new HashMap<>();
		options.put("categoryId", "");
		options.put("shopId", shopId);
		options.put("title", "");
		options.put("type", shopType);
		options.put("recommended", false);
		options.put("pageIndex", page);
		options.put("order", order);
		options.put("sort", sortType);
		options.put("city", SettingsManager.getCityName());
		options.put("longitude", SettingsManager.getLongitude());
		options.put("latitude", SettingsManager.getLatitude());

		APIManager.buildAPI(this).listProduct(options, new Callback<RequestResult<ProductList>>() {
			@Override
			public void success(RequestResult<ProductList> productListRequestResult,
								Response response) {

				hideLoading();
				// Ends the pull indicator whether or not the response carries an error.
				lvService.onRefreshComplete();
				if(!hasError(productListRequestResult)){
					if(productListRequestResult.data != null && productListRequestResult.data.list != null && productListRequestResult.data.list.size() > 0){
						// Example: the first page sets 10 products as the adapter's data; pulling
						// up to page 2 adds the next results to the same productList.
						if(page == 1){
							productList = productListRequestResult.data.list;
							adapter.setData(productList);
						}else {
							productList.addAll(productListRequestResult.data.list);
						}
					}else {
						// An empty first page clears the adapter, while an empty later page leaves
						// the rows already shown.
						if(page == 1){
							adapter.setData(null);
						}
					}
					adapter.notifyDataSetChanged();
					if(adapter.getCount() == 0){
						showNoDataTxt();
					}
					// Allow loading more pages only when the server reports more data
					if(productListRequestResult.data == null || productListRequestResult.data.isMore==0){
						// A missing data object or isMore of 0 disables pull-up, so only pull-down
						// refresh stays possible.
						lvService.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else {
						lvService.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}else if(page > 1){
					// Rolls back after a server-reported error on a later page so the next pull-up
					// asks for the same page again.
					page--;
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {

				lvService.onRefreshComplete();
				hideLoading();
				showError(retrofitError);
				// Same rollback on a network failure, e.g. a failed page 3 sets page back to 2.
				if(page > 1){
					page--;
				}
			}
		});
	}
	
	/**
	 * Opens GoodDetailActivity with the tapped Product under EXTRA_KEY_PRODUCT.
	 */
	private void gotoProductDetail(Product product){
		
		Intent intent = new Intent(this, GoodDetailActivity.class);
		intent.putExtra("EXTRA_KEY_PRODUCT", product);
		startActivity(intent);
	}
}
