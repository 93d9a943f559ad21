/*
 * Shows a list of adverts as an auto-scrolling image pager with a dot indicator, an optional
 * description bar and a loading or tips overlay. Callers pass items to setData, which refills one
 * shared list that the inner adapter reads directly. It chooses auto-scroll and looping by item
 * count, and resets the indicator and description to the first item. In loop mode the adapter
 * reports a huge page count and maps every page back to a data index around a middle start page,
 * so the user can swipe either way. Page changes drive the indicator and description text, and
 * taps on an image or the overlay go to the registered listener. After release the view ignores
 * new data and drops its pager and adapter.
 */
package com.calnenix.android.advertiseview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.jakewharton.salvage.RecyclingPagerAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdvertiseView extends RelativeLayout {

    /**
     * Page the looping pager starts on. Data index 0 sits here, so 5000 pages lie before it for
     * swiping backwards.
     */
    private static final int CENTER_POSITION = 5000;
    /**
     * The one list that both this view and the adapter read. setData refills it in place instead
     * of replacing it, so the adapter's reference stays current.
     */
    private final List<AdvertiseData> mDatas = new ArrayList<>();
    private IndecatorView mIndecatorView;
    private AdvertiseListener mListener;
    private int mDefaultImageResource;
    private AutoScrollViewPager mViewPager;
    private AdPagerAdapter mAdapter;
    private View mMaskBarLayout;
    private boolean isShowDescriptionView;
    private TextView mDescriptionTV;
    private View mLoadingController;
    private ProgressBar mProgressBar;
    private TextView mTipsTextView;
    /**
     * Set only by release. Once true, setData returns at once.
     */
    private boolean isDetached;
    /**
     * Screen width in pixels, read on the first image load and then reused.
     */
    private int width;
    /**
     * Interval given to the pager in findViews. setRollingSpeed changes the pager without updating
     * this field.
     */
    private long speed = 4000;


    public AdvertiseView(Context context) {
        this(context, null);
    }

    public AdvertiseView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_advertise, this);

        // In the layout editor only the inflated layout is shown, and the custom children are not
        // looked up or wired.
        if (!isInEditMode()) {
            findViews();
            registerListeners();
        }
    }

    private void findViews() {
        mViewPager = (AutoScrollViewPager) findViewById(R.id.view_advertise_viewPager);

        mMaskBarLayout = findViewById(R.id.view_advertise_maskBarLayout);
        mIndecatorView = (IndecatorView) findViewById(R.id.view_advertise_indecatorView);
        mLoadingController = findViewById(R.id.view_advertise_loadingController);
        mProgressBar = (ProgressBar) findViewById(R.id.view_advertise_progressBar);
        mTipsTextView = (TextView) findViewById(R.id.view_advertise_tipsTV);
        mDescriptionTV = (TextView) findViewById(R.id.view_advertise_descriptionTV);

        mIndecatorView.setGravity(Gravity.RIGHT);
        mIndecatorView.setSpace(3);
        mIndecatorView.setIndicatorColor(0xffd9d9d9, 0xfffd6041);

        mViewPager.setInterval(speed);
    }

    public void setIndecatorGravity(int gravity) {
        mIndecatorView.setGravity(gravity);
    }

    private void registerListeners() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (mAdapter != null) {
                    mIndecatorView.setSelected(mAdapter.getDataPosition(position));
                    if (mDatas != null) {
                        // Maps the raw pager page to a data index, and the size check skips an
                        // index past the current list.
                        int pos = mAdapter.getDataPosition(position);
                        if (pos < mDatas.size()) {
                            mDescriptionTV.setText(getDescriptionText(mDatas.get(pos)));
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The overlay covers the pager while loading or showing tips, and tapping it asks the
        // listener to reload.
        mLoadingController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    mListener.onClickReload(v);
                }
            }
        });
    }

    /**
     * Stored so an adapter created later picks it up, and passed on now if one already exists.
     */
    public void setDefaultImageResource(int defaultImageResource) {
        this.mDefaultImageResource = defaultImageResource;
        if (mAdapter != null) {
            mAdapter.setDefaultImageResource(this.mDefaultImageResource);
        }
    }

    /**
     * Also remembered so hideLoading knows whether to bring the bar back.
     */
    public void setDescriptionViewVisible(boolean visible) {
        this.isShowDescriptionView = visible;
        int visibility = visible ? VISIBLE : GONE;

        if (mMaskBarLayout != null) {
            mMaskBarLayout.setVisibility(visibility);
        }
    }

    public void setAdvertiseListener(AdvertiseListener advertiseListener) {
        this.mListener = advertiseListener;
        if (mAdapter != null) {
            mAdapter.setAdvertiseListener(this.mListener);
        }
    }

    public void setRollingSpeed(long rollingSpeed) {
        if(mViewPager != null) {
            mViewPager.setInterval(rollingSpeed);
        }
    }

    /**
     * A null or empty list only hides the overlay and the indicator. The previous items stay in
     * the pager.
     */
    public void setData(List<? extends AdvertiseData> datas) {
        if (isDetached) {
            return;
        }

        if (datas != null && !datas.isEmpty()) {
            if (mDatas != null) {
                mDatas.clear();
                mDatas.addAll(datas);
            }

            // With one item there is nothing to rotate, so scrolling stops and the indicator is
            // hidden.
            if (mDatas.size() <= 1) {
                mViewPager.stopAutoScroll();

                mIndecatorView.setVisibility(GONE);
            } else {
                mViewPager.startAutoScroll();
                mIndecatorView.setVisibility(VISIBLE);
            }

            // Loop mode is set only here, when the adapter is first created with more than one
            // item. Later calls keep whatever mode the adapter already has.
            if (mAdapter == null) {
                mAdapter = new AdPagerAdapter(mDefaultImageResource);

                mAdapter.setData(mDatas);
                mAdapter.setAdvertiseListener(mListener);
                mViewPager.setAdapter(mAdapter);
                if (mDatas.size() > 1) {
                    mAdapter.setLoop(true);
                    mViewPager.startAutoScroll();
                    // Jumping to the center page without animation lets a looping pager be swiped
                    // both ways from item 0.
                    mViewPager.setCurrentItem(CENTER_POSITION, false);
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                mAdapter.setData(mDatas);
                mAdapter.setAdvertiseListener(mListener);
                // Setting the adapter again makes the pager rebuild its pages from the refilled
                // list and go back to page 0, so a looping pager returns to the page of item 0.
                mViewPager.setAdapter(mAdapter);
                if (mAdapter.isLoop) {
                    mViewPager.setCurrentItem(CENTER_POSITION, false);
                }
            }

            mViewPager.setVisibility(View.VISIBLE);

            // Indicator and description restart at item 0 to match the page the pager now shows.
            mIndecatorView.setCount(mAdapter.getDataCount());
            mIndecatorView.setSelected(0);
            mDescriptionTV.setText(getDescriptionText(mDatas.get(0)));

            hideLoading();
        } else {
            hideLoading();

            mIndecatorView.setVisibility(GONE);
        }
    }

    /**
     * Shows one placeholder item with no image address. Being a single item, it stops scrolling
     * and hides the indicator.
     */
    public void setNoData() {
        List<AdvertiseData> datas = new ArrayList<>(1);
        AdvertiseData adItem = new AdvertiseNoData();
        datas.add(adItem);

        setData(datas);
    }

    /**
     * Hides the pager while keeping its space, and shows the overlay with the progress bar. It
     * does nothing after release.
     */
    public void showLoading() {
        if(mViewPager != null) {
            mViewPager.setVisibility(View.INVISIBLE);
            mMaskBarLayout.setVisibility(View.GONE);
            mTipsTextView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops the overlay but leaves the progress bar and tips text as they were, since showLoading
     * and showTips each set both again.
     */
    public void hideLoading() {
        if(mViewPager != null) {
            mLoadingController.setVisibility(View.GONE);
            mViewPager.setVisibility(View.VISIBLE);
            if (isShowDescriptionView) {
                mMaskBarLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Like showLoading, but the message replaces the progress bar, and the overlay stays tappable
     * for reload.
     */
    public void showTips(String tips) {
        if(mViewPager != null) {
            mMaskBarLayout.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mViewPager.setVisibility(View.INVISIBLE);
            mTipsTextView.setText(tips);
            mTipsTextView.setVisibility(View.VISIBLE);
            mLoadingController.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes dp and converts it with dip2px.
     */
    public void setMaskBarLayoutHeight(int heightDp) {
        if (mMaskBarLayout != null) {
            ViewGroup.LayoutParams lp = mMaskBarLayout.getLayoutParams();
            lp.height = dip2px(heightDp);
            mMaskBarLayout.setLayoutParams(lp);
        }
    }

    /**
     * Unlike setMaskBarLayoutHeight, the height is used as raw pixels.
     */
    public void setViewPagerHeight(int height) {
        if(mViewPager != null) {
            ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
            lp.height = height;
            mViewPager.setLayoutParams(lp);
        }
    }

    /**
     * The unit is a TypedValue complex unit constant, as TextView.setTextSize expects.
     */
    public void setDescriptionTextSize(int unit, int size) {
        if(mDescriptionTV != null) {
            mDescriptionTV.setTextSize(unit, size);
        }
    }

    /**
     * Passes the value with two fixed colours, replacing the colours set in findViews.
     */
    public void setIndicatorViewRadius(int radiusDp) {
        if(mIndecatorView != null) {
            mIndecatorView.setIndicatorColor(0x99ffffff, 0xffffffff, radiusDp);
        }
    }

    /**
     * Prefers the summary and falls back to the title. It returns an empty string for null data or
     * when both are empty.
     */
    private String getDescriptionText(AdvertiseData data) {
        return (data == null) ? "" :
                !TextUtils.isEmpty(data.getAdSummary()) ? data.getAdSummary() :
                        (!TextUtils.isEmpty(data.getAdTitle()) ? data.getAdTitle() : "");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Shuts the view down for good. Later setData calls return early, and the pager-guarded
     * methods do nothing because the pager and adapter references are dropped.
     */
    public void release() {
        isDetached = true;

        if (mIndecatorView != null) {
            mIndecatorView.release();
            mIndecatorView = null;
        }

        // The adapter is notified after clearing, so the pager sees the emptied shared list before
        // the adapter is let go.
        if (mDatas != null) {
            mDatas.clear();
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }

        mViewPager = null;
    }

    /**
     * Feeds ImageView pages to the pager from the shared list and recycles views through
     * RecyclingPagerAdapter. In loop mode it maps page numbers onto data indexes.
     */
    private class AdPagerAdapter extends RecyclingPagerAdapter {
        private List<AdvertiseData> mDatas;
        private AdvertiseListener mListener;
        /**
         * When true, getCount is Integer.MAX_VALUE and pages wrap around the data.
         */
        private boolean isLoop = false;
        private int mDefaultImageResource;

        private AdPagerAdapter(int defaultImageResource) {
            this.mDefaultImageResource = defaultImageResource;
        }

        public void setDefaultImageResource(int defaultImageResource) {
            this.mDefaultImageResource = defaultImageResource;
        }

        public void setAdvertiseListener(AdvertiseListener l) {
            this.mListener = l;
        }

        public void setData(List<AdvertiseData> datas) {
            this.mDatas = datas;
        }

        public void setLoop(boolean loop) {
            this.isLoop = loop;
        }

        @Override
        public int getCount() {
            return isLoop ? Integer.MAX_VALUE : getDataCount();
        }

        public int getDataCount() {
            return mDatas != null ? mDatas.size() : 0;
        }

        /**
         * Turns a pager page into a data index. With no data it returns 0, and without loop mode
         * it returns the page unchanged.
         */
        public int getDataPosition(int position) {

            if (getDataCount() == 0) {
                position = 0;
            } else if (isLoop) {
                // For example, with three items page 5004 gives 4 % 3 = 1 and page 4999 gives (3 -
                // 1 % 3) % 3 = 2, so pages 4998, 4999, 5000 map to 1, 2, 0.
                if (position >= CENTER_POSITION) {
                    position = (position - CENTER_POSITION) % getDataCount();
                } else {
                    // pages before the center run through the data backwards
                    position = (getDataCount() - (CENTER_POSITION - position) % getDataCount()) % getDataCount();
                }
            }

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ImageView iv;

            // A new page view is built only when there is none to recycle. Reused views keep the
            // scale type set here.
            if (convertView == null) {
                iv = new ImageView(container.getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                iv = (ImageView) convertView;
            }

            // Binding is skipped when the mapped index is past the list, so a recycled view keeps
            // its previous image and click handler.
            if (getDataPosition(position) < mDatas.size()) {
                final AdvertiseData adItem = mDatas.get(getDataPosition(position));

                // The image is fetched at most at screen width by 220 dp and never enlarged. The
                // default image is shown while loading and on failure.
                Picasso.with(container.getContext())
                        .load(adItem.getAdImageUrl())
                        .resize(getImageWidth(), getImageHeight())
                        .onlyScaleDown()
                        .placeholder(mDefaultImageResource)
                        .error(mDefaultImageResource)
                        .into(iv);

                // The click reports the data index rather than the raw page, so listeners see 0 to
                // n-1 in loop mode too.
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickAdvertiseView(v, adItem, getDataPosition(position));
                        }
                    }
                });
            }

            return iv;
        }

        /**
         * Only drops the listener, since the outer release clears the data list.
         */
        private void release() {
            this.mListener = null;
        }
    }

    /**
     * Rounds to nearest by adding 0.5 before the cast. For example, 15 dp at density 1.5 gives
     * 22.5 + 0.5 = 23 pixels.
     */
    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int getImageWidth() {
        if(width == 0) {
            width = getResources().getDisplayMetrics().widthPixels;
        }

        return width;
    }

    /**
     * Fixed 220 dp target height converted to pixels on each call, truncated rather than rounded.
     */
    private int getImageHeight() {
        return (int)(220.0f * getResources().getDisplayMetrics().density);
    }

    /**
     * Placeholder item used by setNoData. It returns the same fixed text for title and summary and
     * null for every other field, including the image address.
     */
    private static class AdvertiseNoData implements AdvertiseData {

        private static final long serialVersionUID = -4727751186870569621L;

        @Override
        public String getAdId() {
            return null;
        }

        @Override
        public String getAdTitle() {
            return "暂无内容";
        }

        @Override
        public String getAdSummary() {
            return "暂无内容";
        }

        @Override
        public String getAdImageUrl() {
            return null;
        }

        @Override
        public String getUrl() {
            return null;
        }

        @Override
        public String getType() {
            return null;
        }

        @Override
        public String getRelatedId() {
            return null;
        }
    }
}
