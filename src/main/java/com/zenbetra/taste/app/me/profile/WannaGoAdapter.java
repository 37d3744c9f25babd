/*
 * Adapts a wanted-goods page model to a recycler list: one HDLikeGoodsPage instance is kept and
 * mutated in place, reset and append copy the paging fields and items into it, and hasMore and
 * nextPage read from it for the list's paging. Each row shows a goods image, theme, discount and
 * original price, and opens the goods detail screen when tapped.
 */
package com.zenbetra.taste.app.me.profile;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDLikeGoodsPage;
import com.zenbetra.taste.ui.listview.TRecyclerAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class WannaGoAdapter extends TRecyclerAdapter<HDLikeGoodsPage> {
    /**
     * Starts empty and is never replaced, so item count, binding and paging all read this one
     * object.
     */
    HDLikeGoodsPage likeGoodsPage = HDLikeGoodsPage.empty();
    private Context mContext;
    private LayoutInflater inflater;
    public WannaGoAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void reset(HDLikeGoodsPage page) {
        // Clears the items and then reuses append, so the paging fields come from the new page.
        likeGoodsPage.getList().clear();
        append(page);
    }

    @Override
    public void append(HDLikeGoodsPage page) {
        // page must be non-null since its fields are read directly; the stored page number and
        // total take the latest page's values, and its items are added after the existing ones.
        likeGoodsPage.setPage(page.getPage());
        likeGoodsPage.setPageTotal(page.getPageTotal());
        appendAll(likeGoodsPage.getList(), page.getList());
        notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        return likeGoodsPage.hasMore();
    }

    @Override
    public int nextPage() {
        return likeGoodsPage.nextPage();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_profile_like_goods, parent, false);
        return new UserProfileLikeGoodsViewHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return likeGoodsPage.getList().size();
    }
    class UserProfileLikeGoodsViewHolder extends TViewHolder implements View.OnClickListener {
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
            // The goods is kept in a field so onClick opens whatever item this holder last bound.
            goods = likeGoodsPage.getList().get(position);
            String url = goods.getImgURL();
            ViewDisplayUtils.displayImage(TApplication.getPictureService(),
                    url,
                    image, "goods", 103);
            theme.setText(goods.getTheme());

            // The discount price includes the consumer count and unit; the original price uses
            // only its own amount.
            SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(),
                    goods.getConsumerCount(),
                    goods.getConsumerUnit());
            discountPrice.setText(dPrice);


            SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
            originalPrice.setText(oPrice);


            // Set on every bind, pointing the row's click at this holder.
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startGoodsDetailActivity(mContext,
                    goods);


        }
    }
}
