/*
 * Keeps one HDSearchPage that grows as pages arrive and shows its goods list as rows. reset clears
 * the list, areas and counts, then appends the new page. append copies the paging fields, extends
 * all three collections, and refreshes the whole list. Row count, hasMore and nextPage all read
 * from this single page, and each row opens the goods detail screen when tapped.
 */
package com.zenbetra.taste.app.exclusive.base;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDSearchPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class SearchResultAdapter extends TRecyclerAdapter<HDSearchPage> {

	private Context mContext;
	private LayoutInflater mInflater;
	private PictureService mPictureService;

	/**
	 * This object is never replaced, only filled and cleared, so view holders always read the
	 * current list.
	 */
	private HDSearchPage searchPage = HDSearchPage.empty();

	public SearchResultAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPictureService = TApplication.getPictureService();
	}

	@Override
	public void reset(HDSearchPage page) {
		// The three collections are cleared before append, so reset with a null page leaves them
		// empty.
		searchPage.getList().clear();
		searchPage.getAreas().clear();
		searchPage.getCounts().clear();
		append(page);
	}

	/**
	 * Page and pageTotal are overwritten by the latest response, so hasMore and nextPage follow
	 * the last page received. A null page (a response without data) adds nothing.
	 */
	@Override
	public void append(HDSearchPage page) {
		if (page == null) {
			return;
		}
		searchPage.setPage(page.getPage());
		searchPage.setPageTotal(page.getPageTotal());
		// Areas and counts are collected next to the list, but only the list feeds the rows.
		appendAll(searchPage.getList(), page.getList());
		appendAll(searchPage.getAreas(), page.getAreas());
		appendAll(searchPage.getCounts(), page.getCounts());
		notifyDataSetChanged();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.list_item_search_result, parent, false);
		return new SearchResultViewHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
		// The row count is the goods list size alone; areas and counts add no rows.
		return searchPage.getList().size();
	}

	@Override
	public boolean hasMore() {
		return searchPage.hasMore();
	}

	@Override
	public int nextPage() {
		return searchPage.nextPage();
	}

	class SearchResultViewHolder extends TViewHolder implements View.OnClickListener {

		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;
		@AutoInjector.ViewInject(R.id.theme)
		private TextView theme;
		@AutoInjector.ViewInject(R.id.discount_price)
		private TextView discountPrice;
		@AutoInjector.ViewInject(R.id.original_price)
		private TextView originalPrice;

		/**
		 * Holders are recycled, so goods is reassigned on every bind and a click opens the item
		 * currently shown.
		 */
		HDGoods goods;

		public SearchResultViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			goods = searchPage.getList().get(position);
			String url = goods.getImgURL();
			ViewDisplayUtils.displayImage(mPictureService, url, image,"goods",103);
			theme.setText(goods.getTheme());
			SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(),goods.getConsumerCount(),goods.getConsumerUnit());
			discountPrice.setText(dPrice);
			SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
			originalPrice.setText(oPrice);

			// The listener is set again on each bind.
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// No navigation happens before a first bind has set goods.
			if (goods != null) {
				TActivityNavigation.startGoodsDetailActivity(mContext, goods);
			}
		}
	}

}
