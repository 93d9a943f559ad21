/*
 * Builds one list row by inflating view_item_good into this RelativeLayout and filling it from one
 * of four setData overloads: a product listing, a cart item, a service package or an order.
 * Tapping the add button records the product id in SettingsManager's selected list, adds the
 * product to ShopCartDao, shows a toast and then reports the button's screen position to
 * onAddItemListener. The increase, reduce and select icons only pass the stored cart item to
 * onShopItemListener. The add path reads the product field, so setData(Product, int) with a
 * non-null product must run before that button is tapped.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.pojo.User;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.ArrayList;

/**
 * Reusable item view with one setData overload each for a product, a cart item, a service package
 * and an order. Only setData(Product, int) sets every view it hides, so a row can be reused for a
 * product of the other type; the other overloads leave earlier visibilities as they are.
 */
public class GoodView extends RelativeLayout {

    /**
     * Set only by setData(Product, int) and read by addToShopCart; the package and order overloads
     * leave it unchanged.
     */
    private Product product;
    /**
     * Set only by setData(ShopCartItem, int). Every onShopItemListener callback receives it and
     * getSelect reads it, so callbacks get null if no cart item was ever set.
     */
    private ShopCartItem data;
    /**
     * Fetched once per view in initView through ShopCartDao.getInstance.
     */
    private ShopCartDao shopCartDao;

    private TextView tvTitle;
    private TextView tvName;
    private TextView tvPrice;
    private TextView tvAddShop;
    private LinearLayout llAmount;
    private TextView tvNum;
    private TextView tvMax;
    private ImageView ivIncrease;
    private ImageView ivReduce;
    private ImageView ivSelect;
    private ImageView ivPicture;
    private TextView tvGood;
    private TextView tvSale;

    /**
     * 加单回调
     */
    public interface onShopItemListener{
        void clickIncrease(ShopCartItem data);
        void clickReduce(ShopCartItem data);
        void clickSelect(ShopCartItem data);
    }

    /**
     * 点击加入购物车监听
     */
    public interface onAddItemListener{
        /**
         * location holds the add button's x and y on screen in pixels, filled by
         * getLocationOnScreen just before the call.
         */
        void clickAdd(int[] location);
    }

    private onShopItemListener shopItemListener;
    private onAddItemListener addItemListener;

    public GoodView(Context context){
        super(context);
        initView();
    }

    public GoodView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public GoodView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the layout to this view, so the returned view is this one
        // and findView searches the inflated children.
        View view = layoutInflater.inflate(R.layout.view_item_good, this);

        shopCartDao = ShopCartDao.getInstance(getContext());

