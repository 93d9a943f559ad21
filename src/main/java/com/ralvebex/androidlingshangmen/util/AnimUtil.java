/*
 * Plays a fly-in cue. It lays a full-window layer over the activity, places a text view on it at a
 * given screen position, and moves the view toward another view's screen position along a falling
 * curve for 600 ms. When the animation ends, the view is hidden, the layer is removed on a later
 * message and the optional listener is called. The start point must be in screen coordinates, such
 * as those from getLocationOnScreen. animView must not already have a parent, because addView
 * rejects a view that has one.
 */
package com.ralvebex.androidlingshangmen.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 加入购物车的飞入动画
 */
public class AnimUtil {

    public interface OnAnimEndListener {
        void onAnimEnd();
    }

    /**
     * animView 从屏幕坐标 startLocation 沿抛物线飞到 endView，结束后移除并回调 listener
     */
    public static void setAnim(int[] startLocation, final TextView animView, View endView,
                               final OnAnimEndListener listener, Activity activity) {
        // An empty label gets a red +1 so there is something to see; a label that already has text
        // keeps its own text and color.
        if (TextUtils.isEmpty(animView.getText())) {
            animView.setText("+1");
            animView.setTextColor(Color.RED);
        }
        // A full-window layer on the decor view, so the view can fly over every other view.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout animLayout = new FrameLayout(activity);
        decorView.addView(animLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        int[] layoutLocation = new int[2];
        decorView.getLocationOnScreen(layoutLocation);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are relative to the decor view, so its own screen offset is subtracted: a
        // start of (300, 900) with the decor at (0, 50) gives margins 300 and 850.
        params.leftMargin = startLocation[0] - layoutLocation[0];
        params.topMargin = startLocation[1] - layoutLocation[1];
        animLayout.addView(animView, params);

        int[] endLocation = new int[2];
        endView.getLocationOnScreen(endLocation);
        // The offsets run from the start point to endView's top-left corner, because a
        // TranslateAnimation moves the view relative to where it was laid out.
        int dx = endLocation[0] - startLocation[0];
        int dy = endLocation[1] - startLocation[1];

        // Linear in x and accelerating in y gives the falling curve.
        TranslateAnimation moveX = new TranslateAnimation(0, dx, 0, 0);
        moveX.setInterpolator(new LinearInterpolator());
        TranslateAnimation moveY = new TranslateAnimation(0, 0, 0, dy);
        moveY.setInterpolator(new AccelerateInterpolator());
        // false lets each child keep its own interpolator instead of sharing one set on the set.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(moveX);
        set.addAnimation(moveY);
        set.setDuration(600);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the view first keeps it from flashing back at its start spot before the
                // layer is removed.
                animView.setVisibility(View.GONE);
                // Views cannot be removed while the animation pass is still drawing them.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(animLayout);
                    }
                });
                if (listener != null) {
                    listener.onAnimEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animView.startAnimation(set);
    }
}
