/*
 * Keeps every coupon shown on the coupons screen in one HDCouponPage, along with a set of the ids
 * seen so far. Server pages come in through reset for the first page and append for later pages;
 * both drop coupons whose id is already in the set. Coupons redeemed by code are inserted at the
 * top through addNewCoupons and flagged as new. hasMore and nextPage forward to the page counters
 * copied from the last response. The nested holder draws one coupon, picking colours and a stamp
 * from its status string. When the adapter was given available coupons, unused rows can be tapped
 * to return that coupon to the calling activity as its result.
 */
package com.zenbetra.taste.app.user.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDCoupon;
import com.zenbetra.taste.components.rpc.http.model.HDCouponPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyCouponsAdapter extends TRecyclerAdapter<HDCouponPage> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * In picker mode the constructor seeds this with the available coupons as page 1 of 1.
     */
    private HDCouponPage couponPage = HDCouponPage.empty(); // 该页面所有出现过的的数据
    /**
     * Rows whose coupon id equals this value get the selected background in bindData.
     */
    private String selectedId; // 用户已选的item
    private ArrayList<HDCoupon> availableCoupons;
    /**
     * append checks this set to skip duplicates, and reset clears it together with the list.
     */
    private Set<String> couponIds = new HashSet<>();// 出现过的礼券id记录

    public MyCouponsAdapter(Context context, ArrayList<HDCoupon> availableCoupons, String selectedId) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.availableCoupons = availableCoupons;
        if (availableCoupons != null) {
            couponPage.getList().addAll(availableCoupons);
            couponPage.setPage(1);
            couponPage.setPageTotal(1);
        }
        this.selectedId = selectedId;
    }

    private void addCouponIDs(List<HDCoupon> list) {
        if (list != null && !list.isEmpty()) {
            for (HDCoupon item : list) {
                couponIds.add(item.getId());
            }
        }
    }

    private void clearCouponIDs() {
        couponIds.clear();
    }

    /**
     * Each coupon is marked new so its row shows the new tag. Unlike append, no duplicate check is
     * made here.
     */
    public void addNewCoupons(List<HDCoupon> list) {
        if (list != null && !list.isEmpty()) {
            for (HDCoupon item : list) {
                item.isNew = true;
            }
            couponPage.getList().addAll(0, list);
            addCouponIDs(list);
            // With, say, 2 redeemed coupons, rows 0 and 1 are inserted and every existing row
            // shifts down by 2.
            notifyItemRangeInserted(0, list.size());
        }
    }

    @Override
    public void reset(HDCouponPage t) {
        // The list and the id set are cleared first so append's duplicate check starts fresh.
        // Otherwise a reload would drop every coupon as already seen.
        couponPage.getList().clear();
        clearCouponIDs();
        append(t);
    }

    @Override
    public void append(HDCouponPage t) {
        // Page counters are taken from the response even when every item turns out to be a
        // duplicate, so paging still moves forward.
        couponPage.setPage(t.getPage());
        couponPage.setPageTotal(t.getPageTotal());
        // 去重
        List<HDCoupon> tempList = new ArrayList<>();
        if (t.getList() != null && !t.getList().isEmpty()) {
            for (HDCoupon item : t.getList()) {
                if (!couponIds.contains(item.getId())) {
                    tempList.add(item);
                } else { // 重复的数据
                    Log.e("MyCouponsAdapter", "重复数据id：" + item.getId());
                }
            }
        }
        appendAll(couponPage.getList(), tempList);
        // Ids of all incoming items are recorded, including the ones skipped as duplicates.
        addCouponIDs(t.getList());
        notifyDataSetChanged();
    }

    @Override
    public MyCouponsHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.list_item_coupons, parent, false);
        return new MyCouponsHolder(itemView);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        // The holder looks up its coupon by position in couponPage.
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return couponPage.getList().size();
    }

    @Override
    public boolean hasMore() {
        return couponPage.hasMore();
    }

    @Override
    public int nextPage() {
        return couponPage.nextPage();
    }

    /**
     * True only when the adapter was built with a non-empty available list, which is the
     * activity's picker mode.
     */
    private boolean selectable() {
        return availableCoupons != null && !availableCoupons.isEmpty();
    }

    public class MyCouponsHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.coupon_bg)
        LinearLayout couponBg;

        @AutoInjector.ViewInject(R.id.name)
        TextView name;

        @AutoInjector.ViewInject(R.id.money)
        TextView money; // ￥ 10

        @AutoInjector.ViewInject(R.id.condition)
        TextView condition; // 满100时可使用

        @AutoInjector.ViewInject(R.id.status)
        ImageView status;

        @AutoInjector.ViewInject(R.id.validity_period)
        TextView validityPeriod; // 有效期..--..

        @AutoInjector.ViewInject(R.id.coupon_icon_line)
        ImageView couponIconLine;

        @AutoInjector.ViewInject(R.id.new_tag)
        ImageView newTag;

        /**
         * Holds the coupon most recently bound, so onClick returns whichever coupon this row
         * currently shows.
         */
        HDCoupon coupon;

        public MyCouponsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            coupon = couponPage.getList().get(position);
            name.setTextColor(mContext.getResources().getColor(R.color.app_font_color1));

            if (TextUtils.equals(selectedId, coupon.getId())) {
                couponBg.setBackgroundResource(R.drawable.selector_coupon_bg_selected);
            } else {
                couponBg.setBackgroundResource(R.drawable.selector_coupon_bg);
            }

            name.setTextColor(mContext.getResources().getColor(R.color.app_font_color_orange));
            name.setText(coupon.getName());
            condition.setText("满" + ViewDisplayUtils.removePointZero(coupon.getCanUsePrice()) + "时可使用");

            SpannableString ss = new SpannableString("￥" + ViewDisplayUtils.removePointZero(coupon.getCouponPrice()));
            // The span covers index 0 to 1, which is only the currency sign. For "￥10" the sign is
            // drawn at half size and 10 at full size.
            ss.setSpan(new RelativeSizeSpan(0.5f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            money.setText(ss);

            // notUse gets normal colours and no stamp; used and bind share the used stamp; expire
            // gets the timeout stamp; any other status is grey with no stamp. Every branch sets
            // the line, colours and stamp, and resource 0 clears the stamp, so a recycled row
            // never keeps the look of an earlier coupon.
            if (TextUtils.equals("notUse", coupon.getStatus())) {// 未使用
                couponIconLine.setImageResource(R.drawable.coupon_icon_line);
                name.setTextColor(mContext.getResources().getColor(R.color.app_font_color1));
                money.setTextColor(mContext.getResources().getColor(R.color.app_font_color_orange));
                status.setImageResource(0);
            } else if (TextUtils.equals("used", coupon.getStatus())) {// 已使用
                couponIconLine.setImageResource(R.drawable.coupon_icon_line_);
                name.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                status.setImageResource(R.drawable.coupon_icon_used);
                money.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
            } else if (TextUtils.equals("expire", coupon.getStatus())) {// 已过期
                couponIconLine.setImageResource(R.drawable.coupon_icon_line_);
                name.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                money.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                status.setImageResource(R.drawable.coupon_icon_timeout);
            } else if (TextUtils.equals("bind", coupon.getStatus())) {// 已绑定
                couponIconLine.setImageResource(R.drawable.coupon_icon_line_);
                name.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                money.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                status.setImageResource(R.drawable.coupon_icon_used);
            } else {// 不可用
                couponIconLine.setImageResource(R.drawable.coupon_icon_line_);
                name.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                money.setTextColor(mContext.getResources().getColor(R.color.app_font_color3));
                status.setImageResource(0);
            }

            String str = "有效期 " + DateUtils.toDotDateString(coupon.getStartTime()) + "--" + DateUtils.toDotDateString(coupon.getEndTime());
            validityPeriod.setText(str);

            // A row is tappable only in picker mode and only for an unused coupon. The else branch
            // removes the listener because a recycled holder may have been tappable for an earlier
            // coupon.
            if (selectable() && TextUtils.equals("notUse", coupon.getStatus())) {
                // 有可选的礼券 且 该礼券可选
                setOnClickListener(this);
            } else {
                getContentView().setEnabled(false);
                getContentView().setClickable(false);
                getContentView().setOnClickListener(null);
            }

            // Both branches set visibility so a recycled row does not keep an earlier coupon's new
            // tag.
            if (coupon.isNew) {
                newTag.setVisibility(View.VISIBLE);
            } else {
                newTag.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Only an Activity context can take a result. The coupon goes back as the
            // "selectedCoupon" extra with RESULT_OK, and the screen closes.
            if (mContext instanceof Activity) {
                Intent intent = new Intent();
                intent.putExtra("selectedCoupon", coupon);
                Activity activity = (Activity) mContext;
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }

}
