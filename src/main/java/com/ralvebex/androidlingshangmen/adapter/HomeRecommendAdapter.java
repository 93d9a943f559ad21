package com.ralvebex.androidlingshangmen.adapter;

/**
 * 推荐商品列表（首页、商家页）：与商品搜索结果同样每行一个 GoodView，以 type 0 显示。
 * 保存调用方的列表本身，后续页追加到该列表即可。
 */
public class HomeRecommendAdapter extends SearchAdapter {
    public HomeRecommendAdapter() {
        super(0);
    }
}
