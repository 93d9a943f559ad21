/*
 * Inflates view_home_service into this LinearLayout and shows one service category cover at a
 * height set by the caller. Picasso loads the cover asynchronously, with img_default shown while
 * loading and again on failure.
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
public class HomeServiceView extends LinearLayout {

    private ImageView ivService;

    public HomeServiceView(Context context){
        super(context);
        initView();
    }

    public HomeServiceView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public HomeServiceView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_home_service, this);
        findView(view);
    }

    private void findView(View view){
        ivService = (ImageView)view.findViewById(R.id.ivService);
    }

    /**
     * height replaces the image's layout height in pixels. The cover URL is loaded as given, as
     * HomeQuickView does.
     */
    public void setData(Category data, int height){
        // Null data leaves the earlier height and image in place.
        if(data != null){
            ViewGroup.LayoutParams params = ivService.getLayoutParams();
            // Only the height is replaced; the width stays as the layout defines it.
            params.height = height;
            ivService.setLayoutParams(params);

            Picasso.with(getContext()).load(data.cover)
                    .placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)
                    .into(ivService);
        }
    }
}
