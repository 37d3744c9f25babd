/*
 * Feeds a RecyclerView with one user's saved goods, tenants or articles, as tabs of a profile
 * screen. Two parallel lists hold the rows: `list` keeps each row's object and `listTypes` keeps
 * its view type at the same index. getTItemViewType reads that type, onCreateTViewHolder inflates
 * the matching holder, and its bindData casts the object at the same position. Each reset method
 * clears both lists, updates the tab labels through setCount, then calls its append method. The
 * append method merges the page into that kind's page object and adds rows, plus an empty-state or
 * end row. currentType, set by the last append call, picks which page object answers hasMore and
 * nextPage.
 */
package com.zenbetra.taste.app.user;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDBasePage;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDLikeGoodsPage;
import com.zenbetra.taste.components.rpc.http.model.HDLikeTenantPage;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserArticlePage;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MyCollectionAdapter extends TRecyclerAdapter<HDBasePage> {

	public static final int FIRST_PAGE = 1;
	/**
	 * View-type ids that getTItemViewType returns and onCreateTViewHolder switches on, so each one
	 * must stay distinct.
	 */
	private static final int TYPE_TAG = 4000;
	private static final int TYPE_NO_RESULT = 4300;
	private static final int TYPE_LIKE_GOODS = 4400;
	private static final int TYPE_LIKE_TENANT = 4401;
	private static final int TYPE_LIKE_ARTICLE = 4402;
	private static final int TYPE_NO_MORE = 4500;

	private Context mContext;
	private LayoutInflater inflater;
	private PictureService mPictureService;
	/**
	 * Holds the last non-null counter passed to setCount; a null counter leaves it unchanged.
	 */
	HDUserCounter count;
	/**
	 * setCount writes the tab labels only when this group is non-null.
	 */
	RadioGroup mRadioGroup;

	/**
	 * Must stay the same length as listTypes, since a position indexes both; tabAdd and tabAddAll
	 * append to the two together.
	 */
	List<Object> list = new ArrayList<Object>();
	List<Integer> listTypes = new ArrayList<Integer>();
	/**
	 * These page objects start empty and gather every page of one kind, keeping the latest page
	 * number and page total for hasMore and nextPage.
	 */
	HDLikeGoodsPage likeGoodsPage = HDLikeGoodsPage.empty();
	HDLikeTenantPage likeTenantPage = HDLikeTenantPage.empty();
	HDUserArticlePage likeArticlePage = HDUserArticlePage.empty();
	/**
	 * Starts as goods, so hasMore and nextPage read the goods page until some append call changes
	 * it.
	 */
	int currentType = TYPE_LIKE_GOODS;

	public MyCollectionAdapter(Context context) {
		this.mContext = context;
		this.mPictureService = TApplication.getPictureService();
		this.inflater = LayoutInflater.from(mContext);
	}

	private void tabAdd(Object object, int dataType) {
		list.add(object);
		listTypes.add(dataType);
	}

	/**
	 * Adds one type entry per element so that each new row's type sits at the same index as its
	 * object.
	 */
	private void tabAddAll(Collection object, int dataType) {
		list.addAll(object);

		if (object != null && object.size() > 0) {
			for (int i = 0; i < object.size(); i++) {
				listTypes.add(dataType);
			}
		}
	}

	/**
	 * Signals a full data change, because every row is removed at once.
	 */
	public void clearData() {
		list.clear();
		listTypes.clear();
		notifyDataSetChanged();
	}

	/**
	 * The accumulated page list and the rows are cleared before appending. Then the append starts
	 * at index 0 and its empty check sees only the new page.
	 */
	public void resetLikeGoods(HDLikeGoodsPage mLikeGoodsPage) {
		likeGoodsPage.getList().clear();
		clearData();

		setCount(mLikeGoodsPage.getCount());
		appendLikeGoods(mLikeGoodsPage);
	}

	public void appendLikeGoods(HDLikeGoodsPage mLikeGoodsPage) {
		currentType = TYPE_LIKE_GOODS;

		likeGoodsPage.setPage(mLikeGoodsPage.getPage());
		likeGoodsPage.setPageTotal(mLikeGoodsPage.getPageTotal());
		likeGoodsPage.getList().addAll(mLikeGoodsPage.getList());

		// start is taken before adding, so range counts only the new rows. For example, with 10
		// rows and a page of 5, start is 10, range is 5, and rows 10 to 14 are announced.
		final int start = list.size();
		tabAddAll(mLikeGoodsPage.getList(), TYPE_LIKE_GOODS);

		// The list is empty only when nothing came before and this page was empty too. Later empty
		// pages add nothing and announce a range of 0.
		if (list.size() == 0) {
			tabAdd(new ListNoResult(R.drawable.list_empty_user_wanna_go, "还没有收藏的专享"),
					TYPE_NO_RESULT);
		}
		final int range = list.size() - start;
		notifyItemRangeInserted(start, range);
	}

	public void resetLikeTenant(HDLikeTenantPage mPage) {
		likeTenantPage.getList().clear();
		clearData();

		setCount(mPage.getCounter());
		appendLikeTenant(mPage);
	}

	public void appendLikeTenant(HDLikeTenantPage mPage) {
		currentType = TYPE_LIKE_TENANT;

		// Page and total are overwritten with the newest page's values while the items are added
		// to the accumulated list.
		likeTenantPage.setPage(mPage.getPage());
		likeTenantPage.setPageTotal(mPage.getPageTotal());
		likeTenantPage.getList().addAll(mPage.getList());

		final int start = list.size();
		tabAddAll(mPage.getList(), TYPE_LIKE_TENANT);

		if (list.size() == 0) {
			tabAdd(new ListNoResult(R.drawable.list_empty_user_wanna_go,
					"还没有收藏的好店"), TYPE_NO_RESULT);
		}
		final int range = list.size() - start;
		notifyItemRangeInserted(start, range);
	}

	/**
	 * The users map is cleared along with the article list, so authors from the previous load
	 * can't match the new articles.
	 */
	public void resetLikeArticle(HDUserArticlePage mPage) {
		likeArticlePage.getList().clear();
		likeArticlePage.getUsers().clear();
		clearData();

		setCount(mPage.getCount());
		appendLikeArticle(mPage);
	}

	public void appendLikeArticle(HDUserArticlePage mPage) {
		currentType = TYPE_LIKE_ARTICLE;

		likeArticlePage.setPage(mPage.getPage());
		likeArticlePage.setPageTotal(mPage.getPageTotal());
		// Author entries from each page are merged into one map, which the article holder searches
		// by user id at bind time.
		if (mPage.getUsers() != null && !mPage.getUsers().isEmpty()) {
			likeArticlePage.getUsers().putAll(mPage.getUsers());
		}
		likeArticlePage.getList().addAll(mPage.getList());

		final int start = list.size();
		tabAddAll(mPage.getList(), TYPE_LIKE_ARTICLE);

		if (list.size() == 0) {
			// The empty-state text comes from a config key, with a fixed hint used when that value
			// is empty.
			String msg = ConfigManager.get().get(
					"MSG_PROFILE_MINE_LIKE_ARTICLES_NODATA");
			if (TextUtils.isEmpty(msg)) {
				msg = "还没有收藏的文章";
			}
			tabAdd(new ListNoResult(R.drawable.list_empty_user_profile_like,
					msg), TYPE_NO_RESULT);
		} else if (!likeArticlePage.hasMore()) {
			tabAdd(new NoMoreData(), TYPE_NO_MORE);
		}
		final int range = list.size() - start;
		notifyItemRangeInserted(start, range);
	}

	/**
	 * These two overrides do nothing, so data has to come in through the typed reset and append
	 * methods.
	 */
	@Override
	public void reset(HDBasePage object) {

	}

	@Override
	public void append(HDBasePage object) {

	}

	@Override
	public int getTItemCount() {
		return this.list.size();
	}

	/**
	 * Each of the three tab buttons gets its fixed label followed by the matching count from the
	 * counter.
	 */
	public void setCount(HDUserCounter mCount) {
		if (mCount != null) {
			this.count = mCount;
			if (mRadioGroup != null) {
				RadioButton tab1 = (RadioButton) mRadioGroup
						.findViewById(R.id.profile_tab1);
				RadioButton tab2 = (RadioButton) mRadioGroup
						.findViewById(R.id.profile_tab2);
				RadioButton tab3 = (RadioButton) mRadioGroup
						.findViewById(R.id.profile_tab3);
				tab1.setText("专享 " + mCount.getLikeGoodsCount());
				tab2.setText("好店 " + mCount.getLikeTenantCount());
				tab3.setText("文章 " + mCount.getLikeArticleCount());
			}
		}
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		TViewHolder holder = null;
		// A view type with no case leaves holder as null.
		switch (viewType) {
		case TYPE_TAG: {
			View v = inflater.inflate(R.layout.list_item_profile_tag, parent,
					false);
			holder = new TagViewHolder(v);
			break;
		}
		case TYPE_LIKE_GOODS: {
			View v = inflater.inflate(R.layout.list_item_profile_like_goods,
					parent, false);
			holder = new UserProfileLikeGoodsViewHolder(v);
			break;
		}
		case TYPE_LIKE_TENANT: {
			View v = inflater.inflate(R.layout.list_item_profile_like_tenant,
					parent, false);
			holder = new UserProfileLikeTenantViewHolder(v);
			break;
		}
		case TYPE_LIKE_ARTICLE: {
			View v = inflater.inflate(R.layout.list_item_profile_like_article,
					parent, false);
			holder = new UserProfileLikeArticleViewHolder(v);
			break;
		}
		case TYPE_NO_RESULT: {
			View v = inflater.inflate(R.layout.list_item_profile_no_result,
					parent, false);
			holder = new UserProfileNoResultViewHolder(v);
			break;
		}
		case TYPE_NO_MORE: {
			View v = inflater.inflate(R.layout.list_item_no_more, parent, false);
			holder = new UserProfileNoMoreDataView(v);
		}
		}
		return holder;
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemViewType(int position) {
		// With no types recorded the list is empty too, so the call falls back to the superclass.
		if (listTypes != null && !listTypes.isEmpty()) {
			return listTypes.get(position);
		}
		return super.getTItemViewType(position);
	}

	@Override
	public boolean hasMore() {
		// Any type other than goods or tenant falls through to the article page, matching what
		// currentType can be set to.
		return currentType == TYPE_LIKE_GOODS ? likeGoodsPage.hasMore()
				: currentType == TYPE_LIKE_TENANT ? likeTenantPage.hasMore()
						: likeArticlePage.hasMore();
	}

	@Override
	public int nextPage() {
		return currentType == TYPE_LIKE_GOODS ? likeGoodsPage.nextPage()
				: currentType == TYPE_LIKE_TENANT ? likeTenantPage.nextPage()
						: likeArticlePage.nextPage();
	}

	class TagViewHolder extends TViewHolder {

		@AutoInjector.ViewInject(R.id.tag)
		private TextView tag;

		public TagViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// Tag rows store a plain String, so the object is cast directly.
			final String tagString = (String) list.get(position);
			tag.setText(tagString);
		}
	}

	class UserProfileLikeGoodsViewHolder extends TViewHolder implements
			View.OnClickListener {

		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;
		@AutoInjector.ViewInject(R.id.theme)
		private TextView theme;
		@AutoInjector.ViewInject(R.id.discount_price)
		private TextView discountPrice;
		@AutoInjector.ViewInject(R.id.original_price)
		private TextView originalPrice;
		HDGoods goods;

		public UserProfileLikeGoodsViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// The goods item is kept in the holder so that onClick opens whatever this recycled
			// holder shows now.
			goods = (HDGoods) list.get(position);
			final String url = goods.getImgURL();
			ViewDisplayUtils.displayImage(mPictureService, url, image, "goods",
					103);
			theme.setText(goods.getTheme());
			SpannableString dPrice = ViewDisplayUtils.getPriceString(
					goods.getNowPrice(), goods.getConsumerCount(),
					goods.getConsumerUnit());
			discountPrice.setText(dPrice);

			SpannableString oPrice = ViewDisplayUtils.getPriceString(goods
					.getOrgPrice());
			originalPrice.setText(oPrice);

			// The listener is set again on every bind; the holder itself handles the click and
			// reads the field just bound.
			setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			TActivityNavigation.startGoodsDetailActivity(mContext, goods);
		}
	}

	class UserProfileNoMoreDataView extends TViewHolder {

		public UserProfileNoMoreDataView(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
		}
	}

	class UserProfileNoResultViewHolder extends TViewHolder {

		@AutoInjector.ViewInject(R.id.icon)
		private ImageView icon;
		@AutoInjector.ViewInject(R.id.text)
		private TextView text;
		@AutoInjector.ViewInject(R.id.text2)
		private TextView text2;

		public UserProfileNoResultViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// Both the first-page empty rows and any hint row use a ListNoResult object at this
			// position.
			ListNoResult data = (ListNoResult) list.get(position);
			// Without an icon the hint is shown as a link to the contribute page
			if (data.resID == 0) {
				icon.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				text2.setVisibility(View.VISIBLE);
				text2.setText(data.hint);
				text2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						TActivityNavigation
								.startContributeActivity(mContext);
					}
				});
			} else {
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(data.resID);
				text.setVisibility(View.VISIBLE);
				text.setText(data.hint);
				text2.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Row object for an empty tab. A resID of 0 makes the holder show the hint as a link with no
	 * icon; the appends here pass drawable ids instead.
	 */
	class ListNoResult {
		int resID;
		String hint;

		private ListNoResult(int resID, String hint) {
			this.resID = resID;
			this.hint = hint;
		}
	}

	/**
	 * Marker object for the end row; its holder binds nothing, so the object is never read.
	 */
	class NoMoreData {
	}

	class UserProfileLikeTenantViewHolder extends TViewHolder implements
			View.OnClickListener {
		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;
		@AutoInjector.ViewInject(R.id.name)
		private TextView name;
		@AutoInjector.ViewInject(R.id.business_area)
		private TextView businessArea;

		HDTenant tenant;

		public UserProfileLikeTenantViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// The tenant is kept in the holder so onClick opens the one bound last.
			tenant = (HDTenant) list.get(position);
			final String url = tenant.getFirstTagImageUrl(mContext);
			// The image is loaded only for a non-empty URL. Otherwise the view is cleared.
			if (!TextUtils.isEmpty(url)) {
				ViewDisplayUtils.displayImage(mPictureService, url, image,
						"tenant", 103);
			} else {
				image.setImageDrawable(null);
			}
			name.setText(tenant.name);
			businessArea.setText(tenant.areaName);

			setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			TActivityNavigation.startTenantProfileActivity(mContext, tenant);
		}
	}

	class UserProfileLikeArticleViewHolder extends TViewHolder implements
			View.OnClickListener {
		@AutoInjector.ViewInject(R.id.image)
		private TImageView image;
		@AutoInjector.ViewInject(R.id.head)
		private THeadImageView head;
		@AutoInjector.ViewInject(R.id.user_name)
		private TextView userName;
		@AutoInjector.ViewInject(R.id.title)
		private TextView title;
		@AutoInjector.ViewInject(R.id.tags)
		private TextView tags;
		@AutoInjector.ViewInject(R.id.subject_tag)
		private TextView subjectTag;

		HDArticle article;

		public UserProfileLikeArticleViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// The article is kept in the holder so onClick opens the one bound last.
			article = (HDArticle) list.get(position);

			final String articleImageUrl = article.getBanner();
			ViewDisplayUtils.displayImage(mPictureService, articleImageUrl,
					image, "article", 103);
			title.setText(article.getTitle());

			// Anonymous articles show the subject tag and hide the author head image and name.
			// Other articles show the author and hide the tag.
			if (TextUtils.equals(article.getType(), "anonymous")) {
				subjectTag.setVisibility(View.VISIBLE);
				head.setVisibility(View.GONE);
				userName.setVisibility(View.GONE);
			} else {
				subjectTag.setVisibility(View.GONE);
				head.setVisibility(View.VISIBLE);
				userName.setVisibility(View.VISIBLE);
				// The author comes from the users map merged across pages. With no entry, the head
				// image and name are hidden.
				final HDUser user = likeArticlePage.getUsers().get(
						article.getUserID());
				// Both branches set visibility explicitly, so a recycled holder doesn't keep state
				// from an earlier row.
				if (user != null) {
					final String url = user.getHeadImgURL();
					ViewDisplayUtils.displayHeadImage(mPictureService, url,
							head);
					userName.setText(user.getNickName());
				} else {
					head.setVisibility(View.GONE);
					userName.setVisibility(View.GONE);
				}
			}

			setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			TActivityNavigation.startArticleDetailActivity(mContext, article);
		}
	}

}
