/*
 * Keeps one accumulating page object whose list backs every row. reset empties that list and
 * delegates to append, which copies the latest page number and total, adds the new items and
 * redraws. hasMore and nextPage read that same page state, so the list activity can decide whether
 * to fetch more and which page to fetch. Each row is a FansHolder that looks up its user by
 * position and shows the head image and nick name.
 */
package com.zenbetra.taste.app.user.wx;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDWXConnectPage;
import com.zenbetra.taste.components.rpc.http.model.HDWXUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class WXConnectAdapter extends TRecyclerAdapter<HDWXConnectPage> {
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * The adapter starts with an empty page and later changes its list in place, so the row count
     * and lookups always read this same object.
     */
    private HDWXConnectPage wxConnectPage = HDWXConnectPage.empty();

    public WXConnectAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public void reset(HDWXConnectPage page) {
        // Clears in place and reuses append, so the page number and total are overwritten by the
        // new page.
        wxConnectPage.getList().clear();
        append(page);
    }

    @Override
    public void append(HDWXConnectPage page) {
        // Only the latest response sets the page number and total. After appending page 3, hasMore
        // and nextPage answer relative to page 3.
        wxConnectPage.setPage(page.getPage());
        wxConnectPage.setPageTotal(page.getPageTotal());
        appendAll(wxConnectPage.getList(), page.getList());
        // Redraws all rows, not only the appended range.
        notifyDataSetChanged();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_weixin_connect, parent, false);
        return new FansHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, final int position) {
        // The holder reads wxConnectPage itself, so binding needs only the position.
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return wxConnectPage.getList().size();
    }

    @Override
    public boolean hasMore() {
        return wxConnectPage.hasMore();
    }

    @Override
    public int nextPage() {
        return wxConnectPage.nextPage();
    }

    private class FansHolder extends TViewHolder {
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.name)
        private TextView name;

        private HDWXUser user;

        public FansHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // A null entry is skipped, and nothing is bound for that row.
            user = wxConnectPage.getList().get(position);
            if (null != user) {
                String url = user.getHeadImgURL();
                ViewDisplayUtils.displayHeadImage(TApplication.getPictureService(),url, head);
                name.setText(user.getNickName());
            }
        }
    }
}
