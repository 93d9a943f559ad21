/*
 * Lists the cart items whose IDs are passed to setData, and offers back and submit buttons whose
 * taps go to a registered onDialogListener. setData fetches the items through ShopCartDao and
 * refreshes UnableAdapter, which renders each item as a GoodView. On submit, every ID in the
 * remove list is taken out of the selected-products list kept by SettingsManager. The trimmed list
 * is saved back before submit() is called. Both buttons do nothing while no listener is set.
 */
package com.ralvebex.androidlingshangmen.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.dao.ShopCartDao;
import com.ralvebex.androidlingshangmen.dao.ShopCartItem;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 失效商品对话框内容
 */
public class UnableDialogView extends LinearLayout {

    private TextView tvBack, tvSubmit;

    private ListView lvGood;

    /**
     * Null until setData runs; the adapter then reports zero rows.
     */
    private ArrayList<ShopCartItem> goods;

    private UnableAdapter adapter;

    /**
     * IDs shown in the dialog and stripped on submit; it starts empty, so a submit before setData
     * removes nothing.
     */
    private ArrayList<String> remove = new ArrayList<>();

    public UnableDialogView(Context context) {
        super(context);
        initView();
    }

    public UnableDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UnableDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.view_unable_dialog, this);

        findView(view);
        setUp();
        registerListener();
    }

    private void findView(View view) {
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvSubmit = (TextView) view.findViewById(R.id.tvSubmit);

        lvGood = (ListView) view.findViewById(R.id.lvGoods);
    }

    private void setUp() {
        adapter = new UnableAdapter();
        lvGood.setAdapter(adapter);
    }

    public void setData(List<String> remove) {
        // The caller's list is stored as is, not copied, and because of this cast it must really
        // be an ArrayList.
        this.remove = (ArrayList<String>) remove;
        // The goods come from the same IDs that submit will strip; notifyDataSetChanged makes the
        // ListView redraw its rows from the new goods.
        goods = ShopCartDao.getInstance(getContext()).getUnableItem(remove);
        adapter.notifyDataSetChanged();
    }

    private void registerListener() {
        View.OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == tvBack) {
                    if (onListener != null) {
                        onListener.back();
                    }
                }else if(v == tvSubmit){
                    if(onListener != null){
                        //删除已经失效商品ID
                        ArrayList<String> selectProduct = SettingsManager.getSelectProduct();
                        // An explicit Iterator is used because removing from an ArrayList inside a
                        // for-each loop would throw ConcurrentModificationException. Example:
                        // selected [a, b, c] with remove [b] saves [a, c].
                        for(Iterator<String> i = selectProduct.iterator(); i.hasNext();){
                            String select = i.next();
                            for (String aRemove : remove) {
                                if (aRemove.equals(select)) {
                                    i.remove();
                                }
                            }
                        }
                        // The trimmed list is saved before submit() so the listener already sees
                        // the updated selection.
                        SettingsManager.setSelectProduct(selectProduct);
                        onListener.submit();
                    }
                }
            }
        };
        tvBack.setOnClickListener(onClickListener);
        tvSubmit.setOnClickListener(onClickListener);
    }

    public interface onDialogListener {
        void back();
        void submit();
    }

    private onDialogListener onListener;

    public void setOnDialogClick(onDialogListener onListener) {
        this.onListener = onListener;
    }

    /**
     * Reads goods from the enclosing view, so the rows always reflect the latest setData call.
     */
    class UnableAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return goods == null ? 0 : goods.size();
        }

        @Override
        public ShopCartItem getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            GoodView goodView = null;
            // Reuses the recycled row when the ListView supplies one; the cast holds because this
            // adapter only ever returns GoodView rows.
            if (convertView == null) {
                goodView = new GoodView(parent.getContext());
            } else {
                goodView = (GoodView) convertView;
            }

            ShopCartItem data = getItem(position);
            goodView.setData(data, 4);

            return goodView;
        }
    }
}
