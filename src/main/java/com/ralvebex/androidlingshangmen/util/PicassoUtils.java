/*
 * Loads images into ImageViews through Picasso, showing a default drawable while loading, on error
 * and when no source is given. Remote images may be full URLs or server paths, which APIManager
 * makes absolute. Local files are decoded at a set size and center-cropped, so large photos are
 * not loaded whole. Each call starts an asynchronous load and returns at once.
 */
package com.ralvebex.androidlingshangmen.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralvebex.androidlingshangmen.Constants;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Picasso 加载图片
 */
public class PicassoUtils {

    /**
     * 网络图片；不以 http 开头的是服务器上的相对路径
     */
    public static void loadToImageView(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            // A null or empty url sets the default image directly and starts no load.
            imageView.setImageResource(R.drawable.img_default);
            return;
        }
        // Any string starting with http, https included, is used as is; a path such as
        // upload/a.jpg is resolved against the server.
        if (!url.startsWith("http")) {
            url = APIManager.toAbsoluteUrl(url);
        }
        Picasso.with(context).load(url)
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(imageView);
    }

    /**
     * 本地文件做头像预览
     */
    public static void loadNativeUserHeader(Context context, String path, ImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.ic_default_header);
            return;
        }
        Picasso.with(context).load(new File(path))
                .resize(Constants.IMAGE_SIZE_AVATAR, Constants.IMAGE_SIZE_AVATAR)
                .centerCrop()
                .placeholder(R.drawable.ic_default_header)
                .error(R.drawable.ic_default_header)
                .into(imageView);
    }

    /**
     * 本地文件按 width x height 解码
     */
    public static void loadNativeFileImage(Context context, String path, int width, int height,
                                           ImageView imageView) {
        if (TextUtils.isEmpty(path)) {
            imageView.setImageResource(R.drawable.img_default);
            return;
        }
        Picasso.with(context).load(new File(path))
                .resize(width, height)
                .centerCrop()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .into(imageView);
    }
}
