/*
 * Binds a fixed list of goods to recycler rows. Each row shows the goods picture, theme,
 * discounted price with consumer count and unit, and original price, and a tap opens that goods'
 * detail page. The list is set once in the constructor. The paging hooks reset and append ignore
 * the search page they get, hasMore reports false and nextPage returns 0, so the row count is just
 * the size of the given list.
 */
package com.zenbetra.taste.app.exclusive.goods;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDSearchPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsListAdapter extends TRecyclerAdapter<HDSearchPage> {

    /**
     * The constructor replaces this with the caller's list, and getTItemCount and bindData both
     * index into that same list.
     */
    private List<HDGoods> mList = new ArrayList<>();

    private Context mContext;
    private LayoutInflater mInflater;
    private PictureService mPictureService;

    public GoodsListAdapter(Context context, List<HDGoods> goodses) {
        mContext = context;
        mList = goodses;
        mInflater = LayoutInflater.from(context);
        mPictureService = TApplication.getPictureService();
    }

    @Override
    public void reset(HDSearchPage resp) {
    }

    @Override
    public void append(HDSearchPage resp) {
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_search_result, parent, false);
        // Each row inflates the search result item layout and is wrapped in the inner holder,
        // which reads mList through this adapter.
        return new SearchResultViewHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        // Binding is delegated to the holder, which looks up the goods at this position itself.
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return mList.size();
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public int nextPage() {
        return 0;
    }

    class SearchResultViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.theme)
        private TextView theme;
        @AutoInjector.ViewInject(R.id.original_price)
        private TextView originalPrice;
        @AutoInjector.ViewInject(R.id.discount_price)
        private TextView discountPrice;

        HDGoods goods;

        public SearchResultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // The goods is kept in a field so that onClick opens the item this holder shows now.
            // Rebinding a recycled holder replaces it.
            goods = mList.get(position);
            String url = goods.getImgURL();
            ViewDisplayUtils.displayImage(mPictureService, url, image, "goods", 103);
            theme.setText(goods.getTheme());
            SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(),
                    goods.getConsumerCount(), goods.getConsumerUnit());
            discountPrice.setText(dPrice);
            SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
            originalPrice.setText(oPrice);
            // The holder is its own click listener, so a tap uses the goods stored above.
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The check skips navigation while no goods has been bound.
            if (goods != null) {
                TActivityNavigation.startGoodsDetailActivity(mContext, goods);
            }
        }
    }

}
