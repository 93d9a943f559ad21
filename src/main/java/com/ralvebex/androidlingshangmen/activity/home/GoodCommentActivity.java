/*
 * Lists the reviews for the product whose id arrives in the EXTRA_KEY_PRODUCT extra, page by page,
 * in a pull-to-refresh list. Each request shows the loading overlay and ends the refresh animation
 * when it returns. Page 1 replaces the list and later pages append to it. The server's isMore flag
 * decides whether pulling up is allowed.
 */
package com.ralvebex.androidlingshangmen.activity.home;

import android.os.Bundle;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.GoodCommentAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.pojo.Comment;
import com.ralvebex.androidlingshangmen.pojo.CommentList;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class GoodCommentActivity extends BaseActivity {
	private PullToRefreshListView lvComment;
	
	private GoodCommentAdapter adapter;
	
	private String productId;
	
	private List<Comment> comments;
	/**
	 * Pages start at 1. Pulling down resets to 1 and pulling up moves to the next page; a next
	 * page that fails moves back, so the next pull-up asks for it again.
	 */
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_comment);
		findView();
		setUp();
		requestComment();
		registerListener();
	}
	
	private void findView() {
		lvComment = (PullToRefreshListView) findViewById(R.id.lvComment);
	}
	
	private void setUp() {
		setTitle("商品评价");
		productId = getIntent().getStringExtra("EXTRA_KEY_PRODUCT");
		adapter = new GoodCommentAdapter();
		lvComment.setAdapter(adapter);
	}
	
	private void registerListener() {
		lvComment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				requestComment();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				requestComment();
			}
		});
	}
	
	/**
	 * Reads page when the request is sent, so callers set page before calling.
	 */
	private void requestComment(){
		showLoading();
		APIManager.buildAPI(this).listComment(page, productId, new retrofit.Callback<RequestResult<CommentList>>() {

			@Override
			public void success(RequestResult<CommentList> commentListRequestResult, Response response) {
				hideLoading();
				lvComment.onRefreshComplete();
				if(!hasError(commentListRequestResult)){
					// An empty page 1 clears the adapter with null; an empty later page leaves
					// what is already shown.
					if(commentListRequestResult.data == null || commentListRequestResult.data.list == null || commentListRequestResult.data.list.size() <= 0){
						if(page == 1){
							adapter.setData(null);
						}
					}else{
						if(page == 1){
							comments = commentListRequestResult.data.list;
							adapter.setData(comments);
						}else{
							// Appends to comments, the list set from page 1.
							comments.addAll(commentListRequestResult.data.list);
						}
					}
					adapter.notifyDataSetChanged();
					// Shows the no-data panel when nothing is listed after the update.
					if(adapter.getCount() == 0){
						showNoDataTxt();
					}
					// Missing data or an isMore of 0 allows only pull-down; otherwise both
					// directions work. Example: isMore 0 on page 2 blocks further pull-ups until a
					// pull-down reload reports more.
					if(commentListRequestResult.data == null || commentListRequestResult.data.isMore == 0){
						lvComment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						lvComment.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}else if(page > 1){
					// A failed or null result on a later page steps back one page, the same as in
					// failure.
					page--;
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				lvComment.onRefreshComplete();
				hideLoading();
				showError(error);
				if(page > 1){
					page--;
				}
			}
		});
	}
	
}
