/*
 * setData fills every part of the header from a Product and rebuilds one SelectAttrView row per
 * condition. A tap on a condition row reaches the page through onHeaderClick with that row's
 * index. setPackage takes the same index to rewrite that row once an option is chosen, so
 * conditionViews and product.conditions must keep the same order. The stored product also supplies
 * the id that gotoComment sends.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnenix.android.advertiseview.AdvertiseView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.home.GoodCommentActivity;
import com.ralvebex.androidlingshangmen.pojo.Condition;
import com.ralvebex.androidlingshangmen.pojo.Image;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情页的列表头：商品图片轮播、标题、价格、销量、规格选择行，以及评价栏
 * （"查看全部评价"打开该商品的评价列表）。
 */
public class GoodDetailHeaderView extends LinearLayout {

    private AdvertiseView advDetail;
    private TextView tvDetailTitle;
    private TextView tvDetailPrice;
    private TextView tvDetailMax;
    private TextView tvDetailSale;
    private LinearLayout llDetailCondition;
    private TextView tvDetailComment;
    private TextView tvDetailAllComment;

    /**
     * The last product given to setData; while it is null, setPackage and gotoComment do nothing.
     */
    private Product product;
    /**
     * Condition rows in the same order as product.conditions, so a list index equals a condition
     * index.
     */
    private List<SelectAttrView> conditionViews = new ArrayList<>();
    private onHeaderClick headerClick;

    /**
     * 点击规格行，type 为该规格在 product.conditions 中的下标
     */
    public interface onHeaderClick {
        void select(int type);
    }

    public GoodDetailHeaderView(Context context) {
        super(context);
        initView();
    }

    public GoodDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_good_detail_header, this);

        advDetail = (AdvertiseView) view.findViewById(R.id.advDetail);
        tvDetailTitle = (TextView) view.findViewById(R.id.tvDetailTitle);
        tvDetailPrice = (TextView) view.findViewById(R.id.tvDetailPrice);
        tvDetailMax = (TextView) view.findViewById(R.id.tvDetailMax);
        tvDetailSale = (TextView) view.findViewById(R.id.tvDetailSale);
        llDetailCondition = (LinearLayout) view.findViewById(R.id.llDetailCondition);
        tvDetailComment = (TextView) view.findViewById(R.id.tvDetailComment);
        tvDetailAllComment = (TextView) view.findViewById(R.id.tvDetailAllComment);

        // 图片区域为正方形
        advDetail.setDefaultImageResource(R.drawable.img_default);
        advDetail.setDescriptionViewVisible(false);
        ViewGroup.LayoutParams lp = advDetail.getLayoutParams();
        // Setting the height to the screen width in pixels, for example 1080 for a 1080-pixel-wide
        // screen, matches the full-width carousel's width.
        lp.height = getResources().getDisplayMetrics().widthPixels;
        advDetail.setLayoutParams(lp);

        tvDetailAllComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoComment();
            }
        });
    }

    public void setData(Product product) {
        // A null product keeps both the previous content and the previously stored product.
        if (product == null) {
            return;
        }
        this.product = product;

        List<Image> images = new ArrayList<>();
        // The img paths become carousel images in their given order; the single cover is used only
        // when img is null or empty and cover is non-empty.
        if (product.img != null) {
            for (String path : product.img) {
                Image image = new Image();
                image.path = path;
                images.add(image);
            }
        }
        if (images.isEmpty() && !TextUtils.isEmpty(product.cover)) {
            Image image = new Image();
            image.path = product.getCover();
            images.add(image);
        }
        // With neither images nor cover, the carousel switches to its no-data state instead of
        // receiving an empty list.
        if (images.isEmpty()) {
            advDetail.setNoData();
        } else {
            advDetail.setData(images);
        }

        tvDetailTitle.setText(product.title);
        // Only type "store" shows one price; any other type, null included, shows minPrice plus
        // maxPrice. Calling equals on the literal keeps a null type from throwing.
        if ("store".equals(product.type)) {
            tvDetailPrice.setText(StringUtil.getPrice(product.price));
            tvDetailMax.setVisibility(GONE);
        } else {
            tvDetailPrice.setText(StringUtil.getPrice(product.minPrice));
            tvDetailMax.setText(StringUtil.getMaxPrice(product.maxPrice));
            tvDetailMax.setVisibility(VISIBLE);
        }
        tvDetailSale.setText("月销" + product.sales);
        tvDetailComment.setText("商品评价(" + product.evaluations + ")");

        // 规格行随商品重建，重新显示为未选择
        llDetailCondition.removeAllViews();
        conditionViews.clear();
        if (product.conditions != null) {
            for (int i = 0; i < product.conditions.size(); i++) {
                // An anonymous class can capture only final locals, so the index is copied, and
                // each row then reports its own index.
                final int type = i;
                SelectAttrView attrView = new SelectAttrView(getContext());
                attrView.setData("请选择" + product.conditions.get(i).name);
                attrView.setOnClick(new SelectAttrView.onClickListener() {
                    @Override
                    public void onClick() {
                        if (headerClick != null) headerClick.select(type);
                    }
                });
                llDetailCondition.addView(attrView);
                conditionViews.add(attrView);
            }
        }
        // The whole condition block collapses when the product has no conditions, including when
        // conditions is null.
        llDetailCondition.setVisibility(conditionViews.isEmpty() ? GONE : VISIBLE);
    }

    /**
     * 显示第 type 个规格选中的选项
     */
    public void setPackage(String option, int type) {
        // Checking against conditionViews.size() keeps the index valid for both lists, because
        // setData builds exactly one view per condition.
        if (product == null || product.conditions == null
                || type < 0 || type >= conditionViews.size()) {
            return;
        }
        Condition condition = product.conditions.get(type);
        // Example: for a condition named Color and the option Red, the row shows Color：Red with
        // the full-width colon.
        conditionViews.get(type).setData(condition.name + "：" + option);
    }

    public void setDetailHeaderClick(onHeaderClick listener) {
        headerClick = listener;
    }

    /**
     * 全部评价：GoodCommentActivity 以字符串读取商品 id
     */
    private void gotoComment() {
        // Does nothing until setData has stored a product with a non-empty id.
        if (product != null && !TextUtils.isEmpty(product.id)) {
            Intent intent = new Intent(getContext(), GoodCommentActivity.class);
            intent.putExtra("EXTRA_KEY_PRODUCT", product.id);
            getContext().startActivity(intent);
        }
    }
}
