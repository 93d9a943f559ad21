/*
 * Shows a list of goods with plus and minus buttons, in one of two modes chosen once in setUp.
 * When the launching intent carries an Order, the list is built from that order's goods. In that
 * mode, edits change only the in-memory items, and finish hands them back as Products. Otherwise
 * the list comes from ShopCartDao, and each edit is written through the DAO. onCreate must run
 * findView, setUp, setData and registerListener in that order, since each uses fields the one
 * before sets.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.MultGoodAdapter;
import com.ralvebex.androidlingshangmen.component.GoodView;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.Product;

import java.util.ArrayList;
import java.util.List;

public class MultGoodActivity extends BaseActivity {

    private ListView lvGoods;
    private ShopCartDao shopCartDao;
    private ArrayList<ShopCartItem> list = new ArrayList<>();
    private ArrayList<String> ids;
    private MultGoodAdapter adapter;
    /**
     * True when an Order was passed in; it is fixed for the activity's life and sent back with the
     * result under "again".
     */
    private boolean isAgain;
    private Order order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mult_good);
        findView();
        setUp();
        setData();
        registerListener();
    }

    private void findView() {
        lvGoods = (ListView) findViewById(R.id.lvGoods);
    }

    private void setUp() {
        setTitle("商品清单");
        adapter = new MultGoodAdapter();
        lvGoods.setAdapter(adapter);
        shopCartDao = ShopCartDao.getInstance(this);
        order = (Order) getIntent().getSerializableExtra("EXTRA_KEY_PRODUCT");
        isAgain = order != null;
    }

    private void setData() {
        if (!isAgain) {
            // Cart mode replaces the initial empty list with the DAO's items.
            list = shopCartDao.getMultItem();
        } else {
            List<Product> products = order.goods;
            for (Product product : products) {
                // Order mode copies each product's id, count, price, cover and title into a cart
                // item stamped with the current time; nothing is written to the DAO.
                ShopCartItem item = new ShopCartItem(null, product.id, System.currentTimeMillis(), product.count, product.price, product.cover, product.title);
                list.add(item);
            }
        }
        adapter.setData(list);
        adapter.notifyDataSetChanged();
    }

    private void registerListener() {
        adapter.setOnShopItemClick(new GoodView.onShopItemListener() {
            @Override
            public void clickIncrease(ShopCartItem data) {
                if (isAgain) {
                    data.setAmount(data.getAmount() + 1);
                } else {
                    shopCartDao.increaseItem(shopCartDao.toProduct(data));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void clickReduce(ShopCartItem data) {
                // Amounts never go below 1: pressing minus on an item with amount 1 does nothing,
                // so items cannot be removed here.
                if (data.getAmount() > 1) {
                    if (isAgain) {
                        data.setAmount(data.getAmount() - 1);
                    } else {
                        shopCartDao.decreaseItem(shopCartDao.toProduct(data));
                        // After the DAO change the list is read again, so the adapter shows the
                        // stored amount rather than the old item.
                        list = shopCartDao.getMultItem();
                        adapter.setData(list);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void clickSelect(ShopCartItem data) {

            }
        });
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // The product list is attached only in order mode; in both modes the result is RESULT_OK,
        // even when nothing changed.
        if (isAgain) {
            intent.putExtra("EXTRA_KEY_PRODUCT", getProduct());
        }
        intent.putExtra("again", isAgain);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * Converts every current item back to a Product through the DAO, keeping the list order.
     */
    private ArrayList<Product> getProduct() {
        ArrayList<Product> products = new ArrayList<>();
        for (ShopCartItem item : list) {
            products.add(shopCartDao.toProduct(item));
        }
        return products;
    }
}
