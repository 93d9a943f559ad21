/*
 * Keeps search keywords in a one-table SQLite database through a shared helper. The table is
 * created on first open, and when the version is raised it is dropped and created again, which
 * loses the stored keywords; clear does the same drop and create on demand. insert adds a keyword
 * only when no row with the same text exists, and getKeyword returns all stored keywords with no
 * ORDER BY in the query.
 */
package com.ralvebex.androidlingshangmen.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 搜索关键词
 */
public class KeywordDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "Keyword.db";
    private static final int DB_VERSION = 1;
     
    private static final String TABLE_KEYWORD = "keyword";
    private static final String TABLE_KEYWORD_SQL =
            "create table " + TABLE_KEYWORD + "(id INTEGER PRIMARY KEY AUTOINCREMENT, keyword varchar(50))";

    private static KeywordDao instance;
    private Context context;

    public KeywordDao(Context context) {
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Builds the one shared helper from the application context on the first call; it is
     * synchronized so that concurrent first calls get the same instance.
     */
    public synchronized static KeywordDao getInstance(Context context) {
        if (instance == null) {
            instance = new KeywordDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        initTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            doDropTable(db);
            initTable(db);
        }
    }

    private void initTable(SQLiteDatabase db) {
        db.execSQL(TABLE_KEYWORD_SQL);
    }

    private void doDropTable(SQLiteDatabase db) {
        String sql = "drop table " + TABLE_KEYWORD;
        db.execSQL(sql);
    }

    /**
     * 插入数据
     */
    public void insert(String keyword) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("keyword", keyword);
        // Looks up an equal keyword first; if a row is found nothing is inserted, so each text is
        // stored once.
        Cursor c = db.query(TABLE_KEYWORD, null, "keyword=?", new String[]{String.valueOf(keyword)}, null, null, null);
        try {
            if (c != null && c.moveToFirst()) {
            } else {
                db.insert(TABLE_KEYWORD, null, values);
            }
        } finally {
            if (c != null) {
                c.close();
            }
            // The database is closed after each insert, and the next getWritableDatabase call
            // opens it again.
            db.close();
        }
    }

    public ArrayList<String> getKeyword() {
        ArrayList<String> keywords = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_KEYWORD, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            // For an empty table, moveToFirst leaves the cursor after the last row, so the loop
            // adds nothing and an empty list is returned.
            while (!cursor.isAfterLast()) {
                String keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                keywords.add(keyword);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return keywords;
    }

    public void clear() {
        SQLiteDatabase db = getWritableDatabase();
        doDropTable(db);
        initTable(db);
    }
}
