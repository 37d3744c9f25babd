/*
 * Turns one tenant profile into a flat list of rows. The rows are the tenant intro with a divider,
 * then a goods section with a counted title and one card per goods, then an article section that
 * shows only the first article followed by a More or End row. profileContentSize records the list
 * length after that build, and loadAllArticle uses it to find the More row as the last item.
 * Clicking the More row replaces it with the remaining articles, a divider and an End row.
 * loadTenantProfile must run before loadAllArticle, since loadAllArticle reads mTenantProfile.
 */
package com.zenbetra.taste.app.tenant.profile;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.recommend.detail.adapter.base.ArticleTenantViewHolder;
import com.zenbetra.taste.app.recommend.detail.adapter.base.SpecialBaseAdapter;
import com.zenbetra.taste.app.recommend.detail.adapter.base.VIEW_TYPE;
import com.zenbetra.taste.components.rpc.http.model.HDArea;
import com.zenbetra.taste.components.rpc.http.model.HDArticleContent;
import com.zenbetra.taste.components.rpc.http.model.HDArticleSubContent;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDTenantProfile;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;

import java.util.List;

public class TenantProfileAdapter extends SpecialBaseAdapter {
	
	HDTenantProfile mTenantProfile;
	/**
	 * Row count produced by the last loadTenantProfile. It is zero before any load and is not
	 * changed by loadAllArticle.
	 */
	private int profileContentSize = 0;

	public TenantProfileAdapter(Context context) {
		super(context);
	}
	
	public void loadTenantProfile(HDTenantProfile tenantProfile) {
		if (tenantProfile != null) {
			this.mTenantProfile = tenantProfile;
			// A reload first empties the list and reports the removal, so the RecyclerView's
			// positions stay consistent before the new rows are reported as inserted from zero.
			if (this.list.size() > 0) {
				this.profileContentSize = 0;
				final int preSize = this.list.size();
				this.list.clear();
				notifyItemRangeRemoved(0, preSize);
			}

			// 餐厅简介
			final HDTenant tenant = tenantProfile.getTenant();
			if (tenant != null) {
				Tenant tenantItem = new Tenant();
				tenantItem.paddingTop = 20;
				tenantItem.tenant = tenant;
				tenantItem.tenantProfile = true;
				this.list.add(tenantItem);
				
				Dividing dividing = new Dividing();
				dividing.paddingLeft = 0;
				dividing.paddingRight = 0;
				dividing.paddingBottom = 10;
				dividing.height = 10;
				dividing.color = mContext.getResources().getColor(R.color.app_dividing_line_10dp);
				this.list.add(dividing);
			}
			
			// 在售套餐
			final List<HDGoods> goodsList = tenantProfile.getGoodsList();
			if (goodsList != null && goodsList.size() > 0) {
				// The title embeds the goods count; for example, three goods give a bracketed 3.
				final String title = "在售套餐[" + goodsList.size() + "个]";
				ParagraphTitle paragraphTitle = new ParagraphTitle();
				paragraphTitle.paragraphTitle = title;
				this.list.add(paragraphTitle);
				
				for (HDGoods goods : goodsList) {
					// Each goods row is paired with the area looked up in the profile's areas by
					// the goods' area ID.
					final HDArea area = tenantProfile.getAreas().get(goods.getAreaID());
					addGoodsCard(goods, area);
				}
			}
			
			// 分割线
			if (goodsList != null && !goodsList.isEmpty()) {
				Dividing dividing = new Dividing();
				dividing.paddingLeft = 0;
				dividing.paddingRight = 0;
				dividing.paddingBottom = 10;
				dividing.height = 10;
				dividing.color = mContext.getResources().getColor(R.color.app_dividing_line_10dp);
				this.list.add(dividing);
			}

			// 初味探店
			final List<HDArticleContent> articleContents = tenantProfile.getContentList();
			if (articleContents != null && articleContents.size() > 0) {
				ParagraphTitle title = new ParagraphTitle();
				title.paragraphTitle = "初味探店";
				this.list.add(title);
				
				// 初味探店顶部分割线
				Dividing dividing = new Dividing();
				this.list.add(dividing);
				
				// 显示第一篇文章
				loadParagraph(articleContents.get(0));

				// more
				if (articleContents.size() > 1) {
					More more = new More();
					this.list.add(more);
				} else { // end
					End end = new End();
					this.list.add(end);
				}
			}
			
			this.profileContentSize = this.list.size();
			notifyItemRangeInserted(0, this.profileContentSize);
		}
	}
	
	public void loadAllArticle() {
		// Index of the More row, the last row of the initial build. For example, a build of 9 rows
		// puts More at 8. That row is removed, articles from index 1 onward plus a divider and End
		// are appended, and insertion is reported from 8 for the list size minus 8 rows.
		final int startNumber = this.profileContentSize - 1;
		this.list.remove(startNumber);
		notifyItemRemoved(startNumber);
		
		final List<HDArticleContent> articleContents = mTenantProfile.getContentList();
		for (int i = 1; i < articleContents.size(); i++) {
			loadParagraph(articleContents.get(i));
		}
		
		// setEnd
		Dividing dividing = new Dividing();
		this.list.add(dividing);
		
		End end = new End();
		this.list.add(end);
		
		int count = this.list.size() - startNumber;
		notifyItemRangeInserted(startNumber, count);
	}
	
	private void loadParagraph(HDArticleContent articleContent) {
		final String pTitle = articleContent.getTitle();
		// Articles with no title get no title row.
		if (!TextUtils.isEmpty(pTitle)) {
			ParagraphTitle title = new ParagraphTitle();
			title.paragraphTitle = pTitle;
			this.list.add(title);
		}
		
		final List<HDArticleSubContent> articleSubContents = articleContent.getContent();
		if (articleSubContents != null && articleSubContents.size() > 0) {
			for (int i = 0; i < articleSubContents.size(); i++) {
				final HDArticleSubContent articleSubContent = articleSubContents.get(i);
				// A sub-content of type text adds a text row from its value, img adds an image row
				// from the whole sub-content, and any other type is skipped.
				if (TextUtils.equals(articleSubContent.type, "text")) {
					addContentText(articleSubContent.value);
				} else if (TextUtils.equals(articleSubContent.type, "img")) {
					addContentImage(articleSubContent);
				}
			}
		}
	}

	@Override
	public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Maps the int view type back to VIEW_TYPE. Only TENANT and MORE get their holders here;
		// every other type comes from SpecialBaseAdapter.
		switch (VIEW_TYPE.fromOrdinal(viewType)) {
        case TENANT:
            View tenant = mInflater.inflate(R.layout.list_item_special_article_tenant, null);
            return new ArticleTenantViewHolder(tenant, this);
		case MORE:
			View more = mInflater.inflate(R.layout.list_item_sepcial_tenant_article_more, null);
			return new TenantMoreArticleViewHolder(more);
        default:
            return super.onCreateViewHolder(parent, viewType);
		}
	}
	
	/**
	 * An inner class, so its click can call the enclosing adapter's loadAllArticle.
	 */
	class TenantMoreArticleViewHolder extends TViewHolder implements View.OnClickListener {
		
		public TenantMoreArticleViewHolder(View itemView) {
			super(itemView);
			
			setOnClickListener(this);
		}

		@Override
		public void bindData(int position) {
			
		}
		
		@Override
		public void onClick(View v) {
			loadAllArticle();
		}
	}
	
}
