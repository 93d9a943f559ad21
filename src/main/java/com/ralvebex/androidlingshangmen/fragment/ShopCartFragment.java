/*
 * Shows the shopping cart as a swipeable list, keeps a stored list of selected product ids in step
 * with the rows, and starts checkout. setContentView inflates the layout, then runs findView,
 * setUp and registerListener in that order, because setUp needs the found views and the listeners
 * need the adapter that setUp creates. Each change (swipe delete, quantity buttons, row toggle,
 * select-all) writes to ShopCartDao or SettingsManager and then calls updateView. updateView
 * reloads the totals, the empty state and the select-all icon from those stores. Checkout requires
 * a login and at least one selected id before SettlementActivity opens.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.MainActivity;
import com.ralvebex.androidlingshangmen.activity.home.GoodDetailActivity;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.activity.shopCart.SettlementActivity;
import com.ralvebex.androidlingshangmen.adapter.ShopCartAdapter;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;
import com.ralvebex.androidlingshangmen.event.SearchEvent;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Product;
import com.ralvebex.androidlingshangmen.util.AndroidUtil;
import com.ralvebex.androidlingshangmen.util.DialogUtil;
import com.ralvebex.androidlingshangmen.util.Log;
import com.ralvebex.androidlingshangmen.util.StringUtil;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 购物车
 */
public class ShopCartFragment extends BaseFragment {
    private SwipeMenuListView lvShopCart;
    private RelativeLayout relNull;
    private LinearLayout llSettlement;
    private TextView tvSelectAll;
    private TextView tvMoney;
    private TextView tvNum;
    private TextView tvBuy;