        findView(view);
        // Must follow findView, since it attaches listeners to the views found there.
        registerListener();
    }

    private void findView(View view){
        tvTitle = (TextView)view.findViewById(R.id.tvTitle);
        tvName = (TextView)view.findViewById(R.id.tvName);
        tvPrice = (TextView)view.findViewById(R.id.tvPrice);
        tvAddShop = (TextView)view.findViewById(R.id.tvAddShop);
        llAmount = (LinearLayout)view.findViewById(R.id.llAmount);
        tvNum = (TextView)view.findViewById(R.id.tvNum);
        tvMax = (TextView)view.findViewById(R.id.tvMax);
        ivIncrease = (ImageView)view.findViewById(R.id.ivIncrease);
        ivReduce = (ImageView)view.findViewById(R.id.ivReduce);
        ivSelect = (ImageView)view.findViewById(R.id.ivSelect);
        ivPicture = (ImageView)view.findViewById(R.id.ivPicture);
        tvGood = (TextView)view.findViewById(R.id.tvGood);
        tvSale = (TextView)view.findViewById(R.id.tvSale);
    }

    private void registerListener(){
        // One listener serves all four clickable views and tells them apart by identity.
        View.OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == tvAddShop){//点击加入购物车
                    // The cart and the selection list are updated before the callback, so the
                    // listener runs after the stored change.
                    addToShopCart();
                    if(addItemListener != null){
                        int[] location = new int[2];
                        tvAddShop.getLocationOnScreen(location);
                        addItemListener.clickAdd(location);
                    }
                }else if(v == ivIncrease){
                    if(shopItemListener != null) shopItemListener.clickIncrease(data);

                }else if(v == ivReduce){
                    if(shopItemListener != null) shopItemListener.clickReduce(data);

                }else if(v == ivSelect){
                    if(shopItemListener != null) shopItemListener.clickSelect(data);
                }
            }
        };
        ivSelect.setOnClickListener(listener);
        tvAddShop.setOnClickListener(listener);
        ivIncrease.setOnClickListener(listener);
        ivReduce.setOnClickListener(listener);
    }

    /**
     * 加入购物车
     */
    private void addToShopCart(){
        //添加到已选中的集合中
        ArrayList<String> mList = SettingsManager.getSelectProduct();
        // The contains check keeps each id in the list once and skips the write when nothing
        // changed; the cart increase below still happens on every tap.
        if(!mList.contains(product.id)){
            mList.add(product.id);
            SettingsManager.setSelectProduct(mList);
        }

        //添加到购物车
        shopCartDao.increaseItem(product);

        ToastUtil.show(getContext(), "成功加入购物车");
    }

    /**
     * 设置商品展示信息
     * @param product
     */
    public void setData(Product product, int type){
        // A null product leaves the row and the product field as they were.
        if(product != null){
            this.product = product;
            // A store product shows the add button and one price. Any other type shows the shop
            // name and, unless type is 2, a minimum price with a maximum beside it.
            if(product.type.equals("store")){
                tvAddShop.setVisibility(View.VISIBLE);
                tvName.setVisibility(View.GONE);
                tvMax.setVisibility(View.GONE);
                tvPrice.setVisibility(View.VISIBLE);
                String price = StringUtil.getPrice(product.price);
                tvPrice.setText(price);

            }else{
                tvAddShop.setVisibility(View.GONE);
                tvName.setVisibility(View.VISIBLE);
                if(type == 2){
                    tvMax.setVisibility(View.GONE);
                    tvPrice.setVisibility(View.GONE);

                }else{
                    tvMax.setVisibility(View.VISIBLE);
                    String price = StringUtil.getPrice(product.minPrice);
                    tvPrice.setText(price);

                    String maxPrice = StringUtil.getMaxPrice(product.maxPrice);
                    tvMax.setText(maxPrice);
                }
                if(product.shop != null){
                    tvName.setText(product.shop.name);
                }
            }

            // Runs after the branches and overrides them: with type 1 a store product keeps the
            // add button but shows neither price.
            if(type == 1){
                tvPrice.setVisibility(View.GONE);
                tvMax.setVisibility(View.GONE);
            }

            tvGood.setText("好评" + product.evaluations);
            tvSale.setText("月销" + product.sales);
            tvTitle.setText(product.title);
            PicassoUtils.loadToImageView(getContext(), product.getCover(), ivPicture);
        }
    }

    /**
     * 设置购物项
     * @param data
     */
    public void setData(ShopCartItem data, int type){
        // Only types 1, 3 and 4 set the checkbox and amount controls (1 shows both, 3 only the
        // amount, 4 neither and also hides the price); any other type keeps their visibility from
        // earlier use.
        if(data != null){
            this.data = data;
            if(type == 1){
                ivSelect.setVisibility(View.VISIBLE);
                llAmount.setVisibility(View.VISIBLE);
            }

            if(type == 3){
                ivSelect.setVisibility(View.GONE);
                llAmount.setVisibility(View.VISIBLE);
            }

            if(type == 4){
                ivSelect.setVisibility(View.GONE);
                llAmount.setVisibility(View.GONE);
                tvPrice.setVisibility(View.GONE);
            }

            // Sales, rating and shop name are hidden for every cart row regardless of type.
            tvSale.setVisibility(View.GONE);
            tvGood.setVisibility(View.GONE);
            tvName.setVisibility(View.GONE);

            tvNum.setText(String.valueOf(data.getAmount()));
            tvTitle.setText(data.getName());
            tvPrice.setText(StringUtil.getPrice(data.getPrice()));

            // The checkbox shows whether the item's product id is in the same SettingsManager list
            // that addToShopCart writes.
            ivSelect.setImageResource(getSelect() ? R.drawable.ic_select_sl : R.drawable.ic_select_no);
            PicassoUtils.loadToImageView(getContext(), data.getCover(), ivPicture);
        }
    }

    /**
     * 设置定义套餐
     * @param product
     * @param mPackage
     * @param count
     */
    public void setData(Product product, com.ralvebex.androidlingshangmen.pojo.Package mPackage, int count){
        // Fills a service package row with count as the amount and the package duration written
        // into the rating field; it sets neither the product nor the cart item field.
        tvTitle.setText(product.title);

        if(product.shop != null) tvName.setText(product.shop.name);

        llAmount.setVisibility(View.VISIBLE);
        tvNum.setText(String.valueOf(count));

        tvGood.setText("时间：1次*" + mPackage.time + "分钟");
        tvPrice.setText(StringUtil.getPrice(mPackage.price));

        tvSale.setVisibility(View.GONE);

        PicassoUtils.loadToImageView(getContext(), product.cover, ivPicture);
    }

    /**
     * 订单
     * @param order
     */
    public void setData(Order order, int waitAssess){
        // Only the first entry of order.goods is shown; a null first entry leaves the row
        // untouched.
        Product product = order.goods.get(0);

        if(product == null) return;

        PicassoUtils.loadToImageView(getContext(), product.getCover(), ivPicture);
        tvTitle.setText(product.title);
        tvSale.setVisibility(View.GONE);

        if(order.type.equals("store")){
            // INVISIBLE keeps the rating field's space in the layout, unlike GONE.
            tvGood.setVisibility(View.INVISIBLE);

            // waitAssess 1 hides the quantity; any other value shows it, for store orders as
            // ×count in the name field.
            if(waitAssess != 1){
                tvName.setText("×" + product.count);

            }else{
                tvName.setVisibility(View.GONE);
            }

            tvMax.setVisibility(View.GONE);
            String price = StringUtil.getPrice(product.price);
            tvPrice.setText(price);

        }else{
            // Service orders take quantity and price from the product's selected package and the
            // name from the order's shop.
            if(waitAssess != 1){
                tvGood.setVisibility(View.VISIBLE);
                tvGood.setText("×" + product.selectPackage.count);

            }else{
                tvGood.setVisibility(View.GONE);
            }

            User shop = order.shop;
            if(shop != null) tvName.setText(shop.name);

            String price = StringUtil.getPrice(product.selectPackage.price);
            tvPrice.setText(price);
        }
    }

    /**
     * Reads the data field, so it only gives a meaningful answer after setData(ShopCartItem, int)
     * has stored an item; a null list counts as not selected.
     */
    private boolean getSelect(){
        String productId = data.getProductId();
        ArrayList<String> mList = SettingsManager.getSelectProduct();
        return mList != null && mList.contains(productId);
    }

    /**
     * Replaces any earlier listener; null turns the icon callbacks off, since each click checks
     * for it.
     */
    public void setOnShopItemClick(onShopItemListener listener){
        shopItemListener = listener;
    }

    public void setAddItemClick(onAddItemListener listener){
        addItemListener = listener;
    }
}
