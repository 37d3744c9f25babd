/*
 * Binds one tenant entry of a SpecialBaseAdapter list into a card with name, area, first tag,
 * average price, address, and location and phone buttons. bindData takes the Tenant item at the
 * given position from the adapter's list and keeps its HDTenant, which onClick later uses to dial,
 * open a map, or open the tenant profile. When the item's tenantProfile flag is set, the name
 * loses its compound drawables and the whole-card click listener is not installed.
 */
package com.zenbetra.taste.app.recommend.detail.adapter.base;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class ArticleTenantViewHolder extends TViewHolder implements View.OnClickListener {

    @AutoInjector.ViewInject(R.id.name)
    private TextView name;
    @AutoInjector.ViewInject(R.id.area_name)
    private TextView areaName;
    @AutoInjector.ViewInject(R.id.avg_price)
    private TextView avgPrice;
    @AutoInjector.ViewInject(R.id.tag)
    private TextView tag;
    @AutoInjector.ViewInject(R.id.address)
    private TextView address;
    @AutoInjector.ViewInject(R.id.location)
    private View location;
    @AutoInjector.ViewInject(R.id.phone)
    private View phone;

    HDTenant tenant;
    private boolean tenantProfile = false;

    SpecialBaseAdapter mBaseAdapter;

    public ArticleTenantViewHolder(View itemView, SpecialBaseAdapter baseAdapter) {
        super(itemView);
        mBaseAdapter = baseAdapter;
    }

    @Override
    public void bindData(int position) {
        // The cast assumes the adapter placed a SpecialBaseAdapter.Tenant at this position; any
        // other item type here throws ClassCastException.
        SpecialBaseAdapter.Tenant data = (SpecialBaseAdapter.Tenant) mBaseAdapter.list.get(position);
        tenant = data.tenant;
        tenantProfile = data.tenantProfile;

        if (tenantProfile) {
            name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) name.getLayoutParams();
        // paddingTop is in dp and is scaled by screen density into pixels, e.g. 12 at density 3.0
        // gives a 36 px top margin, with any fraction truncated by the int cast.
        lp.topMargin = (int) (data.paddingTop * getContentView().getResources().getDisplayMetrics().density);

        name.setText(tenant.name);

        ViewDisplayUtils.renderTextOrHide(areaName, tenant.areaName);
        ViewDisplayUtils.renderTextOrHide(tag, tenant.getFirstTagName());
        // The separator between name and tag shows only while both are visible, reading the
        // visibility renderTextOrHide has just set.
        if (name.getVisibility() == View.VISIBLE &&
                tag.getVisibility() == View.VISIBLE) {
            dividingPoint.setVisibility(View.VISIBLE);
        } else {
            dividingPoint.setVisibility(View.GONE);
        }

        String price = ViewDisplayUtils.removePointZero(String.valueOf(tenant.avgPrice));
        avgPrice.setText(price + "元/人");
        // This method never hides avgPrice, so here the second separator follows the tag's
        // visibility.
        if (tag.getVisibility() == View.VISIBLE &&
                avgPrice.getVisibility() == View.VISIBLE) {
            dividingPoint2.setVisibility(View.VISIBLE);
        } else {
            dividingPoint2.setVisibility(View.GONE);
        }

        ViewDisplayUtils.renderTextOrHide(address, tenant.addr);
        // A coordinate of exactly 0 on either axis counts as no location and hides the map button.
        if (tenant.lat == 0 || tenant.lng == 0) {
            location.setVisibility(View.GONE);
        } else {
            location.setVisibility(View.VISIBLE);
        }

        // TextUtils.isEmpty treats null and an empty string alike.
        if (TextUtils.isEmpty(tenant.mobile)) {
            phone.setVisibility(View.GONE);
        } else {
            phone.setVisibility(View.VISIBLE);
        }

        if (!tenantProfile) {
            setOnClickListener(this);
        }
        // The buttons share this holder as listener with the card; onClick tells them apart by
        // view id.
        location.setOnClickListener(this);
        phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.phone:
                CommonMethod.dial(mBaseAdapter.mContext, tenant.mobile);
                break;
            case R.id.location:
                String title = tenant.name;
                String subTitle = tenant.addr;
                TActivityNavigation.startMapActivity(mBaseAdapter.mContext, title, subTitle, tenant.lat, tenant.lng);
                break;
            // Any id other than phone or location, such as the card itself, opens the tenant
            // profile.
            default:
                TActivityNavigation.startTenantProfileActivity(mBaseAdapter.mContext, tenant);
                break;

        }
    }

    @AutoInjector.ViewInject(R.id.dividing_point)
    private TextView dividingPoint;
    @AutoInjector.ViewInject(R.id.dividing_point2)
    private TextView dividingPoint2;
}
