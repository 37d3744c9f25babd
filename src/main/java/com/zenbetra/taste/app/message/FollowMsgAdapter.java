/*
 * Shows follow notifications in a RecyclerView from one page object that gathers the pages loaded
 * since the last reset. reset empties it before page one; append adds a page's notifications and
 * users and refreshes the view. Paging answers come from the newest page's numbers. Each holder
 * finds its notify by position and its user by followed ID, and opens that user's profile on
 * click.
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
import com.zenbetra.taste.components.rpc.http.model.HDFollowNotifyPage;
import com.zenbetra.taste.components.rpc.http.model.HDNotify;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.DateUtils;
import com.zenbetra.taste.util.ViewDisplayUtils;

/**
 * Adapter for follow notifications. Each row is a user who followed the current user, looked up
 * by the notify's followed ID in the user map merged across loaded pages.
 */
public class FollowMsgAdapter extends TRecyclerAdapter<HDFollowNotifyPage> {

	/**
	 * The activity passed in; it is used to inflate rows and to start the profile screen.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	private PictureService mPictureService;

	/**
	 * Starts empty and is never replaced. reset and append change it in place.
	 */
	private HDFollowNotifyPage followPage = HDFollowNotifyPage.empty();

	public FollowMsgAdapter(Context context) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.mPictureService = TApplication.getPictureService();
	}

	@Override
	public void reset(HDFollowNotifyPage page) {
		// Both the notify list and the user map are emptied, so page one replaces earlier results
		// rather than extending them; append then overwrites the page numbers.
		followPage.getList().clear();
		followPage.getUsers().clear();

		append(page);
	}

	@Override
	public void append(HDFollowNotifyPage page) {
		// Only the latest page's numbers are kept, so hasMore and nextPage follow the most
		// recently appended page.
		followPage.setPage(page.getPage());
		followPage.setPageTotal(page.getPageTotal());

		appendAll(followPage.getList(), page.getList());
		appendAll(followPage.getUsers(), page.getUsers());

		notifyDataSetChanged();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.list_item_notify_follow, parent,
				false);
		return new FollowViewHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
		return followPage.getList().size();
	}

	@Override
	public boolean hasMore() {
		return followPage.hasMore();
	}

	@Override
	public int nextPage() {
		return followPage.nextPage();
	}

	class FollowViewHolder extends TViewHolder implements View.OnClickListener {
		@AutoInjector.ViewInject(R.id.head)
		private THeadImageView head;
		@AutoInjector.ViewInject(R.id.user_name)
		private TextView userName;
		@AutoInjector.ViewInject(R.id.time)
		private TextView time;

		HDUser user;

		public FollowViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			HDNotify notify = followPage.getList().get(position);
			time.setText(DateUtils.dateDescribe(notify.getCreateTime()));

			// Kept in a field so that a click opens the user bound most recently to this holder.
			user = followPage.getUsers().get(notify.getFollowedID());
			if (user != null) {
				// Set visible again because a recycled holder may have been hidden for a row
				// without a user.
				head.setVisibility(View.VISIBLE);
				ViewDisplayUtils.displayHeadImage(mPictureService,
						user.getHeadImgURL(), head);
				userName.setText(user.getNickName());
			} else {
				// INVISIBLE keeps the avatar's space so the row does not shift. Clearing the name
				// stops a recycled holder from showing the previous row's user.
				head.setVisibility(View.INVISIBLE);
				userName.setText("");
			}
			setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// A row whose user was not in the map does nothing when clicked.
			if (user != null) {
				TActivityNavigation.startUserProfileActivity(mContext, user, 0);
			}
		}
	}
}
