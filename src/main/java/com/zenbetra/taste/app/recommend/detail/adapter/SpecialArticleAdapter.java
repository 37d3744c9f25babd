/*
 * Builds the list rows for the special article screen: HEADER_IMAGE and TENANT rows get this
 * adapter's own layouts, and every other view type is passed to SpecialBaseAdapter. The header
 * holder binds a HeaderImage from the shared list, and the tenant holder also receives this
 * adapter.
 */
package com.zenbetra.taste.app.recommend.detail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.recommend.detail.adapter.base.ArticleTenantViewHolder;
import com.zenbetra.taste.app.recommend.detail.adapter.base.SpecialBaseAdapter;
import com.zenbetra.taste.app.recommend.detail.adapter.base.VIEW_TYPE;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class SpecialArticleAdapter extends SpecialBaseAdapter {

	public SpecialArticleAdapter(Context context) {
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
				view = mInflater.inflate(R.layout.list_item_special_article_header_image, null);
				viewHolder = new ArticleHeaderImageViewHolder(view);
				break;
			case TENANT:
				view = mInflater.inflate(R.layout.list_item_special_article_tenant, null);
				viewHolder = new ArticleTenantViewHolder(view, this);
				break;
			default:
				viewHolder = super.onCreateViewHolder(viewGroup, viewType);
				break;
		}
		return viewHolder;
	}

	protected class ArticleHeaderImageViewHolder extends TViewHolder {

		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;

		public ArticleHeaderImageViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// The cast relies on the item at a HEADER_IMAGE position being a HeaderImage; any
			// other item throws ClassCastException.
			HeaderImage data = (HeaderImage) list.get(position);
			ViewDisplayUtils.displayImage(mPictureService, data.imgUrl, image,"article",101);
		}
	}
}
