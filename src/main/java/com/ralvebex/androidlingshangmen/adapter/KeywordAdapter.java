/*
 * Backs the search-history list with an unchanged ArrayAdapter that uses the given keyword list as
 * its data.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 搜索历史：每行一个关键词，行布局的根必须是 TextView。
 */
public class KeywordAdapter extends ArrayAdapter<String> {

    public KeywordAdapter(Context context, int resource, List<String> keywords) {
        super(context, resource, keywords);
    }
}
