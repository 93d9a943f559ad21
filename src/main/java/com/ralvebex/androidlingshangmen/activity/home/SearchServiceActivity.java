/*
 * Shows a two-level service category browser: first-level categories in a side list and the
 * children of the selected one in a grid. The first-level list comes from the launching intent.
 * Selecting an entry fetches its children with listCategories and puts them in the grid. Tapping a
 * grid item, or submitting a keyword, opens SearchNextActivity in service mode (type 2), and the
 * shopping-cart button is hidden on this screen.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.ServiceAdapter;
import com.ralvebex.androidlingshangmen.adapter.ServiceClassAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.dao.KeywordDao;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.HomeCategory;
import com.ralvebex.androidlingshangmen.util.AndroidUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchServiceActivity extends BaseActivity {

    private GridView gvService ;
    private ImageView ivBack ;
    private ListView lvServiceClass ;
    private TextView tvNoData ;
    private EditText edtKeyword ;
    private RelativeLayout relShopCart ;
    /**
     * First-level categories from "EXTRA_KEY_SERVICE". Their isSelect flags mark the highlighted
     * entry in the side list.
     */
    private List<Category> oneCategory = new ArrayList<>() ; //一级分类
    private ServiceClassAdapter adapter ;
    private ServiceAdapter serviceAdapter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_service);
        findView();
        setUp();
        registerListener();
    }

    private void findView() {
        lvServiceClass = (ListView) findViewById(R.id.lvServiceClass);
        gvService = (GridView) findViewById(R.id.gvService);
        tvNoData = (TextView) findViewById(R.id.tvNoData);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        edtKeyword = (EditText) findViewById(R.id.edtKeyword);
        relShopCart = (RelativeLayout) findViewById(R.id.relShopCart);
        relShopCart.setVisibility(View.GONE);
    }

    private void setUp() {
        isShowHeader(false);
        adapter = new ServiceClassAdapter() ;
        lvServiceClass.setAdapter(adapter);
        oneCategory = (List<Category>) getIntent().getSerializableExtra("EXTRA_KEY_SERVICE");
        Category category = (Category) getIntent().getSerializableExtra("EXTRA_KEY_CATEGORY");
        // If the list is empty, no request is made and both views stay empty. If a category was
        // passed, it is requested as given and the list flags are not changed. Otherwise the first
        // entry is selected and loaded.
        if(oneCategory.size() > 0){
            if(category == null){ //是否有默认选择的项
                for(Category cate: oneCategory){
                    cate.isSelect = 0;
                }
                category = oneCategory.get(0) ;
                category.isSelect = 1 ;
            }
           requestCategory(category.id);
        }
        adapter.setData(oneCategory);
        adapter.notifyDataSetChanged();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // grid item width: three columns within 75% of the screen, minus 60dp
        int itemWidth = (int)((display.getWidth() * 0.75 - AndroidUtil.dip2px(this, 60.0F)) / 3.0);
        serviceAdapter = new ServiceAdapter(itemWidth) ;
        gvService.setAdapter(serviceAdapter);
    }

    private void registerListener(){
        lvServiceClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting an entry clears every flag, highlights the tapped one and reloads the
                // grid with its children.
                for(Category category : oneCategory){
                    category.isSelect = 0 ;
                }
                Category category = oneCategory.get(position) ;
                category.isSelect = 1 ;
                adapter.notifyDataSetChanged();
                requestCategory(category.id);
            }
        });
        edtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = edtKeyword.getText().toString().trim();
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.show(SearchServiceActivity.this, "请输入商品或商家名称");
                        return false;
                    }
                    // The keyword is saved to search history before the results screen opens, as
                    // in SearchNextActivity.
                    KeywordDao.getInstance(SearchServiceActivity.this).insert(keyword);
                    gotoSearch(keyword); //直接跳转到SearchNextActivity
                    return true;
                }
                return false;
            }
        });
        //二级分类的单击事件
        gvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Category category = (Category) parent.getAdapter().getItem(position);
                gotoSearch(category);
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == ivBack){
                    finish();
                }
            }
        } ;
        ivBack.setOnClickListener(listener);
    }

    /**
     * Opens the results in service mode with only a keyword, so no category filter is applied
     * there.
     */
    private void gotoSearch(String keyword){
        Intent intent = new Intent(this , SearchNextActivity.class);
        intent.putExtra("SP_KEY_SEARCH_TYPE",2) ;
        intent.putExtra("SearchKeyWord",keyword) ;
        startActivity(intent);
    }

    /**
     * Opens the results in service mode filtered by the tapped second-level category, with no
     * keyword extra.
     */
    private void gotoSearch(Category category){
        Intent intent = new Intent(this , SearchNextActivity.class);
        intent.putExtra("EXTRA_KEY_CATEGORY" , category);
        intent.putExtra("SP_KEY_SEARCH_TYPE",2) ;
        startActivity(intent);
    }
    //请求数据
    private void requestCategory(String categoryId){
        showLoading();
        APIManager.buildAPI(this).listCategories(categoryId, new retrofit.Callback<RequestResult<HomeCategory>>() {
            @Override
            public void success(RequestResult<HomeCategory> homeCategoryRequestResult, Response response) {
            hideLoading();
                if(hasError(homeCategoryRequestResult)){
                    return ;
                }
                // If the response carries no data, the grid and no-data text stay as they were
                // from the previous selection.
                if(homeCategoryRequestResult.data != null){
                    // The children are read from the response's service list. An empty or null
                    // list clears the grid and shows the no-data text.
                    List<Category> categories = homeCategoryRequestResult.data.service ;
                    if(categories != null && categories.size() > 0){
                        serviceAdapter.setData(categories);
                    }else{
                        serviceAdapter.setData(null);
                    }
                    serviceAdapter.notifyDataSetChanged();
                    if(serviceAdapter.getCount() <= 0){
                        tvNoData.setVisibility(View.VISIBLE);
                    }else{
                        tvNoData.setVisibility(View.GONE);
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
}