    private ShopCartAdapter adapter;
    private ShopCartDao shopCartDao;
    /**
     * Selected item count from the last updateView; zero hides the count badge.
     */
    private int totalCount;

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_cart, container);
        findView(view);
        setUp();
        registerListener();
    }

    @Override
    public void showFragment(int position) {
        super.showFragment(position);
        updateView();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * 更新UI和数据
     */
    private void updateView() {
        // adapter stays null until setUp runs, so a showFragment or onResume that arrives before
        // the view is built does nothing.
        if (adapter != null) {
            totalCount = shopCartDao.getSelectTotalCount();
            double totalPrice = shopCartDao.getSelectTotalPrice();
            adapter.notifyDataSetChanged();
            // An empty adapter shows the relNull placeholder in place of the list.
            if (adapter.getCount() <= 0) {
                relNull.setVisibility(View.VISIBLE);
            } else {
                relNull.setVisibility(View.GONE);
            }
            tvSelectAll.setCompoundDrawables(getSelectAllIcon(), null, null, null);
            tvMoney.setText(StringUtil.getPrice(totalPrice));
            tvNum.setText("(" + totalCount + ")");
            if (totalCount == 0) {
                tvNum.setVisibility(View.GONE);
            } else {
                tvNum.setVisibility(View.VISIBLE);
            }
            ((MainActivity) getActivity()).refresh();
        }
    }

    private Drawable getSelectAllIcon() {
        int count = SettingsManager.getSelectProduct().size();
        Log.e("count:", String.valueOf(count));
        // Select-all counts as on when the number of stored ids is at least the row count. With 3
        // rows and 3 ids it shows ic_select_sl, and with 2 ids it shows ic_select_no. An empty
        // cart gives 0 >= 0, so it also shows ic_select_sl.
        int resId = count >= adapter.getCount() ? R.drawable.ic_select_sl : R.drawable.ic_select_no;
        Drawable drawable = getResources().getDrawable(resId);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size here.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    private void findView(View view) {
        lvShopCart = (SwipeMenuListView) view.findViewById(R.id.lvShopCart);
        llSettlement = (LinearLayout) view.findViewById(R.id.llSettlement);
        relNull = (RelativeLayout) view.findViewById(R.id.relNull);
        tvSelectAll = (TextView) view.findViewById(R.id.tvSelectAll);
        tvMoney = (TextView) view.findViewById(R.id.tvMoney);
        tvNum = (TextView) view.findViewById(R.id.tvNum);
        tvBuy = (TextView) view.findViewById(R.id.tvBuy);
    }

    private void setUp() {
        adapter = new ShopCartAdapter(getActivity());
        lvShopCart.setAdapter(adapter);
        shopCartDao = ShopCartDao.getInstance(getActivity());
        // First fill of the views; shopCartDao must be assigned before this call because
        // updateView reads from it.
        updateView();

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.RED));
                deleteItem.setTitleColor(Color.WHITE);
                // 70dp converted to pixels for the screen density.
                deleteItem.setWidth(AndroidUtil.dip2px(getActivity(), 70.0F));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(16);
                menu.addMenuItem(deleteItem);
            }
        };
        lvShopCart.setMenuCreator(creator);
    }

    /**
     * 点击事件
     */
    private void registerListener() {
        lvShopCart.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only item the menu creator adds, the delete button.
                switch (index) {
                    case 0:
                        //获取productId
                        String id = adapter.getDataList().get(position).getProductId();
                        //删除数据库的ShopCartItem
                        shopCartDao.removeItem(id);
                        //购物车选中状态
                        ArrayList<String> listId = SettingsManager.getSelectProduct();
                        // The deleted id is also dropped from the selection. Take 3 rows and 2
                        // selected ids, one of them the deleted row: without this step the 2
                        // remaining rows would meet the select-all rule (2 >= 2) although only one
                        // of them is selected.
                        if (listId.contains(id)) {
                            listId.remove(id);
                        }
                        SettingsManager.setSelectProduct(listId);
                        updateView();
                        break;
                }
            }
        });
        adapter.setOnShopItemClick(new GoodView.onShopItemListener() {
            @Override
            public void clickIncrease(ShopCartItem data) {
                shopCartDao.increaseItem(shopCartDao.toProduct(data));
                updateView();
            }

            @Override
            public void clickReduce(ShopCartItem data) {
                // At an amount of 1 or less, a reduce first asks for confirmation in a dialog;
                // above 1, decreaseItem runs at once.
                if (data.getAmount() <= 1) {
                    showRemove(data);
                } else {
                    shopCartDao.decreaseItem(shopCartDao.toProduct(data));
                    updateView();
                }
            }

            @Override
            public void clickSelect(ShopCartItem data) {
                // Toggles this row's id in the stored selection before the refresh reads it back.
                saveProductId(data);
                updateView();
            }
        });
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == llSettlement) {
                    doSettlement();
                } else if (v == tvBuy) {
                    // Buy only posts a SearchEvent on the default EventBus; subscribers elsewhere
                    // decide what happens, and this fragment does no navigation itself.
                    EventBus.getDefault().post(new SearchEvent());
                } else if (v == tvSelectAll) {
                    // Same all-selected rule as getSelectAllIcon: when all rows are selected a tap
                    // clears the selection, otherwise it selects everything.
                    if (SettingsManager.getSelectProduct().size() >= adapter.getCount()) {
                        removeAllProductId();
                    } else {
                        saveAllProductId();
                    }
                }
            }
        };
        tvBuy.setOnClickListener(listener);
        tvSelectAll.setOnClickListener(listener);
        llSettlement.setOnClickListener(listener);
    }

    //是否删除确认
    private void showRemove(final ShopCartItem data) {
        // Only the positive button changes data: it runs the same decreaseItem as clickReduce and
        // then refreshes. The negative button just dismisses the dialog.
        DialogUtil.showSimpleDialog(getActivity(), "确定删除该商品？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shopCartDao.decreaseItem(shopCartDao.toProduct(data));
                updateView();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 结算
     */
    private void doSettlement() {
        // Login is checked before the selection, so a logged-out user goes to LoginActivity even
        // with items selected.
        if (!isLogin()) {
            gotoLogin();
            return;
        }
        ArrayList<String> ids = SettingsManager.getSelectProduct();
        if (ids.size() <= 0) {
            ToastUtil.show(getActivity(), "请选择商品");
            return;
        }

        Intent intent = new Intent(getActivity(), SettlementActivity.class);
        // Only the isStore flag travels in the intent; the selected ids stay in SettingsManager.
        intent.putExtra("isStore", true);
        startActivity(intent);
    }

    //选中
    private void saveProductId(ShopCartItem data) {
        // Toggles one id: a present id is removed, an absent one is appended, and the whole list
        // is written back.
        ArrayList<String> ids = SettingsManager.getSelectProduct();
        String productId = data.getProductId();
        if (ids != null) {
            if (ids.contains(productId)) {
                ids.remove(productId);
            } else {
                ids.add(productId);
            }
        } else {
            ids = new ArrayList<String>();
            ids.add(productId);
        }
        SettingsManager.setSelectProduct(ids);
    }

    /**
     * 全选
     */
    private void saveAllProductId() {
        ArrayList<String> ids = SettingsManager.getSelectProduct();
        // Adds each dao item id that is not yet in the list, so repeating select-all adds no
        // duplicates and keeps the ids already stored.
        for (ShopCartItem item : shopCartDao.allItems()) {
            String productId = item.getProductId();
            if (ids != null) {
                if (!ids.contains(productId)) {
                    ids.add(productId);
                }
            } else {
                ids = new ArrayList<String>();
                ids.add(productId);
            }
        }
        SettingsManager.setSelectProduct(ids);
        updateView();
    }

    /**
     * 取消全选
     */
    private void removeAllProductId() {
        // Deselecting all writes an empty list to the cache file, after which getSelectProduct
        // returns size 0.
        ArrayList<String> ids = new ArrayList<String>();
        SettingsManager.setSelectProduct(ids);
        updateView();
    }

    /**
     * 跳转商品详情页面
     * @param product 商品
     */
    private void gotoGoodDetail(Product product) {
        Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
        intent.putExtra("EXTRA_KEY_PRODUCT", product);
        startActivity(intent);
    }

    /**
     * 跳转登录页面
     */
    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }
}
