/*
 * Keeps one accumulated notify page and shows each of its notifications as a row. reset empties
 * that page and hands over to append, which copies the paging numbers, adds the new list, users
 * and articles, and redraws the whole list. hasMore and nextPage answer from those copied numbers.
 * Each LikeViewHolder reads the notification at its position, then fills the user half and the
 * article half independently, hiding and disabling either half whose lookup finds nothing.
 */
package com.zenbetra.taste.app.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDLikeArticleNotifyPage;
import com.zenbetra.taste.components.rpc.http.model.HDNotify;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;

/**
 * Adapter for like notifications. Each row is a user who liked one of the current user's
 * articles, with user and article looked up by ID in maps merged across loaded pages.
 */
public class LikeMsgAdapter extends TRecyclerAdapter<HDLikeArticleNotifyPage> {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Shared picture service from TApplication, passed to every image load in the holder.
	 */
	private PictureService mPictureService;

	/**
	 * Starts empty and is never replaced. reset and append change it in place.
	 */
	private HDLikeArticleNotifyPage likePage = HDLikeArticleNotifyPage.empty();

	public LikeMsgAdapter(Context context) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mPictureService = TApplication.getPictureService();
	}

	@Override
	public void reset(HDLikeArticleNotifyPage page) {
		// All three collections are emptied before append, so a reload does not keep rows or
		// lookups from an earlier load.
		likePage.getList().clear();
		likePage.getArticles().clear();
		likePage.getUsers().clear();

		append(page);
	}

	@Override
	public void append(HDLikeArticleNotifyPage page) {
		// Paging numbers are overwritten, not merged, so hasMore and nextPage follow the newest
		// page: after page 2 of 3, hasMore is true and nextPage is 3.
		likePage.setPage(page.getPage());
		likePage.setPageTotal(page.getPageTotal());

		// The incoming page's notifications and both of its lookup tables are added to the held
		// page through appendAll.
		appendAll(likePage.getList(), page.getList());
		appendAll(likePage.getUsers(), page.getUsers());
		appendAll(likePage.getArticles(), page.getArticles());

		notifyDataSetChanged();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		// Reuses the reply notification row, whose content line gets a fixed phrase instead of
		// reply text.
		View view = inflater.inflate(R.layout.list_item_notify_reply, parent,
				false);
		return new LikeViewHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
		// Only notifications count as rows; the user and article tables may hold more or fewer
		// entries.
		return likePage.getList().size();
	}

	@Override
	public boolean hasMore() {
		return likePage.hasMore();
	}

	@Override
	public int nextPage() {
		return likePage.nextPage();
	}

	class LikeViewHolder extends TViewHolder {
		@AutoInjector.ViewInject(R.id.head)
		private THeadImageView head;
		@AutoInjector.ViewInject(R.id.user_name)
		private TextView userName;
		@AutoInjector.ViewInject(R.id.time)
		private TextView time;
		@AutoInjector.ViewInject(R.id.reply_content)
		private TextView replyContent;
		@AutoInjector.ViewInject(R.id.article_image)
		private TImageView articleImage;
		@AutoInjector.ViewInject(R.id.article_name)
		private TextView articleName;
		@AutoInjector.ViewInject(R.id.article_layout)
		private View articleLayout;

		public LikeViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			HDNotify notify = likePage.getList().get(position);
			time.setText(DateUtils.dateDescribe(notify.getCreateTime()));
			replyContent.setText("赞了你的文章");

			// The liking user is keyed by the notify's followed ID, as in the feed list.
			final HDUser user = likePage.getUsers().get(notify.getFollowedID());
			// Every branch sets visibility, text and listener because holders are recycled.
			// Without the else, a row could keep an earlier user's avatar, name and profile link.
			if (user != null) {
				head.setVisibility(View.VISIBLE);
				ViewDisplayUtils.displayHeadImage(mPictureService,
						user.getHeadImgURL(), head);
				userName.setText(user.getNickName());
				head.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TActivityNavigation.startUserProfileActivity(mContext,
								user, 0);
					}
				});
			} else {
				// INVISIBLE rather than GONE keeps the avatar's space, so the row layout does not
				// shift.
				head.setVisibility(View.INVISIBLE);
				userName.setText("");
				head.setOnClickListener(null);
			}

			final HDArticle article = likePage.getArticles().get(
					notify.getArticleID());
			// The article half follows the same pattern: a missing article leaves an empty,
			// unclickable area.
			if (article != null) {
				articleImage.setVisibility(View.VISIBLE);
				ViewDisplayUtils.displayImage(mPictureService,
						article.getBanner(), articleImage, "article", 103);
				articleName.setText(article.getTitle());
				articleLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TActivityNavigation.startArticleDetailActivity(mContext,
								article);
					}
				});
			} else {
				articleImage.setVisibility(View.INVISIBLE);
				articleName.setText("");
				articleLayout.setOnClickListener(null);
			}
		}
	}
}
