/*
 * Merges every loaded feed-notification page into one HDFeedNotifyPage and binds each notification
 * as a row announcing a followed user's new article. reset clears the list and the user and
 * article lookups and then appends; append overwrites the page counters read by hasMore and
 * nextPage and adds the new entries. Each row looks up the user by the followed id and the article
 * by the article id; tapping the head opens the user's profile and tapping the article area opens
 * the article.
 */
package com.zenbetra.taste.app.message;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDFeedNotifyPage;
import com.zenbetra.taste.components.rpc.http.model.HDNotify;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class FeedAdapter extends TRecyclerAdapter<HDFeedNotifyPage> {

	private Context mContext;
	private LayoutInflater inflater;
	private PictureService mPictureService;

	/**
	 * One instance changed in place by reset and append; rows are read from it by position.
	 */
	private HDFeedNotifyPage feedPage = HDFeedNotifyPage.empty();

	public FeedAdapter(Context context) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mPictureService = TApplication.getPictureService();
	}

	@Override
	public void reset(HDFeedNotifyPage page) {
		// Lookups are cleared with the list so ids from a previous refresh no longer resolve.
		feedPage.getList().clear();
		feedPage.getArticles().clear();
		feedPage.getUsers().clear();

		append(page);
	}

	@Override
	public void append(HDFeedNotifyPage page) {
		// Counters come from the newest page only, so paging follows the last page loaded.
		feedPage.setPage(page.getPage());
		feedPage.setPageTotal(page.getPageTotal());

		appendAll(feedPage.getList(), page.getList());
		appendAll(feedPage.getUsers(), page.getUsers());
		appendAll(feedPage.getArticles(), page.getArticles());

		notifyDataSetChanged();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		// Passing the parent with attachToRoot false applies the row's layout_ attributes without
		// adding the view, leaving that to the RecyclerView.
		View view = inflater.inflate(R.layout.list_item_notify_feed, parent,
				false);
		return new FeedViewHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
		return feedPage.getList().size();
	}

	@Override
	public boolean hasMore() {
		return feedPage.hasMore();
	}

	@Override
	public int nextPage() {
		return feedPage.nextPage();
	}

	class FeedViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.user_head)
		private THeadImageView userHead;
		@AutoInjector.ViewInject(R.id.article_image)
		private TImageView articleImage;
		@AutoInjector.ViewInject(R.id.article_title)
		private TextView articleTitle;
		@AutoInjector.ViewInject(R.id.time)
		private TextView time;
		@AutoInjector.ViewInject(R.id.user_name_label)
		private TextView userNameLabel;
		@AutoInjector.ViewInject(R.id.article_layout)
		private LinearLayout articleLayout;

		public FeedViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			HDNotify notify = feedPage.getList().get(position);

			String timeDescribe = DateUtils.dateDescribe(notify
					.getCreateTime());
			time.setText(timeDescribe);

			// The user is looked up by the followed id carried on the notification.
			final HDUser user = feedPage.getUsers().get(notify.getFollowedID());
			if (user != null) {
				userHead.setVisibility(View.VISIBLE);
				String headImgUrl = user.getHeadImgURL();
				ViewDisplayUtils.displayHeadImage(mPictureService, headImgUrl,
						userHead);

				String userNickName = user.getNickName();
				userNameLabel.setText(userNickName + " 新发布了:");

				// A new listener captures this row's user on each bind; the else branch clears it
				// so a recycled row cannot open a previous user's profile.
				userHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TActivityNavigation.startUserProfileActivity(mContext,
								user, 0);
					}
				});
			} else {
				userHead.setVisibility(View.INVISIBLE);
				userNameLabel.setText("");
				userHead.setOnClickListener(null);
			}

			final HDArticle article = feedPage.getArticles().get(
					notify.getArticleID());
			if (article != null) {
				articleImage.setVisibility(View.VISIBLE);
				String title = article.getTitle();
				// An empty or null title hides the title view instead of showing blank text.
				if (TextUtils.isEmpty(title)) {
					articleTitle.setVisibility(View.GONE);
				} else {
					articleTitle.setVisibility(View.VISIBLE);
					articleTitle.setText(title);
				}

				String banner = article.getBanner();
				ViewDisplayUtils.displayImage(mPictureService, banner,
						articleImage, "article", 101);

				articleLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TActivityNavigation.startArticleDetailActivity(mContext,
								article);
					}
				});
			} else {
				// Without an article the title is gone, the image keeps its space as INVISIBLE and
				// the click is removed.
				articleTitle.setVisibility(View.GONE);
				articleImage.setVisibility(View.INVISIBLE);
				articleLayout.setOnClickListener(null);
			}

		}
	}
}
