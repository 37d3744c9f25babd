/*
 * Backs the invitee list with one accumulating page object, merges each fetched page into it, and
 * binds one row per invited user. Each row shows the avatar, the nickname and whether that user's
 * coupon has been used. reset and append are the only ways data enters, and both end in
 * notifyDataSetChanged. hasMore and nextPage answer from the page number and total stored by the
 * latest append, and these drive the loading of further pages.
 */
package com.zenbetra.taste.app.user.invite;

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
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class InviteAdapter extends TRecyclerAdapter<HDInviteUserPage> {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts as an empty page so the item count and lookups work before any data arrives; its
     * collections only grow through append.
     */
    private HDInviteUserPage baseUserPage = HDInviteUserPage.empty();

    public InviteAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Clears the stored user list, then reuses append so page numbers and collections are filled
     * the same way as for later pages.
     */
    @Override
    public void reset(HDInviteUserPage data) {
        baseUserPage.getList().clear();
        append(data);
    }

    @Override
    public void append(HDInviteUserPage data) {
        // Page number and total are overwritten, not merged, so they reflect the most recently
        // received page.
        baseUserPage.setPage(data.getPage());
        baseUserPage.setPageTotal(data.getPageTotal());
        appendAll(baseUserPage.getList(), data.getList());
        appendAll(baseUserPage.getCouponLogs(), data.getCouponLogs());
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
        View convertView = inflater.inflate(R.layout.list_item_invite_user, parent, false);
        return new InviteUserHolder(convertView);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        // Rows are counted from users only; coupon logs serve as lookup data, not rows.
        return baseUserPage.getList().size();
    }

    private class InviteUserHolder extends TViewHolder {
        private HDUser user;
        private HDCouponLog couponLog;

        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.name)
        private TextView name;
        @AutoInjector.ViewInject(R.id.state)
        private TextView state;

        public InviteUserHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // The user at this position may be null, in which case the avatar and name are not
            // written.
            user = baseUserPage.getList().get(position);
            if (user != null) {
                String url = user.getHeadImgURL();
                ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(), url, head);
                name.setText(user.getNickName());
            }
            // The coupon log is found by the user's id. A null user and a missing log both get the
            // unused label, and only a status equal to "used" shows the used label;
            // TextUtils.equals also accepts a null status.
            couponLog = user != null ? baseUserPage.getCouponLogs().get(user.getId()) : null;
            if (couponLog != null && TextUtils.equals("used", couponLog.getStatus())) {
                state.setText("已使用");
            } else {
                state.setText("未使用");
            }
        }
    }
}
