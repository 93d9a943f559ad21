/*
 * Inflates view_home_quick into this LinearLayout and shows one store category cover at a height
 * set by the caller. Picasso loads the cover asynchronously, showing img_default while loading and
 * again if loading fails.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.pojo.Category;
import com.squareup.picasso.Picasso;

/**
 * 首页item
 */
public class HomeQuickView extends LinearLayout {

    private ImageView ivQuick;

    public HomeQuickView(Context context){
        super(context);
        initView();
    }

    public HomeQuickView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public HomeQuickView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_home_quick, this);
        findView(view);
    }

    private void findView(View view){
        ivQuick = (ImageView)view.findViewById(R.id.ivQuick);
    }

    /**
     * height replaces the image's layout height in pixels. The cover URL is loaded as given.
     */
    public void setData(Category data, int height){
        // Null data leaves the earlier height and image in place.
        if(data != null){
            ViewGroup.LayoutParams params = ivQuick.getLayoutParams();
            // Only the height is replaced; the width stays as the layout defines it.
            params.height = height;
            ivQuick.setLayoutParams(params);

            Picasso.with(getContext()).load(data.cover)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(ivQuick);
        }
    }
}
