/*
 * Builds the list rows for the special subject screen: header image, tenant and goods summary rows
 * get their own layouts and holders, while every other view type is passed to SpecialBaseAdapter.
 * Each holder casts the item at its position in the shared list to its model type and fills its
 * views from it. The tenant and goods holders keep the bound model in a field, so a click opens
 * the tenant profile or goods detail for the item most recently bound to that row.
 */
package com.zenbetra.taste.app.recommend.detail.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.recommend.detail.adapter.base.SpecialBaseAdapter;
import com.zenbetra.taste.app.recommend.detail.adapter.base.VIEW_TYPE;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class SpecialSubjectAdapter extends SpecialBaseAdapter {

	public SpecialSubjectAdapter(Context context) {
		super(context);
	}

	@Override
	public TViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = null;
		TViewHolder viewHolder = null;
		switch (VIEW_TYPE.fromOrdinal(viewType)) {
			case HEADER_IMAGE:
				// Inflating with a null parent means the layout params on the item root are not
				// applied.
				view = mInflater.inflate(R.layout.list_item_special_subject_header_image, null);
				viewHolder = new SubjectHeaderImageViewHolder(view);
				break;
			case TENANT:
				view = mInflater.inflate(R.layout.list_item_special_subject_tenant, null);
				viewHolder = new SubjectTenantViewHolder(view);
				break;
			case GOODS_SUMMARY:
				view = mInflater.inflate(R.layout.list_item_special_subject_goods_summary, null);
				viewHolder = new SubjectGoodsSummaryViewHolder(view);
				break;
			default:
				viewHolder = super.onCreateViewHolder(viewGroup, viewType);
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
			HeaderImage data = (HeaderImage) list.get(position);
			// The header uses the same display call as the article screen but with 104 instead of
			// 101.
			ViewDisplayUtils.displayImage(mPictureService, data.imgUrl, image,"article",104);
		}
	}

	protected class SubjectTenantViewHolder extends TViewHolder implements View.OnClickListener{

		HDTenant tenant;

		@AutoInjector.ViewInject(R.id.name)
		private TextView name;

		@AutoInjector.ViewInject(R.id.area_name)
		private TextView areaName;

		@AutoInjector.ViewInject(R.id.dividing_point)
		private TextView dividingPoint;

		@AutoInjector.ViewInject(R.id.tag)
		private TextView tag;

		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;

		public SubjectTenantViewHolder(View itemView) {
			super(itemView);
			// The holder is its own click listener; tenant stays null until bindData first runs.
			setOnClickListener(this);
		}

		@Override
		public void bindData(int position) {
			Tenant data = (Tenant) list.get(position);
			tenant = data.tenant;
			String imgUrl = tenant.getFirstImgUrl();
			// An empty URL skips loading and clears the image, so a recycled row shows no stale image.
			if (!TextUtils.isEmpty(imgUrl)) {
			    // The label comes from a substring test, with tenant checked first: a URL
			    // containing both tenant and article is shown as tenant, and one containing
			    // neither uses the plain three-argument overload.
			    if(imgUrl != null && imgUrl.contains("tenant")){
					ViewDisplayUtils.displayImage(mPictureService, imgUrl, image,"tenant",103);
				}else if(imgUrl != null && imgUrl.contains("article")){
					ViewDisplayUtils.displayImage(mPictureService, imgUrl, image,"article",103);
				}else{
					ViewDisplayUtils.displayImage(mPictureService, imgUrl, image);
				}
			} else {
				image.setImageDrawable(null);
			}
			name.setText(tenant.name);
			ViewDisplayUtils.renderTextOrHide(areaName, tenant.areaName);
			ViewDisplayUtils.renderTextOrHide(tag, tenant.getFirstTagName());

			// The dot separator depends only on name and tag: for example, when the tag was hidden
			// for having no first tag name, the dot is gone whatever areaName shows.
			if (name.getVisibility() == View.VISIBLE
					&& tag.getVisibility() == View.VISIBLE) {
				dividingPoint.setVisibility(View.VISIBLE);
			} else {
				dividingPoint.setVisibility(View.GONE);
			}
		}

		@Override
		public void onClick(View v) {
			TActivityNavigation.startTenantProfileActivity(mContext, tenant);
		}
	}

	protected class SubjectGoodsSummaryViewHolder extends TViewHolder implements View.OnClickListener{

		HDGoods mGoods;

		@AutoInjector.ViewInject(R.id.name)
		private TextView name;

		@AutoInjector.ViewInject(R.id.price)
		private TextView price;

		public SubjectGoodsSummaryViewHolder(View itemView) {
			super(itemView);
			setOnClickListener(this);
		}

		@Override
		public void bindData(int position) {
			// The cast relies on the item at a GOODS_SUMMARY position being a GoodsSummary, and
			// the row name comes from that item rather than from the goods model.
			GoodsSummary data = (GoodsSummary) list.get(position);
			mGoods = data.goods;
			name.setText(data.name);
			// The price text is built from the current price, the consumer count and the consumer
			// unit of the bound goods.
			SpannableString dPrice = ViewDisplayUtils.getPriceString(mGoods.getNowPrice(), mGoods.getConsumerCount(), mGoods.getConsumerUnit());
			price.setText(dPrice);
		}

		@Override
		public void onClick(View v) {
			TActivityNavigation.startGoodsDetailActivity(mContext, mGoods);
		}
	}
}
