/*
 * Renders the coupon list and drives coupon choice. getView uses a view holder to fill amount,
 * condition, type and shop, expiry and count. isSelectable decides from the order total whether a
 * coupon can be picked. getSelectId prefers the temporary choice stored in SettingsManager over
 * the id given at construction. Only selectable rows get a check icon, the red amount and a click
 * listener that reports to CouponActivity.
 */
package com.ralvebex.androidlingshangmen.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvebex.androidlingshangmen.R;
import com.ralvebex.androidlingshangmen.activity.mine.CouponActivity;
import com.ralvebex.androidlingshangmen.manager.SettingsManager;
import com.ralvebex.androidlingshangmen.pojo.Coupon;
import com.ralvebex.androidlingshangmen.util.StringUtil;

import java.util.List;

/**
 * 优惠券列表。订单总额 total 达到优惠券的使用条件（满多少元）时该券可选，点击后交给
 * CouponActivity.selectCoupon；不可选的券灰显。选中的券打勾：刚点选的记在
 * SettingsManager.getTempCoupon()，还没点选时用构造时传入的券 id。
 */
public class CouponAdapter extends BaseAdapter {
    private List<Coupon> list;
    /**
     * Order total; 0 or less means the list is only being browsed, not chosen from.
     */
    private double total;
    /**
     * Id chosen before this screen opened; used only while no temporary choice is stored.
     */
    private String couponId;

    public CouponAdapter(double total, String couponId) {
        this.total = total;
        this.couponId = couponId;
    }

    public void setData(List<Coupon> list) {
        this.list = list;
    }

    /**
     * 只在下单时（total 大于 0）且满足使用条件的券可选
     */
    private boolean isSelectable(Coupon coupon) {
        // Example: total 100 with condition 100 is selectable, total 99.99 is not, and total 0
        // makes every coupon unselectable.
        return total > 0 && total >= coupon.condition;
    }

    /**
     * 当前选中的券 id
     */
    private String getSelectId() {
        String tempId = SettingsManager.getTempCoupon();
        // A fresh tap stored as the temporary coupon overrides the constructor's id; an empty one
        // falls back to it.
        return TextUtils.isEmpty(tempId) ? couponId : tempId;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Coupon getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView tvCouponDiscount;
        TextView tvCouponCondition;
        TextView tvCouponShop;
        TextView tvCouponExpiry;
        TextView tvCouponCount;
        ImageView ivCouponSelect;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_coupon, parent, false);
            holder = new ViewHolder();
            holder.tvCouponDiscount = (TextView) convertView.findViewById(R.id.tvCouponDiscount);
            holder.tvCouponCondition = (TextView) convertView.findViewById(R.id.tvCouponCondition);
            holder.tvCouponShop = (TextView) convertView.findViewById(R.id.tvCouponShop);
            holder.tvCouponExpiry = (TextView) convertView.findViewById(R.id.tvCouponExpiry);
            holder.tvCouponCount = (TextView) convertView.findViewById(R.id.tvCouponCount);
            holder.ivCouponSelect = (ImageView) convertView.findViewById(R.id.ivCouponSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Coupon coupon = getItem(position);
        holder.tvCouponDiscount.setText("¥" + StringUtil.double2String(coupon.discount, 2));
        holder.tvCouponCondition.setText("满" + StringUtil.double2String(coupon.condition, 2) + "元可用");
        // Maps service to 服务券 and store to 商品券; any other or missing type shows 优惠券.
        String type = "service".equals(coupon.type) ? "服务券" : "store".equals(coupon.type) ? "商品券" : "优惠券";
        holder.tvCouponShop.setText(coupon.shop != null && !TextUtils.isEmpty(coupon.shop.name)
                ? type + "  " + coupon.shop.name : type);
        holder.tvCouponExpiry.setText("有效期至" + StringUtil.processTime(coupon.expiry, "yyyy-MM-dd"));
        // A count of 0 or less leaves the text empty.
        holder.tvCouponCount.setText(coupon.count > 0 ? "共" + coupon.count + "张" : "");

        final boolean selectable = isSelectable(coupon);
        // An unselectable coupon is never shown checked, even if its id matches.
        boolean selected = selectable && coupon.id != null && coupon.id.equals(getSelectId());
        holder.ivCouponSelect.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.ivCouponSelect.setImageResource(selected ? R.drawable.ic_select_sl : R.drawable.ic_select_no);
        // Red when selectable or when browsing, since total of 0 or less means nothing is unmet;
        // grey only when ordering and the condition is not reached.
        holder.tvCouponDiscount.setTextColor(parent.getResources()
                .getColor(selectable || total <= 0 ? R.color.red_main : R.color.gray_text));

        // Recycled rows may carry a listener from a selectable coupon, so it is cleared for
        // unselectable ones.
        convertView.setOnClickListener(selectable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                // Only CouponActivity acts on the choice; in any other host the tap does nothing.
                if (context instanceof CouponActivity) {
                    ((CouponActivity) context).selectCoupon(coupon);
                }
            }
        } : null);
        // Without this, a row that once had a listener would stay clickable after recycling.
        convertView.setClickable(selectable);
        return convertView;
    }
}
