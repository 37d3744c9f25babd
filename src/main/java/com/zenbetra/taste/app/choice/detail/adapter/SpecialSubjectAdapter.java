/*
 * Builds row holders for subject-style special pages. Header image, tenant and goods summary rows
 * each get a subject-specific layout and holder, and every other view type goes to
 * SpecialBaseAdapter. Tenant rows open the tenant profile when tapped and goods rows open the
 * goods detail, each using the item saved at bind time.
 */
package com.zenbetra.taste.app.choice.detail.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.choice.detail.adapter.base.SpecialBaseAdapter;
import com.zenbetra.taste.app.choice.detail.adapter.base.VIEW_TYPE;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class SpecialSubjectAdapter extends SpecialBaseAdapter {

    public SpecialSubjectAdapter(Context context) {
        super(context);
    }

    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder viewHolder;
        // viewType is read as an ordinal of VIEW_TYPE, so the item type codes must match that
        // enum's order.
        VIEW_TYPE type = VIEW_TYPE.fromOrdinal(viewType);
        switch (type) {
            case HEADER_IMAGE:
                // Each row is inflated with a null parent, so the layout root's own layout_*
                // attributes are not applied.
                View view = mInflater.inflate(R.layout.list_item_special_subject_header_image, null);
                viewHolder = new SubjectHeaderImageViewHolder(view);
                break;
            case TENANT:
                View view2 = mInflater.inflate(R.layout.list_item_special_subject_tenant, null);
                viewHolder = new SubjectTenantViewHolder(view2);
                break;
            case GOODS_SUMMARY:
                View view3 = mInflater.inflate(R.layout.list_item_special_subject_goods_summary, null);
                viewHolder = new SubjectGoodsSummaryViewHolder(view3);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
                break;
        }
        return viewHolder;
    }

    protected class SubjectHeaderImageViewHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;

        public SubjectHeaderImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // The cast relies on the row at this position being a HeaderImage, which its view type
            // guarantees.
            HeaderImage data = (HeaderImage) list.get(position);
            ViewDisplayUtils.displayImage(mPictureService, data.imgUrl, image, "article", 104);
        }
    }

    /**
     * Shows a tenant's first image, name, area and first tag, and opens that tenant's profile when
     * tapped.
     */
    protected class SubjectTenantViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.name)
        private TextView name;
        @AutoInjector.ViewInject(R.id.dividing_point)
        private TextView dividingPoint;
        @AutoInjector.ViewInject(R.id.area_name)
        private TextView areaName;
        @AutoInjector.ViewInject(R.id.tag)
        private TextView tag;

        public SubjectTenantViewHolder(View itemView) {
            super(itemView);
            // The holder registers itself for clicks once, and every later click is sent to its
            // onClick.
            this.setOnClickListener(this);
        }

        /**
         * Replaced on each bind, so a recycled holder opens whichever tenant it currently shows.
         */
        HDTenant tenant;

        @Override
        public void bindData(int position) {
            // The cast relies on the row at this position being a Tenant item.
            Tenant data = (Tenant) list.get(position);
            tenant = data.tenant;
            // The image category depends on the URL: "tenant" is checked first, then "article",
            // else the default. An empty URL skips the load and clears the image.
            String imgUrl = tenant.getFirstImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (imgUrl != null && imgUrl.contains("tenant")) {
                    ViewDisplayUtils.displayImage(mPictureService, imgUrl, image, "tenant", 103);
                } else if (imgUrl != null && imgUrl.contains("article")) {
                    ViewDisplayUtils.displayImage(mPictureService, imgUrl, image, "article", 103);
                } else {
                    ViewDisplayUtils.displayImage(mPictureService, imgUrl, image);
                }
            } else {
                // Clearing the drawable keeps a recycled row from showing the previous tenant's
                // image.
                image.setImageDrawable(null);
            }
            name.setText(tenant.name);
            ViewDisplayUtils.renderTextOrHide(areaName, tenant.areaName);
            ViewDisplayUtils.renderTextOrHide(tag, tenant.getFirstTagName());
            // The dot separating name and tag shows only when both are visible, so it follows the
            // visibility renderTextOrHide leaves on the tag.
            if (name.getVisibility() == View.VISIBLE && tag.getVisibility() == View.VISIBLE) {
                dividingPoint.setVisibility(View.VISIBLE);
            } else {
                dividingPoint.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startTenantProfileActivity(mContext, this.tenant);
        }
    }

    /**
     * Shows a goods item's name and formatted price, and opens that item's goods detail when
     * tapped.
     */
    protected class SubjectGoodsSummaryViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.name)
        private TextView name;
        @AutoInjector.ViewInject(R.id.price)
        private TextView price;

        public SubjectGoodsSummaryViewHolder(View itemView) {
            super(itemView);
            this.setOnClickListener(this);
        }

        /**
         * Replaced on each bind, so a click opens the goods item this holder currently shows.
         */
        HDGoods mGoods;
        @Override
        public void bindData(int position) {
            GoodsSummary data = (GoodsSummary)list.get(position);
            mGoods = data.goods;
            // The label comes from the summary item's own name, not from the goods object.
            name.setText(data.name);
            // The price text is built from the current price together with the consumer count and
            // unit.
            SpannableString dPrice = ViewDisplayUtils.getPriceString(mGoods.getNowPrice(),
                    mGoods.getConsumerCount(), mGoods.getConsumerUnit());
            price.setText(dPrice);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startGoodsDetailActivity(mContext, mGoods);
        }
    }
}
