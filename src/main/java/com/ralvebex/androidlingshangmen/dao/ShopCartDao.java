/*
 * Wraps a greenDAO session over the cart database as a lazily built singleton; every method reads
 * or writes cart rows keyed by product id through the session's one DAO. toShopCartProduct turns a
 * Product into a row, inserting a zero-amount row when none exists, and toProduct maps a row back.
 * Totals are summed either over all rows with a positive amount or over the product ids saved as
 * selected in SettingsManager, and removeItem keeps that selection in step. destroy closes the
 * helper and clears the singleton so the next getInstance opens it again.
 */
package com.ralvebex.androidlingshangmen.dao;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShopCartDao {
    private static final String DB_SHOP_CART = "ShopCart.db";

    private static ShopCartDao instance;

    private final DaoMaster.DevOpenHelper openHelper;
    private final DaoSession daoSession;

    private ShopCartDao(Context context) {
        openHelper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), DB_SHOP_CART, null);
        DaoMaster master = new DaoMaster(openHelper.getWritableDatabase());
        daoSession = master.newSession();
    }

    /**
     * 获取购物车单例
     */
    public static ShopCartDao getInstance(Context context) {
        if (instance == null) {
            synchronized (ShopCartDao.class) {
                // Checked a second time inside the lock, so two threads that both saw null before
                // locking still build only one instance.
                if (instance == null) {
                    instance = new ShopCartDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * 销毁单例
     */
    public void destroy() {
        // Takes the same lock as getInstance, so clearing the instance cannot interleave with its
        // creation.
        synchronized (ShopCartDao.class) {
            instance = null;
            openHelper.close();
        }
    }

    /**
     * 增加一件产品
     */
    public void increaseItem(Product product) {
        // toShopCartProduct inserts a row with amount 0 if the product is not in the cart, so
        // increasing a missing product leaves it with amount 1.
        ShopCartItem shopCartItem = toShopCartProduct(product);
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        Integer amount = shopCartItem.getAmount();
        // Amounts stop at 9999: from 9998 the row becomes 9999, and at 9999 the call changes
        // nothing.
        if (amount < 9999) {
            shopCartItem.setAmount(amount + 1);
            cartDao.update(shopCartItem);
        }
    }

    /**
     * 增加一件产品
     */
    public void addItem(Product product) {
        String productId = product.id;
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        ShopCartItem item = cartDao.queryBuilder().where(ShopCartItemDao.Properties.ProductId.eq(productId)).unique();

        // An existing row is left as it is; only a new product is inserted, with product.count as
        // its amount and the current time as its add time.
        if (item == null) {
            item = new ShopCartItem(
                    null,
                    productId,
                    System.currentTimeMillis(),
                    product.count,
                    product.price,
                    product.cover,
                    product.title);
            // insert returns the new row id, which is written back into the entity.
            item.setId(cartDao.insert(item));
        }
    }

    /**
     * 减少一件产品
     */
    public void decreaseItem(Product product) {
        ShopCartItem shopCartItem = toShopCartProduct(product);
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        Integer amount = shopCartItem.getAmount();
        // At amount 1 or less the row is removed instead of being set to 0; a product not yet in
        // the cart gets a zero row from toShopCartProduct, which removeItem then deletes.
        if (amount > 1) {
            shopCartItem.setAmount(amount - 1);
            cartDao.update(shopCartItem);
        } else {
            removeItem(shopCartItem.getProductId());
        }
    }

    /**
     * 删除一件产品
     */
    public void removeItem(String productId) {
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        // Deletes every row with this product id directly in the database, without detaching any
        // cached entities.
        cartDao.queryBuilder().where(ShopCartItemDao.Properties.ProductId.eq(productId)).buildDelete().executeDeleteWithoutDetachingEntities();
        // The removed id is also dropped from the saved selection, so the selected totals stop
        // counting it.
        ArrayList<String> ids = SettingsManager.getSelectProduct();
        if (ids.contains(productId)) {
            ids.remove(productId);
        }
        SettingsManager.setSelectProduct(ids);
    }

    public void removeAll(){
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        // Deletes all rows; the saved selection in SettingsManager is left as it is.
        cartDao.deleteAll();
    }


    /**
     * 获取所有产品明细
     */
    public List<ShopCartItem> allItems() {
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        // Lists only rows with an amount above 0, newest add time first, so the zero-amount rows
        // left by toShopCartProduct are hidden.
        return cartDao.queryBuilder().where(ShopCartItemDao.Properties.Amount.gt(0)).orderDesc(ShopCartItemDao.Properties.AddTime).list();
    }

    /**
     * 总产品数量
     */
    public int totalCount() {
        int result = 0;
        List<ShopCartItem> shopCartItems = allItems();
        for (ShopCartItem shopCartItem : shopCartItems) {
            result += shopCartItem.getAmount();
        }
        return result;
    }

    /**
     * 总价格
     */
    public double totalPrice() {
        double result = 0;
        List<ShopCartItem> shopCartItems = allItems();
        for (ShopCartItem shopCartItem : shopCartItems) {
            // Each row adds price times amount: a row at 2.5 with amount 3 and a row at 10 with
            // amount 1 give 17.5.
            result += shopCartItem.getPrice() * shopCartItem.getAmount();
        }
        return result;
    }

    public Product toProduct(@NonNull ShopCartItem shopCartItem) {
        Product product = new Product();
        product.id = shopCartItem.getProductId();
        product.price = shopCartItem.getPrice();
        product.cover = shopCartItem.getCover();
        product.title = shopCartItem.getName();
        product.count = shopCartItem.getAmount();
        return product;
    }

    public ShopCartItem toShopCartProduct(@NonNull Product product) {
        String productId = product.id;
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        ShopCartItem item = cartDao.queryBuilder().where(ShopCartItemDao.Properties.ProductId.eq(productId)).unique();

        if (item == null) {
            item = new ShopCartItem(
                    null,
                    productId,
                    System.currentTimeMillis(),
                    0,
                    product.price,
                    product.cover,
                    product.title);
            item.setId(cartDao.insert(item));
        }
        return item;
    }

    public Product findProductById(String productId) {
        Product product = null;
        ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
        ShopCartItem item = cartDao.queryBuilder().where(ShopCartItemDao.Properties.ProductId.eq(productId)).unique();

        if (item != null) {
            product = toProduct(item);
            // Every product built from a cart row here is tagged with type store.
            product.type="store";
        }
        return product;
    }

    public void removeProductById(ArrayList<String> ids) {
        for (String id : ids) {
            removeItem(id);
        }
    }

    public double getSelectTotalPrice() {
        double result = 0;
        // Sums over the selected items only; unlike totalPrice, these rows are not filtered by
        // amount.
        List<ShopCartItem> shopCartItems = getMultItem();
        for (ShopCartItem shopCartItem : shopCartItems) {
            result += shopCartItem.getPrice() * shopCartItem.getAmount();
        }
        return result;
    }

    public int getSelectTotalCount() {
        int result = 0;
        List<ShopCartItem> shopCartItems = getMultItem();
        for (ShopCartItem shopCartItem : shopCartItems) {
            result += shopCartItem.getAmount();
        }
        return result;
    }

    public ArrayList<ShopCartItem> getMultItem() {
        // Ids come from the saved selection in its stored order; an id with no cart row is
        // skipped, and a repeated id yields its item twice.
        ArrayList<String> ids = SettingsManager.getSelectProduct();
        ArrayList<ShopCartItem> selectItems = new ArrayList<>();
        for (String id : ids) {
            ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
            ShopCartItem item = cartDao.queryBuilder().where(ShopCartItemDao.Properties.ProductId.eq(id)).unique();
            if (item != null) {
                selectItems.add(item);
            }
        }
        return selectItems;
    }

    /**
     * Same lookup as getMultItem, but over the given ids instead of the saved selection.
     */
    public ArrayList<ShopCartItem> getUnableItem(List<String> ids) {
        ArrayList<ShopCartItem> selectItems = new ArrayList<>();
        for (String id : ids) {
            ShopCartItemDao cartDao = daoSession.getShopCartItemDao();
            ShopCartItem item = cartDao.queryBuilder().where(ShopCartItemDao.Properties.ProductId.eq(id)).unique();
            if (item != null) {
                selectItems.add(item);
            }
        }
        return selectItems;

    }
}
