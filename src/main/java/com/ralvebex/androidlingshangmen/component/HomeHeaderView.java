/*
 * Builds the home screen header: an ad banner, a grid of store (retail and drinks) categories, a
 * grid of service categories and a horizontal list of hot brands. initView inflates the layout,
 * sizes the banner and grid cells from the screen width, attaches the adapters and then registers
 * click handlers; the host pushes data later through setAdvertise, setData and setShop. Taps start
 * activities: ads by their type open a web page, a product detail or a shop; grid cells and
 * section headers open the search screens with the whole category list; brands open the shop
 * detail. listStore and listService are shared by setData, the grid click handlers and gotoSearch.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calnenix.android.advertiseview.AdvertiseData;
import com.calnenix.android.advertiseview.AdvertiseListener;
import com.calnenix.android.advertiseview.AdvertiseView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.WebViewActivity;
import com.ralvebex.androidlingshangmen.activity.home.GoodDetailActivity;
import com.ralvebex.androidlingshangmen.activity.home.SearchNextActivity;
import com.ralvebex.androidlingshangmen.activity.home.SearchServiceActivity;
import com.ralvebex.androidlingshangmen.activity.home.ShopDetailActivity;
import com.ralvebex.androidlingshangmen.adapter.HomeHotAdapter;
import com.ralvebex.androidlingshangmen.adapter.HomeQuickAdapter;
import com.ralvebex.androidlingshangmen.adapter.HomeServiceAdapter;
import com.ralvebex.androidlingshangmen.pojo.Ad;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.ralvebex.androidlingshangmen.pojo.HomeCategory;
import com.ralvebex.androidlingshangmen.pojo.HotBrand;
import com.ralvebex.androidlingshangmen.pojo.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends LinearLayout {

    private AdvertiseView advertise;// 广告
    private ChildGridView gvQuick;// gridView
    private ChildGridView gvService;// 由精到多
    private LinearLayout llHomeService;// 家政服务
    private LinearLayout llQuick;// 零售/酒水
    private HorizontalListView horHot;// 品牌

    /**
     * These lists start empty so the grid click handlers can loop over them before any data
     * arrives. setData replaces them with the lists from HomeCategory, and gotoSearch sends them
     * whole to the search screens.
     */
    private List<Category> listService = new ArrayList<>();     // 服务
    private List<Category> listStore = new ArrayList<>();        // 零售/酒水
    private HomeQuickAdapter quickAdapter;
    private HomeServiceAdapter serviceAdapter;
    private HomeHotAdapter hotAdapter;

    public HomeHeaderView(Context context){
        super(context);
        initView();
    }

    public HomeHeaderView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public HomeHeaderView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_home_header, this);

        findView(view);
        setUp();
        registerListener();
    }

    private void findView(View view){
        advertise = (AdvertiseView)view.findViewById(R.id.advertise);
        gvQuick = (ChildGridView)view.findViewById(R.id.gvQuick);
        gvService = (ChildGridView)view.findViewById(R.id.gvService);
        horHot = (HorizontalListView)view.findViewById(R.id.horHot);
        llHomeService = (LinearLayout)view.findViewById(R.id.llHomeService);
        llQuick = (LinearLayout)view.findViewById(R.id.llQuick);
    }

    private void setUp(){
        advertise.setDefaultImageResource(R.drawable.img_ad_default);
        advertise.setDescriptionViewVisible(true);

        DisplayMetrics dm = new DisplayMetrics();
        ((MainActivity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        //设置广告大小
        float scale = 2.1333f;
        // The banner height is the screen width divided by 2.1333, truncated: a screen 1080 px
        // wide gives 506 px.
        int mHeight = (int)(mScreenWidth / scale);
        ViewGroup.LayoutParams lp = advertise.getLayoutParams();
        lp.height = mHeight;
        advertise.setLayoutParams(lp);

        //快速购买
        quickAdapter = new HomeQuickAdapter((int)(mScreenWidth / 4f));
        gvQuick.setAdapter(quickAdapter);

        //由精到多
        serviceAdapter = new HomeServiceAdapter((int)(mScreenWidth / 4f));
        gvService.setAdapter(serviceAdapter);

        //品牌热卖商家
        hotAdapter = new HomeHotAdapter();
        horHot.setAdapter(hotAdapter);
    }

    /**
     * 广告栏
     * @param listData
     */
    public void setAdvertise(ArrayList<Ad> listData){
        // Only null shows the no-data state; an empty list is passed to the banner as is.
        if(listData == null){
            advertise.setNoData();

        }else{
            advertise.setData(listData);
        }
    }

    /**
     * 分类数据
     * @param mData
     */
    public void setData(HomeCategory mData){
        // A null HomeCategory leaves both grids unchanged; an empty or null list gives its adapter
        // null.
        if(mData != null){
            listService = mData.service;
            if(listService != null
                    && listService.size() > 0){
                serviceAdapter.setData(listService);

            }else{
                serviceAdapter.setData(null);
            }

            listStore = mData.store;
            if(listStore != null
                    && listStore.size() > 0){
                quickAdapter.setData(listStore);

            }else{
                quickAdapter.setData(null);
            }

            // Both adapters are refreshed after both lists are set, even if only one changed.
            serviceAdapter.notifyDataSetChanged();
            quickAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置热卖商家
     * @param list
     */
    public void setShop(List<HotBrand> list){
        // The list goes to the adapter as given, null included.
        hotAdapter.setData(list);
        hotAdapter.notifyDataSetChanged();
    }

    private void registerListener(){
        // 轮换广告点击事件
        advertise.setAdvertiseListener(new AdvertiseListener() {
            @Override
            public void onClickReload(View adView) {}

            @Override
            public void onClickAdvertiseView(View adView, AdvertiseData data, int i) {
                clickAdvertise(data);
            }
        });

        // 快速购买
        gvQuick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Clearing every store category first leaves only the tapped one marked, so the
                // list sent to search carries one selection.
                for(Category item : listStore){//清空零售/酒水上次选中项
                    item.isSelect = 0;
                }

                Category item = (Category)adapterView.getAdapter().getItem(pos);
                item.isSelect = 1;

                // Type 1 opens the store search; the service grid below uses type 2.
                gotoSearch(1, item);
            }
        });

        // 由精到多
        gvService.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                for(Category item : listService){//清空由精到多上次选中项
                    item.isSelect = 0;
                }

                Category item = (Category)adapterView.getAdapter().getItem(pos);
                item.isSelect = 1;

                gotoSearch(2, item);
            }
        });

        // 品牌热卖
        horHot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                HotBrand item = (HotBrand)adapterView.getAdapter().getItem(i);
                gotoStore(item);
            }
        });

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The section headers open the same searches with no category.
                if(v == llQuick){//零售/酒水
                    gotoSearch(1, null);

                }else if(v == llHomeService){//家政服务
                    gotoSearch(2, null);

                }
            }
        };
        llHomeService.setOnClickListener(listener);
        llQuick.setOnClickListener(listener);
    }

    /**
     * 点击广告
     * @param data
     */
    private void clickAdvertise(AdvertiseData data){
        String type = data.getType();

        // An empty type does nothing, and any type other than the four handled is ignored.
        if(!TextUtils.isEmpty(type)){
            if(type.equals("web")){//网页
                gotoWeb(data.getUrl());

            }else if(type.equals("store") || type.equals("service")){//商品
                gotoDetail(data.getRelatedId(), type);

            }else if(type.equals("shop")){//商家
                // Shop ads go through the String overload, which always sends the shop type
                // "service".
                gotoStore(data.getRelatedId());
            }
        }
    }

    /**
     * 跳转到Web页面
     * @param url
     */
    private void gotoWeb(String url){
        // An empty URL opens nothing.
        if(!TextUtils.isEmpty(url)){
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("WebViewUrl", url);
            intent.putExtra("WebViewTitle", "广告详情");
            getContext().startActivity(intent);
        }
    }

    /**
     * 商品详情
     * @param productId
     * @param type	store:商品 service:服务
     */
    private void gotoDetail(String productId, String type){
        // Only id and type are filled in the Product passed to the detail screen.
        Product data = new Product();
        data.id = productId;
        data.type = type;

        Intent intent = new Intent(getContext(), GoodDetailActivity.class);
        intent.putExtra("EXTRA_KEY_PRODUCT", data);
        getContext().startActivity(intent);
    }

    public void gotoSearch(int type, Category data){
        Intent intent = new Intent();

        // Type 1 opens SearchNextActivity with the store list and a search type of 1; any other
        // value opens SearchServiceActivity with the service list.
        if(type == 1){//零售/酒水
            intent.setClass(getContext(), SearchNextActivity.class);
            // The cast to Serializable throws ClassCastException if the list taken from
            // HomeCategory is not Serializable.
            intent.putExtra("EXTRA_KEY_STORE", (Serializable)listStore);
            intent.putExtra("SP_KEY_SEARCH_TYPE", 1);

        }else{//家政服务
            intent.setClass(getContext(), SearchServiceActivity.class);
            intent.putExtra("EXTRA_KEY_SERVICE", (Serializable)listService);
        }

        // A category is attached only when a grid cell was tapped; header taps pass null.
        if(data != null) intent.putExtra("EXTRA_KEY_CATEGORY", data);
        getContext().startActivity(intent);
    }

    /**
     * 跳转至商家
     */
    private void gotoStore(HotBrand item){
        Intent intent = new Intent(getContext(), ShopDetailActivity.class);
        intent.putExtra("EXTRA_KEY_SHOP", item.id);
        // Takes the shop type from the brand itself, unlike the String overload.
        intent.putExtra("EXTRA_KEY_SHOP_TYPE", item.type);
        getContext().startActivity(intent);
    }

    /**
     * 跳转至商家
     */
    private void gotoStore(String shopId){
        Intent intent = new Intent(getContext(), ShopDetailActivity.class);
        intent.putExtra("EXTRA_KEY_SHOP", shopId);
        intent.putExtra("EXTRA_KEY_SHOP_TYPE", "service");
        getContext().startActivity(intent);
    }
}
