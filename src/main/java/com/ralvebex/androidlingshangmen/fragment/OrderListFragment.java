/*
 * Loads one status tab's orders from the server page by page, shows them in a pull-to-refresh list
 * and updates loaded rows when order events arrive. The tab comes from the arguments in onCreate.
 * The type filter is read from the parent OrderFragment, which also shows the shared empty layout
 * on this fragment's behalf. The page field drives paging: a pull-down, an OrderEvent or a new
 * view resets it to 1 and replaces the rows, while a pull-up increments it and appends rows, and a
 * failed later page rolls it back. Pull-up is offered only while the server reports more pages.
 */
package com.ralvebex.androidlingshangmen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.order.OrderDetailActivity;
import com.ralvebex.androidlingshangmen.adapter.OrderListAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestResult;
import com.ralvebex.androidlingshangmen.event.OrderEvent;
import com.ralvebex.androidlingshangmen.event.OrderStatus;
import com.ralvebex.androidlingshangmen.manager.LoginManager;
import com.ralvebex.androidlingshangmen.pojo.Order;
import com.ralvebex.androidlingshangmen.pojo.OrderList;
import com.ralvebex.androidlingshangmen.pojo.Step;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderListFragment extends BaseFragment{
    private PullToRefreshListView lvOrder;
    private OrderListAdapter adapter;

    /**
     * The page number, counted from 1, is package-visible so that OrderFragment.setCondition can
     * reset it before reloading.
     */
    int page = 1;
    private int tab;

    private OrderFragment orderFragment;

    /**
     * Rows loaded so far. Later pages are appended here rather than passed to the adapter, so they
     * appear only if the adapter keeps the list it was given on page 1.
     */
    private List<Order> orderList = new ArrayList<Order>();


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without arguments, tab stays 0, the "all" status.
        if(getArguments() != null){
            tab = getArguments().getInt("EXTRA_KEY_INT");
        }
    }

    @Override
    public void setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container);
        findView(view);
        // setUp must run before requestOrderList, because the request reads orderFragment.condition and
        // its callback uses adapter. A recreated view starts again from page 1, as its new adapter
        // holds no rows.
        setUp();
        page = 1;
        requestOrderList();
        registerListener();

    }

    private void findView(View view) {
        lvOrder = (PullToRefreshListView) view.findViewById(R.id.lvOrder);
    }

    private void setUp(){
        adapter = new OrderListAdapter();
        lvOrder.setAdapter(adapter);
        // The cast requires this page to be hosted as a child of OrderFragment, which is how that
        // fragment's pager adapter creates it.
        orderFragment = (OrderFragment)getParentFragment();
    }

    private void registerListener(){

        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts rows as the list view's own adapter sees them, so the item is
                // read from that adapter rather than from the adapter field.
                Order order = (Order)parent.getAdapter().getItem(position);
                gotoOrderDetail(order);
            }
        });

        lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page =1 ;
                requestOrderList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page; if the request fails, the success and failure callbacks
                // step page back down.
                page ++;
                requestOrderList();
            }
        });
    }

    private void gotoOrderDetail(Order order){
        Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
        intent.putExtra("SP_KEY_ORDER", order);
        startActivity(intent);
    }

    public void requestOrderList(){
        // When the user is not logged in, nothing is requested and the shown list is left as it
        // is; a pull only ends its spinner.
        if(LoginManager.getInstance(getActivity()).isLogin()){
            String status = "";
            String type = "";
            // A tab outside 0 to 3 leaves status empty, and a condition other than 1 or 2 leaves
            // type empty.
            if(tab == 0){
                status = "all";
            }else if(tab == 1){
                status = "ing";
            }else if(tab == 2){
                status = "complete";
            }else if(tab == 3){
                status = "evaluate";
            }

            if(orderFragment.condition == 0){
                type = "";
            }else if(orderFragment.condition ==1){
                type = "store";
            }else if(orderFragment.condition == 2){
                type = "service";
            }
            showLoading();
            hideNoDataTips();

            APIManager.buildAPI(getActivity()).listOrder(page, status, type, new Callback<RequestResult<OrderList>>() {
                @Override
                public void success(RequestResult<OrderList> orderListRequestResult, Response response) {
                    hideLoading();
                    lvOrder.onRefreshComplete();
                    if(!hasError(orderListRequestResult)){
                       // The parent's empty layout is shown only from the "all" tab with no type
                       // filter, whenever a response carries no rows, whatever page was asked for.
                       if(tab == 0 && (orderFragment.condition == 0)){
                            if(orderListRequestResult.data == null || orderListRequestResult.data.list == null || orderListRequestResult.data.list.size() == 0){
                                 orderFragment.showNullData();
                            }
                       }

                        if(orderListRequestResult.data != null && orderListRequestResult.data.list != null && orderListRequestResult.data.list.size()>0){

                            // Any non-empty response on tab 0 hides the layout, whatever the
                            // condition.
                            if(tab == 0){
                                orderFragment.hideNullData();
                            }

                            List<Order> orders = orderListRequestResult.data.list;
                            // Page 1 replaces the list with the response's own list; later pages
                            // append to the list set on page 1.
                            if(page ==1){
                                orderList = orders;
                                adapter.setData(orderList);
                            }else{
                                orderList.addAll(orders);
                            }
                        }else{
                            if(page == 1){
                                // An empty first page clears the adapter, while an empty later
                                // page leaves the rows already shown.
                                adapter.setData(null);
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The tips depend on the adapter's total row count, so an empty later page
                        // after filled ones does not show them.
                        if(adapter.getCount() == 0){
                            showNoDataTips();
                        }

                        // Missing data or isMore 0 allows only pull-down; otherwise pull-up is
                        // also enabled to fetch the next page.
                        if(orderListRequestResult.data == null || orderListRequestResult.data.isMore == 0){
                            lvOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else{
                            lvOrder.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }else if(page > 1){
                        // An error result rolls back too: if page 3 fails, page returns to 2 and
                        // the next pull-up asks for 3 again.
                        page--;
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    showError(error);
                    // Loading and refresh state are cleared on failure as well, so another pull
                    // can retry, and a next page not loaded is asked for again on the next pull-up.
                    if(page > 1){
                        page--;
                    }
                    hideLoading();
                    lvOrder.onRefreshComplete();
                }
            });
        }else{
            lvOrder.onRefreshComplete();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same lifetime as the parent: registered while the view exists, so events for a destroyed
        // view are not handled.
        EventBus.getDefault().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Any OrderEvent reloads from page 1, as a pull-down does.
     */
    public void onEvent(OrderEvent orderEvent) {
        page = 1;
        requestOrderList();
    }


    public void onEvent(OrderStatus event) {
        Step step = new Step();
        step.state = event.status;
        if(event.status.equals("evaluate")){
            step.todo ="已评价";
        }
        if(event.status.equals("complete")){
            step.todo ="等待评价";
        }
        if(event.status.equals("cancel")){
            step.todo ="取消完成";
        }
        if(event.status.equals("pay")){
            step.todo ="等待商家接单";
        }



        // All matches are updated, so an order that appears on two loaded pages gets the step on
        // each row.
        for(Order order : orderList){
            if(order.id.equals(event.orderId)){
                order.steps.add(step);
                order.status = event.status;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
