/*
 * Binds one tenant row of a special-topic list. bindData reads the Tenant entry at the given
 * position from the adapter's shared list and fills in the name, area, first tag, average price
 * and address. It shows the location and phone icons only when the tenant has coordinates or a
 * phone number. onClick uses the tenant stored by the last bindData call, so a bind must come
 * before any click. Entries flagged as a tenant profile lose the name's drawables and get no
 * whole-row click listener.
 */
package com.zenbetra.taste.app.choice.detail.adapter.base;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class ArticleTenantViewHolder extends TViewHolder implements View.OnClickListener {

    @AutoInjector.ViewInject(R.id.name)
    private TextView name;
    @AutoInjector.ViewInject(R.id.tag)
    private TextView tag;
    @AutoInjector.ViewInject(R.id.dividing_point)
    private TextView dividingPoint;
    @AutoInjector.ViewInject(R.id.address)
    private TextView address;
    @AutoInjector.ViewInject(R.id.avg_price)
    private TextView avgPrice;
    @AutoInjector.ViewInject(R.id.area_name)
    private TextView areaName;
    @AutoInjector.ViewInject(R.id.dividing_point2)
    private TextView dividingPoint2;
    @AutoInjector.ViewInject(R.id.location)
    private View location;
    @AutoInjector.ViewInject(R.id.phone)
    private View phone;

    /**
     * Tenant from the most recent bindData call; onClick reads it, so it is null until the first
     * bind.
     */
    HDTenant tenant;
    /**
     * Copied from the list entry on each bind; true clears the name's drawables and skips
     * registering the row click.
     */
    private boolean tenantProfile = false;
    SpecialBaseAdapter mBaseAdapter;

    public ArticleTenantViewHolder(View itemView, SpecialBaseAdapter baseAdapter) {
        super(itemView);
        mBaseAdapter = baseAdapter;
    }

    @Override
    public void bindData(int position) {
        // The cast requires the entry at this position to be a SpecialBaseAdapter.Tenant; any
        // other item type throws ClassCastException.
        SpecialBaseAdapter.Tenant data = (SpecialBaseAdapter.Tenant) mBaseAdapter.list.get(position);
        tenant = data.tenant;
        tenantProfile = data.tenantProfile;

        if (tenantProfile) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) name.getLayoutParams();
        // paddingTop is in dp and is scaled to pixels here; for example 10 at density 3.0 gives a
        // 30 px top margin, and the int cast drops any fraction.
        layoutParams.topMargin = (int) (data.paddingTop * getContentView().getResources().getDisplayMetrics().density);

        name.setText(tenant.name);
        ViewDisplayUtils.renderTextOrHide(areaName, tenant.areaName);

        ViewDisplayUtils.renderTextOrHide(tag, tenant.getFirstTagName());

        // The first dot separates the name from the tag, so it appears only when both are visible;
        // a tenant with no first tag hides it.
        if (name.getVisibility() == View.VISIBLE && tag.getVisibility() == View.VISIBLE) {
            dividingPoint.setVisibility(View.VISIBLE);
        } else {
            dividingPoint.setVisibility(View.GONE);
        }

        String price = ViewDisplayUtils.removePointZero(String.valueOf(tenant.avgPrice));
        avgPrice.setText(price + "元/人");

        // The second dot sits between the tag and the price, so it follows the tag's visibility,
        // which renderTextOrHide set above.
        if (tag.getVisibility() == View.VISIBLE && avgPrice.getVisibility() == View.VISIBLE) {
            dividingPoint2.setVisibility(View.VISIBLE);
        } else {
            dividingPoint2.setVisibility(View.GONE);
        }

        ViewDisplayUtils.renderTextOrHide(address, tenant.addr);

        //设置位置图片visiable
        if (!(tenant.lat == 0 || tenant.lng == 0)) {
            location.setVisibility(View.VISIBLE);
        } else {
            location.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(tenant.mobile)) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.VISIBLE);
        }

        // Profile rows get no row click, so only the location and phone icons respond on them.
        if (!tenantProfile) {
            setOnClickListener(this);
        }
        location.setOnClickListener(this);
        phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.location:
                String title = tenant.name;
                String subTitle = tenant.addr;
                TActivityNavigation.startMapActivity(mBaseAdapter.mContext, title, subTitle, tenant.lat, tenant.lng);
                break;
            case R.id.phone:
                CommonMethod.dial(mBaseAdapter.mContext, tenant.mobile);
                break;
            // Any other id, which here is the row view registered in bindData, opens the tenant's
            // profile.
            default:
                TActivityNavigation.startTenantProfileActivity(mBaseAdapter.mContext, tenant);
                break;
        }
    }
}
