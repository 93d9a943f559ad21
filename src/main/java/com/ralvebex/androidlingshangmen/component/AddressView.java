/*
 * Shows one delivery address inflated from view_address: recipient, phone, and the place name
 * joined to its detail, plus a select marker and an edit button. The icons' visibility and look
 * depend on a mode number passed to setData. Each constructor inflates and wires the view. setData
 * fills the texts and keeps the address, and tapping the edit icon opens NewAddressActivity
 * carrying that kept address.
 */
package com.ralvebex.androidlingshangmen.component;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.shopCart.NewAddressActivity;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Address;

public class AddressView extends LinearLayout {
    private ImageView ivSelect;
    private ImageView ivEdit;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvName;
    /**
     * Last non-null address given to setData; gotoEdit sends it, so it stays null until setData
     * has run with real data.
     */
    private Address address;

    public AddressView(Context context) {
        super(context);
        initView();
    }

    public AddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AddressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout, and findView must run before registerListener because the listener is set on
     * ivEdit.
     */
    private void initView() {
        View view = ((LayoutInflater) getContext()
                .getSystemService(Service.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_address, this);
        findView(view);
        registerListener();
    }

    private void findView(View view) {
        ivSelect = (ImageView) view.findViewById(R.id.ivSelect);
        ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvPhone = (TextView) view.findViewById(R.id.tvPhone);
        tvName = (TextView) view.findViewById(R.id.tvName);
    }

    /**
     * Mode 0 hides both icons; 1 shows both and marks the address as chosen when its id matches
     * the one SettingsManager keeps; 2 shows only edit and greys all three texts; 3 shows the
     * select icon as a plain address icon; 4 shows only edit. Other modes, or a null address,
     * leave the view as it was.
     */
    public void setData(Address address, int types) {
        if (address != null) {
            this.address = address;
            tvName.setText(address.username);
            tvPhone.setText(address.mobile);
            // The parts are joined with no separator, so name "A" and detail "B" show as "AB".
            tvAddress.setText(address.name + address.detail);
            if (types == 0) {
                ivSelect.setVisibility(GONE);
                ivEdit.setVisibility(GONE);
            } else if (types == 1) {
                ivEdit.setVisibility(VISIBLE);
                ivSelect.setVisibility(VISIBLE);
                String id = SettingsManager.getAddress();
                // The stored id is the receiver of equals, so SettingsManager.getAddress must
                // return a non-null value whenever mode 1 is used.
                if (id.equals(address.id)) {
                    ivSelect.setImageResource(R.drawable.ic_select_sl);
                } else {
                    ivSelect.setImageResource(R.drawable.ic_select_no);
                }
            } else if (types == 2) {
                ivEdit.setVisibility(VISIBLE);
                ivSelect.setVisibility(GONE);
                tvAddress.setTextColor(getResources().getColor(R.color.hint_text));
                tvPhone.setTextColor(getResources().getColor(R.color.hint_text));
                tvName.setTextColor(getResources().getColor(R.color.hint_text));
            } else if (types == 3) {
                ivSelect.setVisibility(VISIBLE);
                ivEdit.setVisibility(GONE);
                ivSelect.setImageResource(R.drawable.ic_address);
            } else if (types == 4) {
                ivSelect.setVisibility(GONE);
                ivEdit.setVisibility(VISIBLE);
            }
        }
    }

    private void registerListener() {
        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == ivEdit) {
                    gotoEdit();
                }
            }
        };

        ivEdit.setOnClickListener(listener);
    }

    private void gotoEdit() {
        Intent intent = new Intent(getContext(), NewAddressActivity.class);
        // The address travels under the key "EXTRA_KEY_ADDRESS", and the receiving screen has to
        // read the same key.
        intent.putExtra("EXTRA_KEY_ADDRESS", address);
        getContext().startActivity(intent);

    }
}
