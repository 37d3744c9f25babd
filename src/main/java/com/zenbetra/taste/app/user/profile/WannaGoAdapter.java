/*
 * Recycler adapter that keeps one growing HDLikeGoodsPage. reset clears its list and then appends,
 * while append copies the page numbers and adds the new items. hasMore and nextPage delegate to
 * that page for paging. Each row's holder shows a goods image, theme and prices and opens the
 * goods detail screen on click.
 */
package com.zenbetra.taste.app.user.profile;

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
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class WannaGoAdapter extends TRecyclerAdapter<HDLikeGoodsPage>{

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Starts empty rather than null, so the item count is 0 before any data arrives.
     */
    HDLikeGoodsPage likeGoodsPage = HDLikeGoodsPage.empty();

    public WannaGoAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void reset(HDLikeGoodsPage data) {
        // The list is cleared in place and append is reused, so page and total come from the new
        // data.
        likeGoodsPage.getList().clear();
        append(data);
    }

    @Override
    public void append(HDLikeGoodsPage data) {
        // Page and total are overwritten from the latest page so that hasMore and nextPage follow
        // it.
        likeGoodsPage.setPage(data.getPage());
        likeGoodsPage.setPageTotal(data.getPageTotal());
        appendAll(likeGoodsPage.getList(), data.getList());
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

        @AutoInjector.ViewInject(R.id.discount_price)
        private TextView discountPrice;

        @AutoInjector.ViewInject(R.id.original_price)
        private TextView originalPrice;

        @AutoInjector.ViewInject(R.id.theme)
        private TextView theme;

        /**
         * The item most recently bound to this holder; a click opens it, and rebinding on recycle
         * replaces it.
         */
        HDGoods goods;

        public UserProfileLikeGoodsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            goods = likeGoodsPage.getList().get(position);
            String url = goods.getImgURL();
            ViewDisplayUtils.displayImage(TApplication.getPictureService(), url, image, "goods", 103);
            theme.setText(goods.getTheme());
            // The discounted price also carries the consumer count and unit, while the original
            // price is formatted from the price alone.
            SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(), goods.getConsumerUnit());
            discountPrice.setText(dPrice);
            SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
            originalPrice.setText(oPrice);
            // The listener is set on every bind, so a recycled holder always opens its current
            // goods.
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startGoodsDetailActivity(mContext, goods);
        }
    }

}
