/*
 * Maps ShopCartItem objects to rows of the SHOP_CART_ITEM table for greenDAO's AbstractDao, keyed
 * by the Long id. The Properties class fixes each field's ordinal and column name. The same
 * ordinal order is used by the CREATE TABLE column list, by bindValues (bound at ordinal plus one)
 * and by both readEntity methods (read at offset plus ordinal). DaoMaster drives the static
 * createTable and dropTable, while the base class calls the instance methods when it inserts,
 * loads and updates entities.
 */
package com.ralvebex.androidlingshangmen.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table SHOP_CART_ITEM.
 */
public class ShopCartItemDao extends AbstractDao<ShopCartItem, Long> {

    public static final String TABLENAME = "SHOP_CART_ITEM";

    /**
     * Properties of entity ShopCartItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must match '_id' being the first column in createTable and index offset+0 in
         * the readers. Only this property is flagged as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProductId = new Property(1, String.class, "productId", false, "PRODUCT_ID");
        public final static Property AddTime = new Property(2, Long.class, "addTime", false, "ADD_TIME");
        public final static Property Amount = new Property(3, Integer.class, "amount", false, "AMOUNT");
        public final static Property Price = new Property(4, Double.class, "price", false, "PRICE");
        public final static Property Cover = new Property(5, String.class, "cover", false, "COVER");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
    }

    public ShopCartItemDao(DaoConfig config) {
        super(config);
    }

    public ShopCartItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SHOP_CART_ITEM'
        // (...). A repeat call then leaves an existing table alone instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused after a deletion, and a
        // row inserted without a bound _id takes the next one.
        db.execSQL("CREATE TABLE " + constraint + "'SHOP_CART_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PRODUCT_ID' TEXT," + // 1: productId
                "'ADD_TIME' INTEGER," + // 2: addTime
                "'AMOUNT' INTEGER," + // 3: amount
                "'PRICE' REAL," + // 4: price
                "'COVER' TEXT," + // 5: cover
                "'NAME' TEXT);"); // 6: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SHOP_CART_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShopCartItem entity) {
        // Clearing first matters because the statement is reused. Null fields are skipped below,
        // so without this they would keep the values bound for the previous entity instead of
        // becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so it is inserted as NULL and SQLite assigns the
        // next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String productId = entity.getProductId();
        if (productId != null) {
            stmt.bindString(2, productId);
        }

        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(3, addTime);
        }

        Integer amount = entity.getAmount();
        if (amount != null) {
            // The Integer amount is widened to long for binding; SQLite stores it as INTEGER
            // either way.
            stmt.bindLong(4, amount);
        }

        Double price = entity.getPrice();
        if (price != null) {
            stmt.bindDouble(5, price);
        }

        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(6, cover);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor index of this entity's first column. The key is that column,
        // returned as null when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ShopCartItem readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong, getInt and getDouble would
        // turn NULL into 0. For example, a row with no PRICE gives a null price, not 0.0.
        ShopCartItem entity = new ShopCartItem( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // productId
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // addTime
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // amount
                cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // price
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // name
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ShopCartItem entity, int offset) {
        // Fills an existing object in place instead of creating one, using the same offsets as the
        // readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProductId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAmount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setPrice(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setCover(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShopCartItem entity, long rowId) {
        // Runs after an insert so the entity carries the row id SQLite assigned. For a table with
        // an INTEGER PRIMARY KEY, that row id is the _id value.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ShopCartItem entity) {
        // A null entity gives a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class's update operations on this entity type.
        return true;
    }

}
