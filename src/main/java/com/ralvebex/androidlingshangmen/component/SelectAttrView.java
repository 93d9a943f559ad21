/*
 * A single-text option row that forwards taps to an onClickListener set through setOnClick;
 * setHide strips its drawables and disables it so it stops reacting to taps.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;

/**
 * 文字选择的列表项，隐藏时不可点击
 * 
 */
public class SelectAttrView extends LinearLayout {

	private TextView textView;
	private onClickListener listener;

	public SelectAttrView(Context context) {
		super(context);
		initView();
	}

	public SelectAttrView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SelectAttrView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_select_attr, this);

		textView = (TextView) view.findViewById(R.id.text);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setOnClick must be called before the text can be tapped, because the listener is
				// used without a null check.
				listener.onClick();
			}
		});
	}

	/**
	 * 隐藏该view的点击效果
	 */
	public void setHide() {
		// Removing all four compound drawables and disabling the text means no click reaches the
		// listener afterward; nothing here turns it back on.
		textView.setCompoundDrawables(null, null, null, null);
		textView.setEnabled(false);
	}

	/**
	 * 数据的展示
	 * 
	 * @param text
	 */
	public void setData(String text) {
		// Only replaces the text; the enabled state and drawables set by setHide are left
		// unchanged.
		textView.setText(text);

	}

	public void setOnClick(onClickListener listener) {
		this.listener = listener;
	}

	public interface onClickListener {
		public void onClick();
	}
}
