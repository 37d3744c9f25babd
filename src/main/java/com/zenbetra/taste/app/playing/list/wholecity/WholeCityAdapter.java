/*
 * Turns each whole-city page from the server into a flat list of rows for a RecyclerView: a tag
 * header row for the latest section and one for the hot section, each followed by one row per
 * HDPlayFragment. append and reset keep dataList, and also the paging counters and poi map held in
 * wholeCityPage. Each row's type picks its holder in onCreateTViewHolder. Holders read dataList by
 * position and check neighbouring rows to draw section shadows and dividers. Fragment rows find
 * their place in the shared poi map and open a detail screen on click.
 */
package com.zenbetra.taste.app.playing.list.wholecity;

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
import com.zenbetra.taste.app.playing.list.near.NearAdapter;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDPoi;
import com.zenbetra.taste.components.rpc.http.model.HDWholeCityPage;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class WholeCityAdapter extends TRecyclerAdapter<HDWholeCityPage> {
    /* ###############################################################
	 * View Type
	 ################################################################*/
    public static final int TYPE_TAG = 1000;//tag标签
    public static final int TYPE_COMMON = 2000;//普通
    public static final int TYPE_SHOW = 2001;//演出
    public static final int TYPE_FILM = 2002;//电影


    /* ###############################################################
	 * Instance Variables
	 ################################################################*/
    private Context mContext;
    private LayoutInflater mInflater;
    private PictureService mPictureService;
    /**
     * Holds only the paging counters and the poi map across appends; the play lists themselves
     * live in dataList. It starts empty, so hasMore and poi lookups work before the first load.
     */
    private HDWholeCityPage wholeCityPage = HDWholeCityPage.empty();
    private CommonDip mDip;
    /**
     * Flattened rows in display order. Every holder reads it by position, and it is public so the
     * fragment can find the section of the top row for its floating header.
     */
    public List<ItemData> dataList = new ArrayList<ItemData>();

    /* ###############################################################
	 * Constructors
	 ################################################################*/
    public WholeCityAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mPictureService = TApplication.getPictureService();
        // mDip supplies the $10, $20 and $160 sizes used when binding holders.
        mDip = new CommonDip(context.getResources());
    }

    /* ###############################################################
	 * Public Methods
	 ################################################################*/

    /**
     * 重置数据, 通常用于下拉刷新
     *
     */
    @Override
    public void reset(HDWholeCityPage data) {
        wholeCityPage.setPage(0);
        wholeCityPage.setPageTotal(0);
        // Clearing the rows makes the new page replace the list rather than extend it; append then
        // sets the counters from data. The poi map is not cleared here.
        dataList.clear();
        append(data);
    }

    /**
     * 追加数据集合
     *
     */
    @Override
    public void append(HDWholeCityPage data) {
        // The counters always follow the last page appended, so hasMore and nextPage reflect that
        // page.
        this.wholeCityPage.setPage(data.getPage());
        this.wholeCityPage.setPageTotal(data.getPageTotal());
        // appendAll gets the adapter's poi map and the page's poi map; holders later look up each
        // fragment's poiID in wholeCityPage.poi.
        appendAll(wholeCityPage.poi, data.poi);
        // A section is added only when its list is non-null and non-empty, so an empty section
        // gets no header. Each item row repeats the section's icon and name, which lets the
        // fragment's floating header show the section of whichever row is on top.
        if (data.latestList != null && !data.latestList.isEmpty()) {
            ItemData itemData = new ItemData();
            itemData.type = TYPE_TAG;
            itemData.iconResId = R.drawable.whole_city_icon_latest;
            itemData.tagName = "全城最新";
            dataList.add(itemData);
            for (HDPlayFragment fragment : data.latestList) {
                ItemData itemData1 = new ItemData();
                // NearAdapter.getTypeInt maps the fragment's type to a view type. Latest rows keep
                // order -1, so they never show a ranking.
                itemData1.type = NearAdapter.getTypeInt(fragment.getType());
                itemData1.playFragment = fragment;
                itemData1.iconResId = R.drawable.whole_city_icon_latest;
                itemData1.tagName = "全城最新";
                dataList.add(itemData1);
            }
        }
        if (data.hotList != null && !data.hotList.isEmpty()) {
            ItemData itemData = new ItemData();
            itemData.type = TYPE_TAG;
            itemData.iconResId = R.drawable.whole_city_icon_hot;
            itemData.tagName = "全城最热";
            dataList.add(itemData);
            for (int i = 0; i < data.hotList.size(); i++) {
                HDPlayFragment fragment = data.hotList.get(i);
                ItemData itemData1 = new ItemData();
                itemData1.type = NearAdapter.getTypeInt(fragment.getType());
                itemData1.playFragment = fragment;
                // Ranks are 1-based within this page's hot list: the third entry gets order 3, and
                // with it the TOP·3 badge in the top-three style.
                itemData1.order = i + 1;
                itemData1.iconResId = R.drawable.whole_city_icon_hot;
                itemData1.tagName = "全城最热";
                dataList.add(itemData1);
            }
        }
        // One full refresh after both sections are added.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        return wholeCityPage.hasMore();
    }

    @Override
    public int nextPage() {
        return wholeCityPage.nextPage();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        TViewHolder holder = null;
        View itemView;
        switch (viewType) {
            case TYPE_TAG:
                itemView = mInflater.inflate(R.layout.list_item_whole_city_tag, parent, false);
                holder = new TagViewHolder(itemView);
                break;
            case TYPE_COMMON:
                itemView = mInflater.inflate(R.layout.list_item_play_near_common, parent, false);
                holder = new CommonViewHolder(itemView);
                break;
            case TYPE_SHOW:
                itemView = mInflater.inflate(R.layout.list_item_play_near_show, parent, false);
                holder = new ShowViewHolder(itemView);
                break;
            default:
                itemView = mInflater.inflate(R.layout.list_item_common_illegal, parent, false);
                holder = new TViewHolder(itemView) {
                    @Override
                    public void bindData(int position) {
                    }

                };
                break;
        }
        return holder;
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        // Holders read their own row from dataList by this position, so it must index the current
        // dataList.
        holder.bindData(position);
    }

    @Override
    public int getTItemViewType(int position) {
        return dataList.get(position).type;
    }

    @Override
    public int getTItemCount() {
        return dataList.size();
    }

    /**
     * One list row. For TYPE_TAG only iconResId and tagName matter. For fragment rows,
     * playFragment holds the content and iconResId and tagName name the section it belongs to.
     */
    public class ItemData {
        public int type;
        /**
         * -1 marks an unranked row; BaseViewHolder shows a ranking only when order is above 0.
         */
        public int order = -1;
        public HDPlayFragment playFragment;
        public int iconResId;
        public String tagName;
    }

    /* ###############################################################
	 * Inner Class
	 ################################################################*/
    private class TagViewHolder extends TViewHolder {
        @AutoInjector.ViewInject(R.id.tag)
        private TextView tag;

        public TagViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData item = dataList.get(position);
            // Header rows show the section icon as a left compound drawable next to the section
            // name.
            tag.setCompoundDrawablesWithIntrinsicBounds(item.iconResId, 0, 0, 0);
            tag.setText(item.tagName);
        }
    }

    /**
     * Binds the parts that common and show rows share, then calls the subclass's
     * bindData(HDPlayFragment) for its own views. fragment is stored at bind time, so onClick
     * opens the item the holder currently shows.
     */
    private abstract class BaseViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.divider)
        private View divider;
        @AutoInjector.ViewInject(R.id.image)
        protected TImageView image;
        @AutoInjector.ViewInject(R.id.title)
        protected TextView title;
        @AutoInjector.ViewInject(R.id.type)
        protected TextView type;
        @AutoInjector.ViewInject(R.id.poi_distance)
        private TextView poiDistance;
        @AutoInjector.ViewInject(R.id.avg)
        private TextView avg;
        @AutoInjector.ViewInject(R.id.shadow)
        private View shadow;
        @AutoInjector.ViewInject(R.id.top)
        protected ViewGroup top;
        @AutoInjector.ViewInject(R.id.ranking_layout)
        private LinearLayout rankingLayout;
        @AutoInjector.ViewInject(R.id.ranking)
        protected TextView ranking;
        @AutoInjector.ViewInject(R.id.reason)
        protected TextView reason;
        @AutoInjector.ViewInject(R.id.normal_price_layout)
        private LinearLayout normalPriceLayout;
        @AutoInjector.ViewInject(R.id.discount_price)
        private TextView normalDiscountPrice;
        @AutoInjector.ViewInject(R.id.original_price)
        private TextView normalOriginalPrice;

        HDPlayFragment fragment;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData item = dataList.get(position);
            fragment = item.playFragment;
            // A row directly below a section header gets the header shadow; any other row gets a
            // transparent background. Example: rows [tag, A, B, tag, C] give A and C the shadow,
            // and give B the divider because a header follows it. C, the last row, has no divider.
            int prePosition = position - 1;
            if (prePosition >= 0 && dataList.get(prePosition).type == TYPE_TAG) {
                shadow.setBackgroundResource(R.drawable.shadow_playing_tag);
            } else {
                shadow.setBackgroundResource(R.color.transparent);
            }
            int nextPosition = position + 1;
            if (nextPosition < dataList.size() && dataList.get(nextPosition).type == TYPE_TAG) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            // The margins are set again on every bind because holders are recycled between rows.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
            params.leftMargin = (int) mDip.$10;
            params.rightMargin = (int) mDip.$10;

            // The ranking shows only for hot-list rows that also have a suggestReason. Orders 1 to
            // 3 get the orange badge; order 4, for example, falls to the plain badge with
            // app_font_color1.
            if (item.order > 0 && !TextUtils.isEmpty(fragment.suggestReason)) {
                rankingLayout.setVisibility(View.VISIBLE);
                ranking.setText("TOP·" + item.order);
                reason.setText(fragment.suggestReason);
                if (item.order <= 3) {
                    ranking.setBackgroundResource(R.drawable.whole_city_icon_hot_top123);
                    ranking.setTextColor(mContext.getResources().getColor(R.color.app_font_color_orange));
                } else {
                    ranking.setBackgroundResource(R.drawable.whole_city_icon_hot_4then);
                    ranking.setTextColor(mContext.getResources().getColor(R.color.app_font_color1));
                }
            } else {
                rankingLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(fragment.typeName)) {
                type.setVisibility(View.VISIBLE);
                type.setText(fragment.typeName);
            } else {
                type.setVisibility(View.GONE);
            }
            // The title is rendered only when its view was injected.
            if (title != null) {
                ViewDisplayUtils.renderTextOrHide(title, fragment.name);
            }
            String poiID = fragment.poiID;
            // The place line is the poi name, followed by " · " and the area name when one exists;
            // poi X in area Y gives "X · Y". A missing poi or an empty name hides the line.
            HDPoi poi = wholeCityPage.poi.get(poiID);
            if (poi != null && !TextUtils.isEmpty(poi.name)) {
                String s = poi.name;
                if (!TextUtils.isEmpty(fragment.areaName)) {
                    s += " · " + fragment.areaName;
                }
                poiDistance.setVisibility(View.VISIBLE);
                poiDistance.setText(s);
            } else {
                poiDistance.setVisibility(View.GONE);
            }
            // Price display depends on the fragment type. Food and place rows show a per-person
            // average in avg; every other type shows the discount and original price pair, with
            // the original blank when oldAvg is null. A null avg hides both. avg is checked for
            // null before each use.
            if (fragment.avg != null) {
                if (fragment.getType() == HDPlayFragment.TYPE.P_FOOD || fragment.getType() == HDPlayFragment.TYPE.P_PLACE) {
                    normalPriceLayout.setVisibility(View.GONE);
                    if (avg != null) {
                        avg.setVisibility(View.VISIBLE);
                        avg.setText("人均：¥" + fragment.avg);
                    }
                } else {
                    if (avg != null) {
                        avg.setVisibility(View.GONE);
                    }
                    normalPriceLayout.setVisibility(View.VISIBLE);
                    normalDiscountPrice.setText(fragment.getPriceString());
                    if (fragment.oldAvg != null) {
                        normalOriginalPrice.setText(fragment.getOldPriceString());
                    } else {
                        normalOriginalPrice.setText("");
                    }
                }
            } else {
                normalPriceLayout.setVisibility(View.GONE);
                if (avg != null) {
                    avg.setVisibility(View.GONE);
                }
            }
            // The subclass hook runs after the shared fields, so whatever it sets wins for this
            // bind.
            bindData(fragment);
            setOnClickListener(this);
        }

        abstract void bindData(HDPlayFragment data);

        @Override
        public void onClick(View view) {
            // Packs the bound fragment and its poi, looked up again by poiID, into the detail. The
            // detail is passed to the detail screen together with the top view.
            HDFragmentDetail detail = new HDFragmentDetail();
            detail.suggestData = fragment;
            detail.poi = wholeCityPage.poi.get(fragment.poiID);
            TActivityNavigation.startFragmentDetailActivity(top, mContext, detail);
        }
    }

    /**
     * Show rows have a taller image area, the same URL in both image views, a description and a
     * show time.
     */
    private class ShowViewHolder extends BaseViewHolder {
        @AutoInjector.ViewInject(R.id.image2)
        protected TImageView image2;
        @AutoInjector.ViewInject(R.id.time)
        private TextView showTime;
        @AutoInjector.ViewInject(R.id.desc)
        protected TextView desc;

        public ShowViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindData(HDPlayFragment data) {
            title.setSingleLine(false);
            title.setMaxLines(3);
            ViewDisplayUtils.renderTextOrHide(desc, fragment.desc);
            // The image height keeps a 300:185 ratio to the screen width minus mDip.$20. A 1080 px
            // wide screen with mDip.$20 at 60 px gives 1020 * 185 / 300 = 629 px. A zero width
            // falls back to mDip.$160.
            int width = mContext.getResources().getDisplayMetrics().widthPixels;
            int imageHeight;
            if (width == 0) {
                imageHeight = (int) mDip.$160;
            } else {
                imageHeight = (int) ((width - (int) mDip.$20) * 185F / 300);
            }
            top.getLayoutParams().height = imageHeight;
            ViewDisplayUtils.displayFragmentImage(mPictureService, data.imgURL, image, 119);
            ViewDisplayUtils.displayFragmentImage(mPictureService, data.imgURL, image2, 119);
            // An empty time hides the line instead of showing the prefix alone.
            if (!TextUtils.isEmpty(data.time)) {
                showTime.setVisibility(View.VISIBLE);
                showTime.setText("演出时间：" + data.time);
            } else {
                showTime.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Common rows only add the single image; every other field comes from BaseViewHolder.
     */
    private class CommonViewHolder extends BaseViewHolder {

        public CommonViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindData(HDPlayFragment data) {
            ViewDisplayUtils.displayFragmentImage(mPictureService, fragment.imgURL, image, 118);
        }
    }


}
