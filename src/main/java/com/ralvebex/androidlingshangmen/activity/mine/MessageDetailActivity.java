/*
 * Shows one message passed in the intent under EXTRA_KEY_NEW: findView reads the extra together
 * with the three text views, and setData fills title, content and formatted time, leaving the
 * views as laid out when the extra is absent.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.os.Bundle;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.pojo.New;
import com.ralvebex.androidlingshangmen.util.StringUtil;

public class MessageDetailActivity extends BaseActivity {
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvContent;
	private New message;
	/**
	 * MessageActivity puts the tapped message under this key.
	 */
	public static final String EXTRA_KEY_NEW = "EXTRA_KEY_NEW";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		setTitle("消息详情");
		findView();
		setData();
	}

	private void findView() {
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTime = (TextView)findViewById(R.id.tvTime);
		tvContent = (TextView)findViewById(R.id.tvContent);
		message = (New)getIntent().getSerializableExtra(EXTRA_KEY_NEW);

	}

	private void setData() {
		if(message != null){
			tvTitle.setText(StringUtil.null2EmptyString(message.title));
			tvContent.setText(StringUtil.null2EmptyString(message.content));
			// createdAt must hold a whole number as text; anything else makes Long.parseLong throw
			// NumberFormatException.
			String time = StringUtil.processTime(Long.parseLong(message.createdAt));
			tvTime.setText(time);
		}
	}
}
