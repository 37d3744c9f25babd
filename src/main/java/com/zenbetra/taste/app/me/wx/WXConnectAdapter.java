/*
 * Holds the WeChat account list for the activity in one accumulated HDWXConnectPage and renders
 * each entry as an avatar plus a nickname. reset and append both write into that same page object,
 * and the item count, hasMore and nextPage all read it. Holders bind by looking up their position
 * in that shared list.
 */
package com.zenbetra.taste.app.me.wx;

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
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

/**
 * 绑定微信 Adapter
 */
public class WXConnectAdapter extends TRecyclerAdapter<HDWXConnectPage> {

    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Mutated in place and never replaced, so the page numbers and items stay shared by every
     * method below.
     */
    private HDWXConnectPage wxConnectPage = HDWXConnectPage.empty();

    public WXConnectAdapter(Context context) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void reset(HDWXConnectPage paged) {
        // Clears the items and then delegates to append, so the page and total come from the new
        // response.
        wxConnectPage.getList().clear();
        append(paged);
    }

    @Override
    public void append(HDWXConnectPage paged) {
        // Page and total are overwritten by the latest response, so hasMore and nextPage follow
        // the last page loaded; for example, after loading page 2 of 3, nextPage is based on 2.
        wxConnectPage.setPage(paged.getPage());
        wxConnectPage.setPageTotal(paged.getPageTotal());
        appendAll(wxConnectPage.getList(), paged.getList());
        // Redraws the whole list rather than only the inserted range.
        notifyDataSetChanged();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_weixin_connect, parent, false);
        return new FansHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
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

    /**
     * head and name are filled by the AutoInjector annotations from the list_item_weixin_connect
     * layout.
     */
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
        public void bindData(final int position) {
            user = wxConnectPage.getList().get(position);
            // A null entry returns early, so the views keep whatever this recycled holder last
            // showed.
            if (user == null) {
                return;
            }
            String url = user.getHeadImgURL();
            ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, head);

            name.setText(user.getNickName());
        }
    }
}
