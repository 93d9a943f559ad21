/*
 * Lets the user pick a visit day and a time slot for a package and hands the choice back to the
 * caller as an activity result. onCreate reads the package and any earlier day and slot from the
 * launching intent, fetches the days from the server, and fills a horizontal day list and a time
 * grid through ServiceDayAdapter and ServiceTimeAdapter. The chosen day and slot live in the
 * serviceDate and serviceTime fields and in the isSelect flags on the day and slot objects, which
 * the adapters read when drawing rows. Submitting returns both under the same extra keys they
 * arrived in.
 */
package com.ralvebex.androidlingshangmen.activity.shopCart;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.base.BaseActivity;
import com.ralvebex.androidlingshangmen.adapter.ServiceDayAdapter;
import com.ralvebex.androidlingshangmen.adapter.ServiceTimeAdapter;
import com.ralvebex.androidlingshangmen.api.APIManager;
import com.ralvebex.androidlingshangmen.api.RequestListResult;
import com.ralvebex.androidlingshangmen.component.HorizontalListView;
import com.ralvebex.androidlingshangmen.pojo.Package;
import com.ralvebex.androidlingshangmen.pojo.ServiceDate;
import com.ralvebex.androidlingshangmen.pojo.ServiceTime;
import com.ralvebex.androidlingshangmen.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 服务时间
 */
public class ServiceTimeActivity extends BaseActivity {
    private HorizontalListView lvDay;
    private GridView gvTime;
    private TextView tvTime, tvMoney;
    private TextView tvSubmit;

    /**
     * Package passed in by the caller; its id keys the time request, and its time and price fill
     * the summary texts.
     */
    private Package pack;
    /**
     * Current choice. It starts as the values from the intent, is replaced by the first server day
     * after loading, and is what submit returns; serviceTime is null whenever no bookable slot is
     * chosen.
     */
    private ServiceDate serviceDate;
    private ServiceTime serviceTime;
    /**
     * Both start empty so the click handlers can loop over them before the request finishes. Both
     * are replaced by the server's lists, and times always points at the slot list of the
     * currently chosen day.
     */
    private List<ServiceDate> dates = new ArrayList<>();
    private List<ServiceTime> times = new ArrayList<>();

    private ServiceDayAdapter dayAdapter;
    private ServiceTimeAdapter timeAdapter;

    /**
     * The order matters: views are found before setUp uses them, and setUp reads the package that
     * requestTime needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_time);
        findView();
        setUp();
        requestTime();
        registerListener();
    }

    private void findView() {
        lvDay = (HorizontalListView) findViewById(R.id.lvDay);
        gvTime = (GridView) findViewById(R.id.gvTime);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvSubmit = (TextView) findViewById(R.id.tvSubmit);
    }

    private void setUp() {
        setTitle("选择服务时间");
        // These extras use the same keys that toSubmit writes, so a returned result can be fed
        // back in to reopen the screen with the earlier choice.
        pack = (Package) getIntent().getSerializableExtra("EXTRA_KEY_PACKAGE");
        serviceDate = (ServiceDate) getIntent().getSerializableExtra("EXTRA_KEY_DATE");
        serviceTime = (ServiceTime) getIntent().getSerializableExtra("EXTRA_KEY_TIME");
        dayAdapter = new ServiceDayAdapter();
        timeAdapter = new ServiceTimeAdapter();
        lvDay.setAdapter(dayAdapter);
        gvTime.setAdapter(timeAdapter);
        dayAdapter.setSelectDate(serviceDate);
        timeAdapter.setSelectTime(serviceTime);

        // The summary shows the package duration with a minutes suffix, and the price after a yuan
        // sign.
        tvTime.setText(pack.time + "分钟");
        tvMoney.setText("¥" + pack.price);
    }

    private void registerListener() {
        lvDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every flag on the old day and its slots is cleared first, so only one day stays
                // highlighted. A slot chosen on another day is no longer highlighted if the user
                // comes back to that day.
                for (ServiceDate date : dates) {
                    date.isSelect = false;
                }
                for (ServiceTime time : times) {
                    time.isSelect = false;
                }
                serviceDate = (ServiceDate) parent.getAdapter().getItem(position);
                serviceDate.isSelect = true;
                // A slot belongs to one day, so switching days drops the slot choice, and submit
                // prompts until a new slot is tapped.
                serviceTime = null;
                times = serviceDate.list;
                timeAdapter.setData(times);
                timeAdapter.notifyDataSetChanged();
                dayAdapter.setSelectDate(serviceDate);
                dayAdapter.notifyDataSetChanged();
            }
        });

        gvTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                serviceTime = (ServiceTime) parent.getAdapter().getItem(position);
                // Tapping a full slot clears any earlier choice and its highlight instead of
                // keeping it, so submit then shows the prompt.
                for (ServiceTime time : times) {
                    time.isSelect = false;
                }
                if (!serviceTime.isAvailable) {
                    serviceTime = null;
                } else {
                    serviceTime.isSelect = true;
                    // For an available slot, the slot is flagged for drawing and recorded in the
                    // adapter; the grid redraws below in either case.
                    timeAdapter.setSelectTime(serviceTime);
                }
                timeAdapter.notifyDataSetChanged();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSubmit();
            }
        });
    }

    /**
     * Shows a toast and stays open when either part of the choice is missing. Otherwise it returns
     * RESULT_OK with the day and slot and closes.
     */
    private void toSubmit() {
        if (serviceDate == null || serviceTime == null) {
            ToastUtil.show(this, "请选择上门服务时间");
        } else {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_KEY_DATE", serviceDate);
            intent.putExtra("EXTRA_KEY_TIME", serviceTime);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Does nothing without a package, which leaves both lists empty. The loading indicator is
     * hidden on both success and failure; errors go through hasError or showError, and an empty
     * day list changes nothing.
     */
    private void requestTime() {
        if (pack != null) {
            showLoading();
            APIManager.buildAPI(this).listOrderTime(pack.id, new Callback<RequestListResult<ServiceDate>>() {
                @Override
                public void success(RequestListResult<ServiceDate> result, Response response) {
                    hideLoading();
                    if (!hasError(result)) {
                        if (result.data != null && result.data.size() > 0) {
                            // The first returned day becomes the selected one, replacing any day
                            // passed in. A time slot passed in is kept only when it is on that day.
                            dates = result.data;
                            // Example: the caller passed day A with a slot. If the first returned
                            // day also has date A, serviceTime stays; otherwise it becomes null.
                            if (serviceDate == null || !dates.get(0).date.equals(serviceDate.date)) {
                                serviceTime = null;
                            }
                            serviceDate = dates.get(0);
                            times = serviceDate.list;
                            serviceDate.isSelect = true;
                            // Both adapters get the new lists before redrawing. The first day's
                            // isSelect flag set above is what makes it highlighted.
                            dayAdapter.setData(dates);
                            timeAdapter.setData(times);
                            dayAdapter.notifyDataSetChanged();
                            timeAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void failure(RetrofitError e) {
                    hideLoading();
                    showError(e);
                }
            });
        }
    }
}
