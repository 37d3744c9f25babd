/*
 * Backs the invited-friends list with one HDInviteUserPage that gathers users and their coupon
 * logs page by page. reset clears the user list, then calls append. append copies the page and
 * page total from the incoming page, adds its users and coupon logs, and redraws, while hasMore
 * and nextPage read those numbers back. Each row shows a user's avatar and nickname, and shows
 * whether that user's coupon log has the status "used".
 */
package com.zenbetra.taste.app.me.invite;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDCouponLog;
import com.zenbetra.taste.components.rpc.http.model.HDInviteUserPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class InviteAdapter extends TRecyclerAdapter<HDInviteUserPage> {

	private LayoutInflater inflater;

	private Context mContext;

    /**
     * Users and coupon logs stay in this object across pages, so a row's log can be found
     * whichever page brought it.
     */
    private HDInviteUserPage baseUserPage = HDInviteUserPage.empty();

	public InviteAdapter( Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public void reset(HDInviteUserPage t) {
        // Only the user list is cleared; coupon logs already held stay available for lookup.
        baseUserPage.getList().clear();
        append(t);
	}

	@Override
	public void append(HDInviteUserPage t) {
        // t must not be null, since its fields are read without a check.
        baseUserPage.setPage(t.getPage());
        baseUserPage.setPageTotal(t.getPageTotal());
        appendAll(baseUserPage.getList(), t.getList());
		appendAll(baseUserPage.getCouponLogs(), t.getCouponLogs());
		notifyDataSetChanged();
	}

    @Override
	public boolean hasMore() {
        return baseUserPage.hasMore();
	}

	@Override
	public int nextPage() {
        return baseUserPage.nextPage();
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_invite_user, parent, false);
        return new InviteUserHolder(view);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		holder.bindData(position);
	}

	@Override
	public int getTItemCount() {
        return baseUserPage.getList().size();
	}

    private class InviteUserHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;

        @AutoInjector.ViewInject(R.id.name)
        private TextView name;

		@AutoInjector.ViewInject(R.id.state)
		private TextView state;

        private HDUser user;

		private HDCouponLog couponLog;

        public InviteUserHolder(View itemView) {
            super(itemView);
        }

		@Override
		public void bindData(final int position) {
            user = baseUserPage.getList().get(position);

            // A null user skips the avatar and name updates.
            if(user != null) {
                String url = user.getHeadImgURL();
                ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, head);
                name.setText(user.getNickName());
            }

			// The log is looked up with the user's id; a missing log, a null user or any status
			// other than "used" shows 未使用.
			couponLog = user != null ? baseUserPage.getCouponLogs().get(user.getId()) : null;
			if(couponLog != null && TextUtils.equals("used",couponLog.getStatus())){
				state.setText("已使用");
			} else{
				state.setText("未使用");
			}
        }
    }
}
