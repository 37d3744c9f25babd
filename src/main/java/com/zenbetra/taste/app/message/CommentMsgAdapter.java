/*
 * Keeps every comment-notification page loaded so far merged into one HDCommentNotifyPage and
 * binds each notification as a row. reset clears the notification list and the user, article and
 * reply lookups before appending; append copies the page counters read by hasMore and nextPage and
 * adds the new entries. Each row resolves the notification to its reply, the reply to its user and
 * article, builds the reply text with a colored reply-to prefix in one case, and a click on the
 * article area opens that article.
 */
package com.zenbetra.taste.app.message;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import com.zenbetra.taste.components.rpc.http.model.HDCommentNotifyPage;
import com.zenbetra.taste.components.rpc.http.model.HDNotify;
import com.zenbetra.taste.components.rpc.http.model.HDReply;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class CommentMsgAdapter extends TRecyclerAdapter<HDCommentNotifyPage> {

	private Context mContext;
	private LayoutInflater mInflater;
	private PictureService mPictureService;

	/**
	 * Single instance that reset and append change in place; this file never reassigns it, so the
	 * view holders always read the current data.
	 */
	HDCommentNotifyPage notifyPage = HDCommentNotifyPage.empty();

	public CommentMsgAdapter(Context context) {
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mPictureService = TApplication.getPictureService();
	}

	@Override
	public void reset(HDCommentNotifyPage page) {
		// All four collections are cleared so lookups from an earlier refresh cannot resolve ids
		// in the new first page.
		notifyPage.getList().clear();
		notifyPage.getUsers().clear();
		notifyPage.getArticles().clear();
		notifyPage.getReplies().clear();
		append(page);
	}

	@Override
	public void append(HDCommentNotifyPage page) {
		// Page counters are overwritten, not merged, so hasMore and nextPage follow the most
		// recently loaded page.
		notifyPage.setPage(page.getPage());
		notifyPage.setPageTotal(page.getPageTotal());
		appendAll(notifyPage.getList(), page.getList());
		appendAll(notifyPage.getUsers(), page.getUsers());
		appendAll(notifyPage.getArticles(), page.getArticles());
		appendAll(notifyPage.getReplies(), page.getReplies());
		notifyDataSetChanged();
	}
	
	@Override
	public boolean hasMore() {
		return notifyPage.hasMore();
	}
	
	@Override
	public int nextPage() {
		return notifyPage.nextPage();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		// With a null parent the layout_ attributes on the row's XML root are not applied.
		View view = mInflater.inflate(R.layout.list_item_notify_reply, null);
		return new CommentMsgViewHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
		// Rows come only from the notification list; users, articles and replies serve as lookup
		// tables.
		return notifyPage.getList().size();
	}

	class CommentMsgViewHolder extends TViewHolder implements View.OnClickListener {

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

		public CommentMsgViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * Remembers the article bound last so onClick opens this row's article; bindData resets it
		 * to null first, so a recycled holder does not keep the previous row's article.
		 */
		HDArticle article;

		@Override
		public void bindData(int position) {
			HDNotify notify = notifyPage.getList().get(position);
			HDReply reply = notifyPage.getReplies().get(notify.getReplyID());
			// Without a reply there is no user id to look up, so the head and name are cleared
			// too.
			HDUser user = reply != null ? notifyPage.getUsers().get(reply.getUserID()) : null;
			article = null;

			if (user != null) {
				head.setVisibility(View.VISIBLE);
				ViewDisplayUtils.displayHeadImage(mPictureService,
						user.getHeadImgURL(), head);
				userName.setText(user.getNickName());
			} else {
				// INVISIBLE keeps the head's space, so rows without a user keep the same layout.
				head.setVisibility(View.INVISIBLE);
				userName.setText("");
			}
			time.setText(DateUtils.dateDescribe(notify.getCreateTime()));

			if (reply != null) {
				SpannableStringBuilder sb = new SpannableStringBuilder();
				HDArticle replyArticle = notifyPage.getArticles().get(reply.getArticleID());
				// True when the current user wrote the article this reply belongs to.
				boolean iAmAuthor = replyArticle != null
						&& TextUtils.equals(TApplication.getuId(), replyArticle.getUserID());
				boolean hasRefered = !TextUtils
						.isEmpty(reply.getReplyID());

				// prefix replies to someone else's comment on my article with the referred user
				if (iAmAuthor && hasRefered) {
					HDReply refer = notifyPage.getReplies().get(reply.getReplyID());
					// A missing referred reply counts as replying to me, so no prefix is built.
					// Example: on my article, A answering B's comment gets a prefix naming B; A
					// answering my comment gets none.
					boolean replyMe = refer == null
							|| TextUtils.equals(TApplication.getuId(), refer.getUserID());
					if (!replyMe && notifyPage.getUsers().get(refer.getUserID()) != null) {
						// Same user id as refer's; the check above guarantees that user is present
						// in the lookup.
						String referUserID = notifyPage.getReplies().get(reply.getReplyID()).getUserID();
						HDUser referUser = notifyPage.getUsers().get(referUserID);
						sb.append("回复 " + referUser.getNickName() + "：");
						// The span covers only the prefix, from 0 to its length, and
						// EXCLUSIVE_EXCLUSIVE keeps the content appended next from taking the
						// color.
						sb.setSpan(
								new ForegroundColorSpan(mContext.getResources()
										.getColor(R.color.app_font_color2)), 0,
								sb.toString().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				sb.append(reply.getContent());
				replyContent.setText(sb);

				article = notifyPage.getArticles().get(reply.getArticleID());
				if (article != null) {
					ViewDisplayUtils.displayImage(mPictureService,
							article.getBanner(), articleImage, "article",
							103);
					articleName.setText(article.getTitle());
				}
				// When reply is null a listener from an earlier bind may stay, but article was
				// reset to null above, so onClick then does nothing.
				articleLayout.setOnClickListener(this);
			} else {
				replyContent.setText("");
			}
		}

		@Override
		public void onClick(View v) {
			if (article != null) {
				TActivityNavigation.startArticleDetailActivity(mContext,
						article);
			}
		}
	}

}
