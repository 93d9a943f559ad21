/*
 * Inflates one slot of a horizontal picture strip that shows either an add or take-photo button,
 * or a loaded image with a delete icon. setData loads the picture and records the position and
 * type that identify the slot. Tapping the delete icon posts those two values on the default
 * EventBus as a DelEvent, so a subscriber elsewhere can remove the matching item. isAdd switches
 * between the add button and the image container, hideAll hides both, and isEmpty swaps the add
 * button's icon and caption.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.event.DelEvent;
import com.ralvebex.androidlingshangmen.util.PicassoUtils;

import de.greenrobot.event.EventBus;

public class HorizontalImageView extends LinearLayout {

	private ImageView ivAddImage, ivImage ;
	private TextView tvAdd ;
	private RelativeLayout relImage ;
	private ImageView ivDelete ;
	/**
	 * Slot index and category sent with the delete event; both stay 0 until setData is called.
	 */
	private int position ;
	private int type ;
	
	public HorizontalImageView(Context context) {
		super(context);
		initView();
	}
	
	
	public HorizontalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	
	private void initView() {
		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_horizontal_image, this);
		findView(view);
		registerListener();
	}


	private void findView(View view) {
		ivAddImage = (ImageView) view.findViewById(R.id.ivAddImage);
		ivImage = (ImageView) view.findViewById(R.id.ivImage);
		tvAdd = (TextView) view.findViewById(R.id.tvAdd);
		relImage = (RelativeLayout) view.findViewById(R.id.relImage);
		ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
	}
	
	/**
	 * A path starting with "http" (which also covers https) is loaded from the network, and any
	 * other path as a local file downsampled to 150x150; path must not be null.
	 */
	public void setData(String path, int position,int type) {
		if(path.startsWith("http")){
			PicassoUtils.loadToImageView(getContext(), path, ivImage);
		}else{
			PicassoUtils.loadNativeFileImage(getContext(), path, 150, 150, ivImage);
		}
		ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.position = position ;
		this.type = type ;
	}
	
	/**
	 * 判断是对添加的视图改动
	 * @param isEmpty
	 */
	public void isEmpty(boolean isEmpty){
		// True shows the caption with the take-photo icon, false hides the caption and shows the
		// plain add icon.
		tvAdd.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
		ivAddImage.setImageResource(isEmpty ? R.drawable.ic_take_photo : R.drawable.ic_add);
	}
	
	public void isAdd(boolean isAdd){
		if(isAdd){
			ivAddImage.setVisibility(View.VISIBLE);
			relImage.setVisibility(View.GONE);
		}else{
			relImage.setVisibility(View.VISIBLE);
			ivAddImage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 隐藏图片和添加按钮
	 */
	public void hideAll(){
		ivAddImage.setVisibility(View.GONE);
		relImage.setVisibility(View.GONE);
	}
	
	
	private void registerListener() {
		ivDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//EventBus
				EventBus.getDefault().post(new DelEvent(position,type));
			}
		});

	}
	
	public void hideDelete(){
		ivDelete.setVisibility(View.GONE);
	}
	
	
}
