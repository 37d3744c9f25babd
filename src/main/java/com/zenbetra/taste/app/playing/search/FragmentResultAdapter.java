/*
 * Shows accumulated search results as a list: the adapter keeps one page object of its own and
 * merges each loaded page into it. reset() empties the stored items and POI entries, then append()
 * copies in the paging info and adds the new items, so hasMore() and nextPage() follow the latest
 * response. Each row shows an image, the name, a show time for E_SHOW items, a price block chosen
 * by type, and a POI name looked up from the page's POI entries. Clicking a row opens the detail
 * screen with that item and its POI.
 */
package com.zenbetra.taste.app.playing.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentSearchPage;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDPoi;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class FragmentResultAdapter extends TRecyclerAdapter<HDFragmentSearchPage> {
    private LayoutInflater mInflater;
    private Context mContext;
    private PictureService mPictureService;
    /**
     * Incoming pages are merged into this object rather than replacing it, so its list and POI
     * entries grow across page loads until reset() clears them.
     */
    HDFragmentSearchPage searchPage = HDFragmentSearchPage.empty();

    public FragmentResultAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mPictureService = TApplication.getPictureService();
    }

    @Override
    public void reset(HDFragmentSearchPage searchPage) {
        // Clearing here means a fresh first page drops earlier results; page and total are then
        // overwritten by append().
        this.searchPage.list.clear();
        this.searchPage.poi.clear();

        append(searchPage);
    }

    @Override
    public void append(HDFragmentSearchPage searchPage) {
        // Page number and total come from the newest response, so paging decisions always use the
        // last page loaded.
        this.searchPage.setPage(searchPage.getPage());
        this.searchPage.setPageTotal(searchPage.getPageTotal());
        appendAll(this.searchPage.list, searchPage.list);
        appendAll(this.searchPage.poi, searchPage.poi);
        notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        return searchPage.hasMore();
    }

    @Override
    public int nextPage() {
        return searchPage.nextPage();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.list_item_search_result, parent, false);
        return new ResultViewHolder(itemView);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        // Rows come only from the list; POI entries are lookup data and add no rows.
        return searchPage.list.size();
    }

    class ResultViewHolder extends TViewHolder implements View.OnClickListener {
        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;

        @AutoInjector.ViewInject(R.id.name)
        private TextView name;

        @AutoInjector.ViewInject(R.id.time)
        private TextView time;

        @AutoInjector.ViewInject(R.id.poi_name)
        private TextView poiName;

        @AutoInjector.ViewInject(R.id.avg)
        private TextView avg;

        @AutoInjector.ViewInject(R.id.normal_price_layout)
        private LinearLayout normalPriceLayout;

        @AutoInjector.ViewInject(R.id.original_price)
        private TextView normalOriginalPrice;

        @AutoInjector.ViewInject(R.id.discount_price)
        private TextView normalDiscountPrice;

        HDPlayFragment playFragment;

        public ResultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Kept on the holder so onClick uses the item from the latest bind; a recycled holder
            // gets a new item here.
            playFragment = searchPage.list.get(position);
            //图片
            ViewDisplayUtils.displayFragmentImage(mPictureService, playFragment.imgURL, image,
                    121);
            //名字
            name.setText(playFragment.name);

            //演出时间
            if (playFragment.getType() == HDPlayFragment.TYPE.E_SHOW && !TextUtils
                    .isEmpty(playFragment.time)) {
                // The time row appears only for E_SHOW items with non-empty time text; every other
                // case sets GONE, so a recycled row does not keep an earlier item's time.
                time.setVisibility(View.VISIBLE);
                time.setText("演出时间：" + playFragment.time);
            } else {
                time.setVisibility(View.GONE);
            }

            //价格
            if (playFragment.avg != null) {
                // Food and place items show one per-person average; any other type with an average
                // shows the discount price from getPriceString() plus an original price taken from
                // oldAvg.
                if (playFragment.getType() == HDPlayFragment.TYPE.P_FOOD
                        || playFragment.getType() == HDPlayFragment.TYPE.P_PLACE) {
                    normalPriceLayout.setVisibility(View.GONE);
                    avg.setVisibility(View.VISIBLE);
                    avg.setText("人均：¥" + playFragment.avg);
                } else {
                    normalPriceLayout.setVisibility(View.VISIBLE);
                    avg.setVisibility(View.GONE);
                    normalDiscountPrice.setText(playFragment.getPriceString());
                    if (playFragment.oldAvg != null) {
                        normalOriginalPrice.setText(
                                ViewDisplayUtils.removePointZero(playFragment.oldAvg.floatValue()));
                    } else {
                        // Cleared when there is no oldAvg so a recycled row does not show the
                        // previous item's original price.
                        normalOriginalPrice.setText("");
                    }
                }
            } else {
                // With no average, both price views are hidden whatever the type.
                normalPriceLayout.setVisibility(View.GONE);
                avg.setVisibility(View.GONE);
            }

            //其他
            String poiID = playFragment.poiID;
            // The POI is found by the item's poiID; when it is missing or its name is empty, the
            // POI row is hidden.
            HDPoi poi = searchPage.poi.get(poiID);
            if (poi != null && !TextUtils.isEmpty(poi.name)) {
                poiName.setVisibility(View.VISIBLE);
                poiName.setText(poi.name);
            } else {
                poiName.setVisibility(View.GONE);
            }
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            HDFragmentDetail mData = new HDFragmentDetail();
            mData.suggestData = playFragment;
            // The POI is looked up again at click time and may be null when the page has no entry
            // for this poiID.
            mData.poi = searchPage.poi.get(playFragment.poiID);
            TActivityNavigation
                    .startFragmentDetailActivity(getContentView(), mContext, mData);
        }
    }
}
