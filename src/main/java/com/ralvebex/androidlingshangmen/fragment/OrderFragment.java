/*
 * Shows a pager of four order-list pages under a row of tab labels that follow the current page,
 * with overlays for "no orders" and "not logged in". setContentView runs findView, initViewPager
 * and registerListener in that order, since the last two use the views that findView stores.
 * mCurIndex is shared by page swipes, tab clicks and setCondition, and updateTabView highlights
 * the label for it. Each child OrderListFragment reads the public condition field when it builds a
 * request, and calls showNullData and hideNullData on this fragment. While the view exists,
 * EventBus delivers LoginEvent, which shows or hides the no-login layout.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.login.LoginActivity;
import com.ralvebex.androidlingshangmen.adapter.MyFragmentPagerAdapter;
import com.ralvebex.androidlingshangmen.component.FixedViewPager;
import com.ralvebex.androidlingshangmen.component.TabIndicator;
import com.ralvebex.androidlingshangmen.event.LoginEvent;
import com.ralvebex.androidlingshangmen.event.SearchEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public class OrderFragment extends BaseFragment{
    private FixedViewPager mViewPager;
    private TabIndicator mTabIndicator;
    /**
     * Index of the shown page, 0 to 3, set by a swipe or a tab click; setCondition also uses it to
     * choose which child page to reload.
     */
    private int mCurIndex;

    private TextView tvAllOrder,tvUnFinish,tvFinish,tvEvaluate,tvBuy;
    private TextView tvLogin;

    private RelativeLayout relNull;
    private RelativeLayout relNoLogin;

    /**
     * Type filter that each OrderListFragment reads when it requests: 0 sends an empty type, 1
     * sends "store" and 2 sends "service"; change it through setCondition so the current page
     * reloads.
     */
    public int condition;
    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container);
        findView(view);
        initViewPager();
        registerListener();
    }

    private void findView(View view) {
        tvAllOrder = (TextView) view.findViewById(R.id.tvAllOrder);
        tvUnFinish = (TextView) view.findViewById(R.id.tvUnFinish);
        tvFinish = (TextView) view.findViewById(R.id.tvFinish);
        tvEvaluate = (TextView) view.findViewById(R.id.tvEvaluate);
        tvBuy = (TextView) view.findViewById(R.id.tvBuy);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        mTabIndicator = (TabIndicator) view.findViewById(R.id.tabIndicator);
        mViewPager = (FixedViewPager) view.findViewById(R.id.fixedViewPager);
        relNull = (RelativeLayout) view.findViewById(R.id.relNull);
        relNoLogin = (RelativeLayout) view.findViewById(R.id.relNoLogin);
    }

    private void initViewPager() {
        // The no-login layout is set from the login state once, when the pager is built; later
        // changes come only through onEvent(LoginEvent).
        if(this.isLogin()){
            this.hideNoLogin();
        }else{
            this.showNoLogin();
        }
        // The first label is selected by hand to match setCurrentItem(0) below, because
        // updateTabView is not called during setup.
        tvAllOrder.setSelected(true);
        MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        myFragmentPagerAdapter.setFragmentBuilder(new MyFragmentPagerAdapter.MyFragmentBuilder() {

            @Override
            public int fragmentCount() {
                // Four pages, one for each of the labels tvAllOrder, tvUnFinish, tvFinish and
                // tvEvaluate, which the click listener maps to indexes 0 to 3.
                return 4;
            }

            @Override
            public Fragment buildFragment(int position) {
                OrderListFragment orderListFragment = new OrderListFragment();
                Bundle bundle = new Bundle();
                // OrderListFragment reads this position in onCreate as its tab, which picks the
                // status it requests: 0 "all", 1 "ing", 2 "complete", 3 "evaluate".
                bundle.putInt("EXTRA_KEY_INT",position);
                orderListFragment.setArguments(bundle);
                return orderListFragment;
            }
        });

        mViewPager.setAdapter(myFragmentPagerAdapter);
        mTabIndicator.setViewPager(mViewPager);
        // A limit of 4 with only four pages keeps every page alive once it is created, so swiping
        // does not rebuild pages or reload them.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setCurrentItem(0);
    }

    private void registerListener() {
        mViewPager.setViewPagerListener(new FixedViewPager.FixedViewPagerListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep mCurIndex current, so the tab highlight and setCondition follow the
                // page the user actually sees.
                mCurIndex = position;
                updateTabView();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onRestoreInstanceState(Parcelable state) {

            }
        });


        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, tapping tvFinish sets index 2, the pager moves to page 2, and
                // updateTabView leaves only tvFinish selected.
                if(v == tvAllOrder){
                    mCurIndex = 0;
                }else if(v == tvUnFinish){
                    mCurIndex = 1;
                }else if(v == tvFinish){
                    mCurIndex = 2;
                }else if(v == tvEvaluate){
                    mCurIndex = 3;
                }

                mViewPager.setCurrentItem( mCurIndex);
                updateTabView();
            }
        };

        tvFinish.setOnClickListener(listener);
        tvUnFinish.setOnClickListener(listener);
        tvAllOrder.setOnClickListener(listener);
        tvEvaluate.setOnClickListener(listener);

        tvBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvBuy does not switch pages; it only posts a SearchEvent on the default bus for
                // other subscribers to handle.
                EventBus.getDefault().post(new SearchEvent());
            }
        });

        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoLogin();
            }
        });
    }

    private void gotoLogin(){
        Intent intent = new Intent(getActivity ( ),LoginActivity.class);
        startActivity(intent);
    }



    private void updateTabView(){
        // For an index from 0 to 3, exactly one label ends up selected.
        tvAllOrder.setSelected(mCurIndex == 0);
        tvUnFinish.setSelected(mCurIndex == 1);
        tvFinish.setSelected(mCurIndex == 2);
        tvEvaluate.setSelected(mCurIndex == 3);
    }

    public void showNullData(){
        relNull.setVisibility(View.VISIBLE);
    }

    public void hideNullData(){
        relNull.setVisibility(View.GONE);
    }

    public void showNoLogin(){
           relNoLogin.setVisibility(View.VISIBLE);
    }

    public void hideNoLogin(){
        relNoLogin.setVisibility(View.GONE);
    }

    /**
     * Stores the filter, then reloads only the current page from its first page. Other pages use
     * the new condition on their next request. The page is found by mCurIndex as a position in the
     * child fragment list.
     */
    public void setCondition(int condition){
        this.condition = condition;
        List<Fragment> list =  this.getChildFragmentManager().getFragments();
        OrderListFragment fragment = (OrderListFragment) list.get(mCurIndex);
        fragment.page = 1;
        fragment.requestOrderList();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration is tied to the view's lifetime: it starts in onCreateView and ends in
        // onDestroyView, so a recreated view registers again after the earlier unregister.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A LoginEvent with type 0 shows the no-login layout; any other type hides it.
     */
    public void onEvent(LoginEvent event) {
        if (event.type == 0) {
            this.showNoLogin();
        } else {
            this.hideNoLogin();
        }


    }
}
