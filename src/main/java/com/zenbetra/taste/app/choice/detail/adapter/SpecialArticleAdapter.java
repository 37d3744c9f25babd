/*
 * Builds row holders for article-style special pages. Header image rows and tenant rows get
 * article-specific layouts, and every other view type goes to SpecialBaseAdapter.
 */
package com.zenbetra.taste.app.choice.detail.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.choice.detail.adapter.base.ArticleTenantViewHolder;
import com.zenbetra.taste.app.choice.detail.adapter.base.SpecialBaseAdapter;
import com.zenbetra.taste.app.choice.detail.adapter.base.VIEW_TYPE;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class SpecialArticleAdapter extends SpecialBaseAdapter {

    public SpecialArticleAdapter(Context context) {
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
                // Inflating with a null parent means the layout root's own layout_* attributes are
                // not applied to the row.
                View view = mInflater.inflate(R.layout.list_item_special_article_header_image, null);
                viewHolder = new ArticleHeaderImageViewHolder(view);
                break;
            
            case TENANT:
                View view2 = mInflater.inflate(R.layout.list_item_special_article_tenant, null);
                // The tenant holder is the shared one from the base package and is given this
                // adapter.
                viewHolder = new ArticleTenantViewHolder(view2, this);
                break;
            default:
                viewHolder = super.onCreateViewHolder(parent, viewType);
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
            // The cast relies on the row at this position being a HeaderImage, which its view type
            // guarantees.
            HeaderImage data = (HeaderImage) list.get(position);
            ViewDisplayUtils.displayImage(mPictureService, data.imgUrl, image, "article", 101);
        }
    }
}
