/*
 * Shows the user's messages as a paged pull-to-refresh list and records a per-user key for each
 * message that is opened. onCreate finds the views, attaches the adapter, registers listeners and
 * loads the first page. Pull-down and pull-up change the shared page counter and call
 * getMessageList, whose callback either replaces or extends messageList depending on that counter.
 * The response's isMore flag decides whether pull-up stays enabled, and an empty-state view
 * appears when the adapter has no rows. Tapping a row stores its key in SettingsManager and opens
 * MessageDetailActivity with the message.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.MessageAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.New;
import com.ralvebex.androidlingshangmen.pojo.NewList;
import com.ralvebex.androidlingshangmen.pojo.User;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessageActivity extends BaseActivity {
	private PullToRefreshListView lvMessage;
	private MessageAdapter adapter;
	/**
	 * Page numbers start at 1. Pull-down resets the page to 1, and pull-up advances it by one
	 * before fetching; a later page that fails to load steps it back.
	 */
	private int page = 1;
	/**
	 * Holds the rows shown so far: page 1's list replaces it, and each later page's list is
	 * appended to it.
	 */
	private List<New> messageList = new ArrayList<>();
	/**
	 * Empty-state view, shown only when a successful response leaves the adapter with zero rows.
	 */
	private RelativeLayout relNull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		findView();
		setUp();
		registerListener();
		// The first load uses page 1, the field's starting value.
		getMessageList();
	}

	private void findView() {
		lvMessage = (PullToRefreshListView)findViewById(R.id.lvMessage);
		relNull = (RelativeLayout)findViewById(R.id.relNull);
	}

	private void setUp() {
		setTitle("消息盒子");
		adapter = new MessageAdapter();
		lvMessage.setAdapter(adapter);

	}

	private void registerListener() {
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the pull-to-refresh header takes position 0
				New message = adapter.getItem(position - 1);
				gotoDetail(message);
			}
		});
		lvMessage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				getMessageList();
			}


			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				getMessageList();
			}
		});

	}

	private void gotoDetail(New message) {
		// Assumes a logged-in user, since the profile of the stored login is read without a check.
		User user =  SettingsManager.getLoginUser().profile;
		ArrayList<String> ids = SettingsManager.getReadedMessage();
		// The key is userId concatenated with the message id as a string, so user "7" opening
		// message "12" stores "712"; the check keeps each key once, and the list is saved back
		// even when it is unchanged.
		if(!ids.contains(user.userId+message.id)) {
			ids.add(user.userId + message.id);
		}
		SettingsManager.setReadedMessage(ids);
		// Redraws the rows after the stored keys change, before the detail screen opens.
		adapter.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.putExtra(MessageDetailActivity.EXTRA_KEY_NEW, message);
		intent.setClass(this, MessageDetailActivity.class);
		startActivity(intent);
	}

	private void getMessageList() {
		// Each fetch shows the loading view, and both callbacks hide it again.
		showLoading();
		APIManager.buildAPI(this).listMessage(page, new Callback<RequestResult<NewList>>() {
			@Override
			public void success(RequestResult<NewList> newListRequestResult, Response response) {
				hideLoading();
				// Stops the pull indicator whether or not the result carries an error.
				lvMessage.onRefreshComplete();
				if(!hasError(newListRequestResult)){
					if (newListRequestResult.data != null && newListRequestResult.data.list != null && newListRequestResult.data.list.size() > 0) {
						// Page 1 replaces messageList and passes it to the adapter. Later pages only
						// append to messageList and do not call setData again.
						if (page == 1) {
							messageList = newListRequestResult.data.list;
							adapter.setData(messageList);
						} else {
							messageList.addAll(newListRequestResult.data.list);
						}

					} else {
						// An empty page 1 clears the adapter, while an empty later page leaves the
						// rows already shown.
						if (page == 1) {
							adapter.setData(null);
						}
					}
					adapter.notifyDataSetChanged();
					// Based on the adapter's count, so an empty later page keeps the empty-state
					// view hidden.
					if (adapter.getCount() == 0) {
						relNull.setVisibility(View.VISIBLE);
					} else {
						relNull.setVisibility(View.GONE);
					}
					// Missing data or isMore 0 turns pull-up off; any other value keeps both
					// directions, so isMore 1 on page 2 lets the next pull-up ask for page 3.
					if (newListRequestResult.data == null || newListRequestResult.data.isMore == 0) {
						lvMessage.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						lvMessage.setMode(PullToRefreshBase.Mode.BOTH);
					}
				} else if (page > 1) {
					// a refused later page is asked for again by the next pull-up
					page--;
				}
			}

			@Override
			public void failure(RetrofitError error) {
				hideLoading();
				showError(error);
				lvMessage.onRefreshComplete();
				// a failed later page is asked for again by the next pull-up
				if (page > 1) {
					page--;
				}
			}
		});
	}
}
