/*
 * Searches products or services in a pull-to-refresh list with sorting, paging, an optional
 * category bar and a shopping-cart badge. Each user action updates one or more fields: category,
 * sort order, page or keyword. It then calls getListStore, which builds the request body from
 * those fields and the saved location. The success handler replaces the list on page 1 and appends
 * on later pages, and a failed request rolls the page back. The cart badge is reloaded from
 * ShopCartDao on resume and when the add-to-cart flight animation ends.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.QuickClassAdapter;
import com.ralvebex.androidlingshangmen.adapter.SearchAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.component.HorizontalListView;
import com.ralvebex.androidlingshangmen.component.SortView;
import com.ralvebex.androidlingshangmen.dao.KeywordDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.ProductList;
import com.ralvebex.androidlingshangmen.util.AnimUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchNextActivity extends BaseActivity {

    private ImageView ivBack;
    private SortView sortView;
    private HorizontalListView lvClass ;
    private PullToRefreshListView lvGoods;
    private RelativeLayout relShopCart;
    private QuickClassAdapter classAdapter;
    private SearchAdapter adapter;
    private LinearLayout llClass ;
    private ArrayList<Category> categories;
    private TextView tvShopCount;

    /**
     * Set from "SP_KEY_SEARCH_TYPE". A value of 1 shows the category bar and sends type "store", 2
     * sends "service", and any other value sends an empty type.
     */
    private  int showClass ; //判断是从哪个类型跳转过来的
    private String categoryId = "";
    /**
     * 0 sorts by price, 1 by sales and 2 by evaluations; any other value sends an empty order.
     */
    private int orderType = 0;
    private String sortType = "desc";
    /**
     * The page number starts at 1. Page 1 replaces the list, and higher pages append to it.
     */
    private int page = 1;
    /**
     * getListStore rewrites this from the edit box before each request, so the box text is what
     * gets searched.
     */
    private String keyword = "";

    private EditText edtKeyword;
    private AnimUtil.OnAnimEndListener animEndListener;

    /**
     * Holds the rows shown so far. Page 1 replaces it with the server's list, and later pages add
     * to that same object.
     */
    private List<Product> products = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_next);
        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        sortView = (SortView) findViewById(R.id.sortView);
        relShopCart = (RelativeLayout) findViewById(R.id.relShopCart);
        tvShopCount = (TextView) findViewById(R.id.tvShopCount);
        lvGoods = (PullToRefreshListView) findViewById(R.id.lvGoods);
        lvClass = (HorizontalListView) findViewById(R.id.lvClass);
        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        llClass = (LinearLayout) findViewById(R.id.llClass);
    }

    private void setUp() {
        isShowHeader(false);
        // When the flight animation reaches the cart badge, the count is read again, so the number
        // changes as the animation lands.
        animEndListener = new AnimUtil.OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                refresh();
            }
        };
        keyword = getIntent().getStringExtra("SearchKeyWord") ;
        edtKeyword.setText(keyword);
        adapter = new SearchAdapter(TextUtils.isEmpty(keyword)? 0 :2) ;
        lvGoods.setAdapter(adapter);
        showClass = getIntent().getIntExtra("SP_KEY_SEARCH_TYPE", 0) ;
        Category cate = (Category) getIntent().getSerializableExtra("EXTRA_KEY_CATEGORY") ;
        // In store mode, the category bar comes from "EXTRA_KEY_STORE" with an extra "全部" entry
        // put in front. If no category was passed, every entry is cleared and "全部" is selected, so
        // categoryId stays "". If one was passed, its id is used and the flags stay as they came.
        if(showClass == 1){ //商超
            llClass.setVisibility(View.VISIBLE);
            classAdapter = new QuickClassAdapter();
            lvClass.setAdapter(classAdapter);
            categories = (ArrayList<Category>) getIntent().getSerializableExtra("EXTRA_KEY_STORE") ;
            final Category category = new Category();
            category.name = "全部" ;
            categories.add(0,category) ;
            if(cate == null){ //我们默认选中全部
                for(Category c : categories){
                    c.isSelect = 0 ;
                }
                category.isSelect = 1 ;
            }else{
                categoryId = cate.id ;
            }
            classAdapter.setData(categories);
            classAdapter.notifyDataSetChanged();
        }else if(showClass == 2){
            if(cate != null){
                categoryId = cate.id ;
            }
        }
        // The first request starts here, with page 1 and the default price/desc ordering.
        getListStore();
    }

    private void  registerListener(){
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Product product = (Product) parent.getAdapter().getItem(position);
                gotoProductDetail(product);
            }
        });
        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only one entry may be selected at a time, so all flags are cleared before the
                // tapped one is set.
                for(Category category : categories){//全部先变为非选中在进行选择
                    category.isSelect = 0 ;
                }
                Category category = (Category) parent.getAdapter().getItem(position);
                categoryId = category.id ;
                category.isSelect = 1 ;
                classAdapter.notifyDataSetChanged();
                // Any change of filter goes back to page 1, so the response replaces the list
                // instead of adding to it.
                page = 1 ;
                getListStore();
            }
        });
        adapter.setAddItemClick(new GoodView.onAddItemListener() {
            @Override
            public void clickAdd(int[] location) {
                startAddFoodAnim(location);
            }
        });
        //排序
        sortView.setSortClickListener(new SortView.onSortListener() {
            @Override
            public void sortClick(int type, String sort) {
                orderType = type ;
                sortType = sort ;
                page = 1 ;
                getListStore();
            }
        });
        //上啦下拉
        lvGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1 ;
                getListStore();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page is raised before the request. The success handler then appends because page
                // is above 1; a failed request lowers it again.
                page++;
                getListStore();
            }
        });
        //点击实现键盘搜索
        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter comes here on key down and again on key up; only the down
                // searches.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // This local copy only checks for blank input and feeds the search history.
                    // getListStore reads the box itself.
                    String keyword = edtKeyword.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.show(SearchNextActivity.this, "请输入商品或商家名称");
                        return false;
                    }
                    // Each submitted keyword is added to the search history before the search
                    // runs.
                    KeywordDao.getInstance(SearchNextActivity.this).insert(keyword);
                    page = 1 ;
                    getListStore();
                    return true;
                }
                return false;
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == ivBack){
                    finish();
                }else if(v == relShopCart){
                    gotoShopCart();
                }
            }
        };
        relShopCart.setOnClickListener(listener);
        ivBack.setOnClickListener(listener);
    }

    //增加动画的效果
    private void startAddFoodAnim(int[] startLocation) {
        TextView animView = new TextView(this); //上飞文本
        AnimUtil.setAnim(startLocation, animView, tvShopCount, animEndListener, this);
    }

    private void getListStore() {
        String order = "";
        if (orderType == 0) {
            order = "price";
        } else if (orderType == 1) {
            order = "sales";
        } else if (orderType == 2) {
            order = "evaluations";
        }
        keyword = edtKeyword.getText().toString().trim() ;
        showLoading();
        hideNoDataTxt();
        HashMap<String, Object> body = new HashMap<>();
        body.put("categoryId", categoryId);
        body.put("shopId", "");
        body.put("title", keyword);
        // The same screen serves both modes, and this nested ternary maps showClass to the
        // server's type name.
        body.put("type", showClass == 1 ? "store" : showClass == 2 ? "service" : "");
        body.put("recommended", false);
        body.put("pageIndex", page);
        body.put("order", order);
        body.put("sort", sortType);
        body.put("city", SettingsManager.getCityName());
        body.put("longitude", SettingsManager.getLongitude());
        body.put("latitude", SettingsManager.getLatitude());
        APIManager.buildAPI(this).listProduct(body, new retrofit.Callback<RequestResult<ProductList>>() {
            @Override
            public void success(RequestResult<ProductList> productListRequestResult, Response response) {
                hideLoading();
                lvGoods.onRefreshComplete();
                // When the server reports an error, the page is stepped back just as in failure,
                // so the same page is asked for again next time.
                if(hasError(productListRequestResult)){
                    if (page > 1) {
                        page--;
                    }
                    return ;
                }
                if (productListRequestResult.data != null && productListRequestResult.data.list != null
                        && productListRequestResult.data.list.size() > 0) {
                    List<Product> productList = productListRequestResult.data.list;
                    // On page 1 the adapter gets the new list. Later pages add to products without
                    // calling setData again, and notifyDataSetChanged below redraws the list.
                    if (page == 1) {
                        products = productList;
                        adapter.setData(products);
                    } else {
                        products.addAll(productList);
                    }
                }else{
                    // An empty later page keeps the rows already loaded. Only an empty first page
                    // clears the adapter.
                    if (page == 1) {
                        adapter.setData(null);
                    }
                }
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    showNoDataTxt();
                }
                // Pull-up is only allowed while the server reports more data. A null data or an
                // isMore of 0 leaves just pull-down, so paging stops at the last page.
                if (productListRequestResult.data == null || productListRequestResult.data.isMore == 0) {
                    lvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } else {
                    lvGoods.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                lvGoods.onRefreshComplete();
                hideLoading();
                showError(error);
                if (page > 1) {
                    page--;
                }
            }
        }) ;
    }

    private void gotoProductDetail(Product product) {
        Intent intent = new Intent(this, GoodDetailActivity.class);
        intent.putExtra("EXTRA_KEY_PRODUCT", product);
        startActivity(intent);
    }

    //刷新界面
    private  void refresh(){
        // The badge shows the cart's total item count and is hidden when the total is 0.
        int count = ShopCartDao.getInstance(this).totalCount();
        if(count > 0){
            tvShopCount.setText(String.valueOf(count));
            tvShopCount.setVisibility(View.VISIBLE);
        }else{
            tvShopCount.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, so changes made in the cart or in product detail
        // show up in the badge.
        refresh();
    }
}
