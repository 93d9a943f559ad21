/*
 * Shows a three-page guide on the first launch and opens MainActivity afterwards. Later launches
 * go straight to MainActivity. onPageSelected from the pager listener writes currentIndex, and the
 * touch handler reads it. Once the user is on the last page, a leftward drag of more than 100
 * pixels marks the first launch as done, starts the main screen and finishes this activity. The
 * touch handler never consumes events, so normal paging is unaffected.
 */
package com.ralvebex.androidlingshangmen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.component.FixedViewPager;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;

public class LaunchActivity extends BaseActivity implements View.OnTouchListener {
    private FixedViewPager mFixedViewPager;
    private LaunchPagerAdapter launchPagerAdapter;
    /**
     * X position in pixels of the latest ACTION_DOWN; each ACTION_MOVE measures the drag from it.
     */
    private int lastX = 0;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so no layout or listeners are set up for an activity that
        // is already finishing.
        if (!SettingsManager.isFirstLaunch()) {
            gotoMainActivity();
            return;
        }
        setContentView(R.layout.activity_launch);
        initResource();
        findView();
        initData();
        registerListener();
    }

    private void initResource() {
        isShowHeader(false);
    }

    private void findView() {
        mFixedViewPager = (FixedViewPager) findViewById(R.id.activity_intro_mViewPager);
        mFixedViewPager.setOnTouchListener(this);
    }

    private void initData() {
        launchPagerAdapter = new LaunchPagerAdapter();
        mFixedViewPager.setAdapter(launchPagerAdapter);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float deltaX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) event.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // 在最后一页向左滑动时进入主页
                deltaX = lastX - event.getX();
                if (deltaX > 100 ) {
                    // Only triggers on the last page, and once: the moves after it come while
                    // finishing. currentIndex is kept current by onPageSelected.
                    if (currentIndex == (launchPagerAdapter.getCount() - 1) && !isFinishing()){
                        gotoMainActivity();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                break;
        }
        // Returning false lets FixedViewPager still receive every event, so swiping between pages
        // keeps working.
        return false;
    }

    private void registerListener() {
        mFixedViewPager.setViewPagerListener(new FixedViewPager.FixedViewPagerListener() {
            @Override
            public void onRestoreInstanceState(Parcelable state) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void gotoMainActivity() {
        // Marks the guide as seen before leaving, so the next launch takes the early branch in
        // onCreate.
        SettingsManager.setFirstLaunchDone();
        startActivity(new Intent(LaunchActivity.this, MainActivity.class));
        finish();
    }

    class LaunchPagerAdapter extends PagerAdapter {
        /**
         * Overwritten by each instantiateItem; setImageData affects only the page inflated most
         * recently, so it must run right after that assignment.
         */
        private ImageView ivPager;

        @Override
        public int getCount() {
            // Fixed at 3, matching the three drawables below; onTouch treats index 2 as the last
            // page.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // keeping existing views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(LaunchActivity.this)
                    .inflate(R.layout.view_launch_pager, container, false);

            ivPager = (ImageView) linearLayout.findViewById(R.id.ivPager);

            if (position == 0) {
                setImageData(R.drawable.ic_guide1);
            } else if (position == 1) {
                setImageData(R.drawable.ic_guide2);
            } else if (position == 2) {
                setImageData(R.drawable.ic_guide3);
            }
            // The same layout is added to the container and returned as the page key, which lets
            // isViewFromObject match by identity and destroyItem remove it.
            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public void setImageData(int resId) {
            ivPager.setImageResource(resId);
        }
    }
}
