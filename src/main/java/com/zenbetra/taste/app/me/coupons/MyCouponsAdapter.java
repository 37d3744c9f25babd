/*
 * Backs the coupon list of MyCouponsActivity with one HDCouponPage that gathers rows and tracks
 * the current page and page total. reset and append copy the paging numbers from each server page,
 * add its rows and redraw, while hasMore and nextPage read the same object for the activity's
 * paging. Each row holder formats the price, the minimum spend and a status label. In picker mode,
 * when a non-empty list was passed to the constructor, coupons with status "notUse" become
 * tappable, so the choice is returned to the calling activity.
 */
package com.zenbetra.taste.app.me.coupons;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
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
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;

public class MyCouponsAdapter extends TRecyclerAdapter<HDCouponPage> {

    private Context mContext;

    private LayoutInflater mInflater;
    
    /**
     * Single store for every row shown: bindData indexes into its list and getTItemCount returns
     * its size.
     */
    private HDCouponPage couponPage = HDCouponPage.empty();
    
    /**
     * Kept only so selectable() can tell picker mode from normal mode.
     */
    private ArrayList<HDCoupon> availableCoupons;

    public MyCouponsAdapter(Context context, ArrayList<HDCoupon> availableCoupons) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.availableCoupons = availableCoupons;
        // A passed list is shown as one complete page, page 1 of 1, so paging treats it as the
        // only page.
        if(availableCoupons != null){
            couponPage.getList().addAll(availableCoupons);
            couponPage.setPage(1);
            couponPage.setPageTotal(1);
        }
    }

    @Override
    public void reset(HDCouponPage page) {
        // Dropping old rows before append turns a first-page load into a full replacement.
        couponPage.getList().clear();
        append(page);
    }

    @Override
    public void append(HDCouponPage page) {
        // page must not be null, since its fields are read without a check; the activity calls
        // this only after checking the response data.
        couponPage.setPage(page.getPage());
        couponPage.setPageTotal(page.getPageTotal());
        appendAll(couponPage.getList(), page.getList());
        notifyDataSetChanged();
    }

    @Override
    public MyCouponsHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_coupons, parent, false);
        return new MyCouponsHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    public class MyCouponsHolder extends TViewHolder implements View.OnClickListener {
        @AutoInjector.ViewInject(R.id.coupon_bg)
        LinearLayout couponBG;
        @AutoInjector.ViewInject(R.id.tag_new)
        ImageView tagNew;
        @AutoInjector.ViewInject(R.id.money)
        TextView money;
        @AutoInjector.ViewInject(R.id.name)
        TextView name;
        @AutoInjector.ViewInject(R.id.condition)
        TextView condition;
        @AutoInjector.ViewInject(R.id.state)
        TextView state;

        HDCoupon coupon;

        public MyCouponsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            tagNew.setVisibility(View.GONE);
            coupon = couponPage.getList().get(position);
            name.setText(coupon.getName());
            // Prices pass through removePointZero before being placed between "满" and "时可使用".
            condition.setText("满" + ViewDisplayUtils.removePointZero(coupon.getCanUsePrice()) + "时可使用");
            SpannableString ss = new SpannableString("￥" + ViewDisplayUtils.removePointZero(coupon.getCouponPrice()));
            // The span covers index 0 to 1, the "￥" sign only, drawing it at 70% of the text size.
            ss.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            money.setText(ss);
            String textState = "";
            // Every status except "notUse" keeps the coupon_not_available colour.
            int stateBGResource = R.color.coupon_not_available;
            // "notUse" shows the start and end dates in dot form joined by "--"; any status other
            // than the four listed shows 未知.
            if(TextUtils.equals("notUse", coupon.getStatus())){
                textState = "有效期 "+ DateUtils.toDotDateString(coupon.getStartTime()) + "--" + DateUtils.toDotDateString(coupon.getEndTime());
                stateBGResource = R.color.coupon_available;
            } else if(TextUtils.equals("used", coupon.getStatus())){
                textState = "已消费";
            } else if(TextUtils.equals("expire", coupon.getStatus())){
                textState = "已过期";
            } else if(TextUtils.equals("bind", coupon.getStatus())){
                textState = "已使用";
            } else{
                textState = "未知";
            }

            state.setText(textState);
            state.setBackgroundResource(stateBGResource);
            
            // 判断点击是否有效
            if(selectable() && TextUtils.equals("notUse", coupon.getStatus())) {
                setOnClickListener(this);
            } else {
                // Holders are reused for other rows, so a view that was clickable for an earlier
                // coupon must be disabled and lose its listener here.
                this.getContentView().setEnabled(false);
                this.getContentView().setClickable(false);
                this.getContentView().setOnClickListener(null);
            }
        }

        @Override
        public void onClick(View v) {
           // The coupon goes back as the "selectedCoupon" extra with RESULT_OK and the screen
           // closes; with a context that is not an Activity the tap does nothing.
           if(mContext instanceof Activity){
               Intent intent = new Intent();
               intent.putExtra("selectedCoupon", coupon);
               Activity activity = (Activity) mContext;
               activity.setResult(Activity.RESULT_OK, intent);
               activity.finish();
           }
        }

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
     * Same test as MyCouponsActivity.haveAvailableCoupons, so both agree on picker mode.
     */
    private boolean selectable(){
        return availableCoupons != null && !availableCoupons.isEmpty();
    }
}
