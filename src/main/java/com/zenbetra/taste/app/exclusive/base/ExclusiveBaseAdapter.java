/*
 * Backs a goods recycler list with one accumulating HDGoodsPage. reset empties the page's
 * collections and reports the removal, then appends the new page; append copies in each collection
 * and reports only the new rows. Each row's holder reads its goods by position and looks up the
 * area, count and can-buy value in the same page by the goods' area ID and master ID.
 */
package com.zenbetra.taste.app.exclusive.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.rpc.http.model.HDGoodsPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;

class ExclusiveBaseAdapter extends TRecyclerAdapter<HDGoodsPage> {

    private Context mContext;
    private LayoutInflater inflater;
    private PictureService mPictureService;
    private HDGoodsPage goodsPage = HDGoodsPage.empty();

    public ExclusiveBaseAdapter(Context context) {
        super();
        this.mContext = context;
        this.mPictureService = TApplication.getPictureService();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public void reset(HDGoodsPage page) {
        // The old row count is taken before clearing, so the removal notice covers the rows that
        // existed; with 20 rows it reports positions 0 to 19 removed.
        int size = goodsPage.getList().size();
        goodsPage.getAreas().clear();
        goodsPage.getCounts().clear();
        goodsPage.getCanBuyMap().clear();
        goodsPage.getList().clear();
        notifyItemRangeRemoved(0, size);
        append(page);
    }

    @Override
    public void append(HDGoodsPage page) {
        // The page number and total are overwritten by the incoming page, so nextPage and hasMore
        // follow the latest load, while the collections below accumulate.
        goodsPage.setPage(page.getPage());
        goodsPage.setPageTotal(page.getPageTotal());
        int start = goodsPage.getList().size();
        appendAll(goodsPage.getAreas(), page.getAreas());
        appendAll(goodsPage.getCounts(), page.getCounts());
        appendAll(goodsPage.getList(), page.getList());
        appendAll(goodsPage.getCanBuyMap(), page.getCanBuyMap());
        // With 20 existing rows and a page of 10, start is 20 and size is 10, so rows 20 to 29 are
        // announced.
        int size = goodsPage.getList().size() - start;
        notifyItemRangeInserted(start, size);
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_exclusive_goods, parent, false);
        return new ExclusiveGoodsHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return goodsPage.getList().size();
    }

    @Override
    public boolean hasMore() {
        return goodsPage.hasMore();
    }

    @Override
    public int nextPage() {
        return goodsPage.getPage() + 1;
    }

    class ExclusiveGoodsHolder extends GoodsBaseHolder {

        public ExclusiveGoodsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(int position) {
            // bindData's click handler navigates with mContext, so the holder takes the adapter's
            // context here.
            this.mContext = ExclusiveBaseAdapter.this.mContext;
            this.mGoods = goodsPage.getList().get(position);
            this.mArea = goodsPage.getAreas().get(mGoods.getAreaID());
            this.mGoodsCount = goodsPage.getCounts().get(mGoods.getMasterID());
            this.canBuy = goodsPage.getCanBuyMap().get(mGoods.getMasterID());
        }
    }

}
