/*
 * Shows the user's collections as three swipeable pages with a text tab for each. Each page is a
 * CollectFragment given its index under "EXTRA_KEY_INT". mCurIndex holds the current page; swipes
 * and tab taps both update it and then refresh the tab highlights, so pager and tabs stay in step
 * in either direction. The header bar is hidden, and its own back and search icons are handled
 * here instead.
 */
package com.ralvebex.androidlingshangmen.activity.mine;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.MyFragmentPagerAdapter;
import com.ralvebex.androidlingshangmen.component.FixedViewPager;
import com.ralvebex.androidlingshangmen.component.TabIndicator;
import com.ralvebex.androidlingshangmen.fragment.CollectFragment;

public class CollectActivity extends BaseActivity {
    private TabIndicator mTabIndicator;
    private FixedViewPager mViewPager;
    /**
     * Index of the page shown, 0 to 2; 0 is all, 1 goods, 2 services, matching the tab order.
     */
    private int mCurIndex;
    private TextView tvAll, tvGood, tvService;
    private ImageView ivBack, ivSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        isShowHeader(false);
        findView();
        initViewPager();
        registerListener();
    }

    private void findView() {
        tvAll = (TextView) findViewById(R.id.tvAll);
        tvGood = (TextView) findViewById(R.id.tvGood);
        tvService = (TextView) findViewById(R.id.tvService);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        mTabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        mViewPager = (FixedViewPager) findViewById(R.id.fixedViewPager);
    }

    private void initViewPager() {
        // Marks the first tab by hand, since updateTabView has not run yet and the pager starts on
        // page 0.
        tvAll.setSelected(true);
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        myFragmentPagerAdapter.setFragmentBuilder(new MyFragmentPagerAdapter.MyFragmentBuilder() {
            @Override
            public int fragmentCount() {
                // Must match the three tabs and the indices 0 to 2 used by the click handler and
                // updateTabView.
                return 3;
            }

            @Override
            public Fragment buildFragment(int position) {
                CollectFragment collectFragment = new CollectFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("EXTRA_KEY_INT", position);
                collectFragment.setArguments(bundle);
                return collectFragment;
            }
        });
        mViewPager.setAdapter(myFragmentPagerAdapter);
        mTabIndicator.setViewPager(mViewPager);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // rebuild a fragment.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setCurrentItem(0);
    }

    private void registerListener() {
        mViewPager.setViewPagerListener(new FixedViewPager.FixedViewPagerListener() {
            @Override
            public void onRestoreInstanceState(Parcelable parcelable) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the index first, then the highlight follows it.
                mCurIndex = position;
                updateTabView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvAll) {
                    mCurIndex = 0;
                } else if (v == tvGood) {
                    mCurIndex = 1;
                } else if (v == tvService) {
                    mCurIndex = 2;
                } else if (v == ivBack) {
                    finish();
                } else if (v == ivSearch) {

                }

                // Runs after every click, back included, so a tab tap both turns the page and
                // moves the highlight at once.
                mViewPager.setCurrentItem(mCurIndex);
                updateTabView();

            }
        };
        ivBack.setOnClickListener(listener);
        ivSearch.setOnClickListener(listener);
        tvAll.setOnClickListener(listener);
        tvService.setOnClickListener(listener);
        tvGood.setOnClickListener(listener);
    }

    /**
     * Exactly one tab is selected for any index from 0 to 2.
     */
    private void updateTabView() {
        tvAll.setSelected(mCurIndex == 0);
        tvGood.setSelected(mCurIndex == 1);
        tvService.setSelected(mCurIndex == 2);
    }
}
