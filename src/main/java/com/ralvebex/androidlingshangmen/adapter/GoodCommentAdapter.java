/*
 * Lists product comments with one CommentView per row, reusing recycled rows and filling each with
 * its comment. A null list counts as empty. Later pages can be appended to the same list and shown
 * with notifyDataSetChanged.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvebex.androidlingshangmen.component.CommentView;
import com.ralvebex.androidlingshangmen.pojo.Comment;

import java.util.List;

/**
 * 商品评价列表，每行一个 CommentView。保存调用方的列表本身，后续页追加到该列表即可。
 */
public class GoodCommentAdapter extends BaseAdapter {
    private List<Comment> list;

    public void setData(List<Comment> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Comment getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentView commentView;
        if (convertView == null) {
            commentView = new CommentView(parent.getContext());
        } else {
            commentView = (CommentView) convertView;
        }
        commentView.setData(getItem(position));
        return commentView;
    }
}
