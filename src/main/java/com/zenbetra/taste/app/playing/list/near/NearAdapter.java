/*
 * Turns pages of nearby play items into a sectioned recycler list, one section per time period.
 * Each HDNearPage passed to append is merged into the adapter's own nearPage (paging ids, fragment
 * list, poi map) and flattened into dataList as a tag row, one row per fragment and, on the last
 * page, an end row. getViewType reads the row type from dataList, onCreateContentView picks a
 * layout and holder for it, and each holder's bindData reads its row back from dataList by
 * position. Content rows look up their poi in the merged map and measure distance from the stored
 * location. A fresh list starts with reset or setEmpty, which clear the merged state, because
 * append only adds.
 */
package com.zenbetra.taste.app.playing.list.near;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TLocationManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDNearPage;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDPoi;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.recyclerview.zoom.RecyclerViewHeaderAdapter;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class NearAdapter extends RecyclerViewHeaderAdapter<TViewHolder> {

    private Context mContext;
    private LayoutInflater inflater;

    private PictureService mPictureService;
    private CommonDip mDip;

    /**
     * Accumulates state from every appended page; the reset methods clear its list and poi in
     * place rather than replacing the object.
     */
    private HDNearPage nearPage = HDNearPage.empty();
    /**
     * One ItemData per content row; holders index it with the position given to bindData, so it
     * must change only together with a notify call.
     */
    public List<ItemData> dataList = new ArrayList<ItemData>();

    /**
     * View types double as row kinds; getTypeInt maps fragment types it does not know to
     * TYPE_ILLEGAL, which gets a placeholder row.
     */
    public static final int TYPE_TAG = 1000;
    public static final int TYPE_NO_DATA  = 1401;
    public static final int TYPE_EXCEPTION_DATA = 1402;
    public static final int TYPE_COMMON   = 2000;
    public static final int TYPE_SHOW     = 2001;
    public static final int TYPE_FILM     = 2002;
    private static final int TYPE_ILLEGAL = 1999;

    public NearAdapter(Context context) {
        super(context);
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        mPictureService = TApplication.getPictureService();
        mDip = new CommonDip(mContext.getResources());

        // The location is captured here and refreshed only by reset(HDNearPage) and setEmpty, so
        // every page appended after that measures distances from the same fix.
        location = TLocationManager.getLastLocation(context);
    }

    /**
     * A null or empty next id from the latest page means there is nothing more to load.
     */
    public boolean hasMore() {
        return !TextUtils.isEmpty(nearPage.nextTimeID);
    }

    /**
     * Delegates to nearPage, whose page number append copies from each incoming page.
     */
    public int nextPage() {
        return nearPage.nextPage();
    }

    public String getId() {
        return nearPage.id;
    }

    public String getNextId() {
        return nearPage.nextTimeID;
    }

    /**
     * Replaces the whole list with one caller-built row, for example a TYPE_NO_DATA item whose
     * note, button and listeners NoDataHolder shows. The location is not refreshed and nextTimeID
     * is left as it was.
     */
    public void reset (ItemData noDataObject) {
        nearPage.list.clear();
        nearPage.poi.clear();
        nearPage.id = null;
        dataList.clear();
        dataList.add(noDataObject);
        notifyDataSetChanged();
    }

    /**
     * Clears the merged state and rows, then lets append rebuild them; the notify happens inside
     * append.
     */
    public void reset (HDNearPage page) {
        location = TLocationManager.getLastLocation(mContext);
        nearPage.list.clear();
        nearPage.poi.clear();
        nearPage.id = null;
        dataList.clear();
        append(page);
    }

    /**
     * Clears like reset, but adds at most one row instead of the page's items: an exception row
     * with the period name and a fixed note, using the 10dp divider. With no period the list ends
     * up empty. The page's list, poi map and paging ids are not merged.
     */
    public void setEmpty (HDNearPage page) {
        location = TLocationManager.getLastLocation(mContext);
        nearPage.list.clear();
        nearPage.poi.clear();
        nearPage.id = null;
        dataList.clear();

        if (page.getPeriod() != null) {
            ItemData itemData = new ItemData();
            itemData.type = TYPE_EXCEPTION_DATA;
            itemData.iconResId = R.drawable.play_icon_near_exception_data_empty_period;
            itemData.note = page.getPeriod().chineseName + "暂时没有值得尝试的好去处...";
            itemData.using10dpDivider = true;
            dataList.add(itemData);
        }
        notifyDataSetChanged();
    }

    /**
     * Read by BaseViewHolder for distances; it is not checked for null there.
     */
    Location location;
    public void append(HDNearPage page) {

        // Paging fields are copied even when the page has no list, so hasMore and nextPage always
        // follow the most recent page.
        nearPage.setPage(page.getPage());
        nearPage.setPageTotal(page.getPageTotal());
        nearPage.id = page.id;
        nearPage.nextTimeID = page.getNextTimeID();

        // With a null list, only the poi merge and notify below run, and no rows are added.
        if (page.list != null) {
            nearPage.list.addAll(page.list);
            HDNearPage.PERIOD period = page.getPeriod();
            if (period == null) {
                // When the page has a list but no period, this merges the poi map and notifies,
                // then returns before any row is added.
                if (page.poi != null) {
                    nearPage.poi.putAll(page.poi);
                }
                notifyDataSetChanged();
                return;
            }
            // Each appended page with a period starts its own section, so two pages of the same
            // period produce two tag rows.
            ItemData tagData = new ItemData();
            tagData.type = TYPE_TAG;
            tagData.iconResId = period.iconResId;
            tagData.tagName = period.chineseName;
            tagData.desc = page.getDesc();
            dataList.add(tagData);

            // Rows come from getRealList() rather than page.list. Each row carries the period
            // icon, name and description, and the section list that onClick turns into detail
            // pages.
            for (int i = 0; i < page.getRealList().size(); i++) {
                HDPlayFragment playFragment = page.getRealList().get(i);
                ItemData itemData = new ItemData();
                // Fragment types that getTypeInt does not map become TYPE_ILLEGAL rows.
                itemData.type = getTypeInt(playFragment.getType());
                itemData.fragment = playFragment;
                itemData.fragments = page.getRealList();
                itemData.iconResId = period.iconResId;
                itemData.tagName = period.chineseName;
                itemData.desc = page.getDesc();
                dataList.add(itemData);
            }

            // The end row is added only when this page's own next id is empty; its note comes from
            // the ConfigManager key shown.
            boolean isLastPage = TextUtils.isEmpty(page.getNextTimeID());
            if (isLastPage) {
                ItemData itemData = new ItemData();
                itemData.type = TYPE_EXCEPTION_DATA;
                itemData.topDivider = true;
                itemData.iconResId = R.drawable.play_icon_near_exception_data_the_end;
                itemData.note = ConfigManager.get().get("MSG_HOME_FOOTERVIEW_TITLE");
                dataList.add(itemData);
            }
        }

        // putAll replaces entries with the same poi id by the newer page's value. Rows bind after
        // the notify, so they see the merged map.
        if (page.poi != null) {
            nearPage.poi.putAll(page.poi);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public TViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        TViewHolder vh;
        // TYPE_FILM and TYPE_ILLEGAL have no case, so they fall to the default placeholder, whose
        // bindData leaves the view untouched.
        switch (viewType) {
            case TYPE_TAG:
                View viewTag = inflater.inflate(R.layout.list_item_near_tag, parent, false);
                vh = new TagHolder(viewTag);
                break;
            case TYPE_NO_DATA:
                View viewNoData = inflater.inflate(R.layout.list_item_near_no_data, parent, false);
                vh = new NoDataHolder(viewNoData);
                break;
            case TYPE_EXCEPTION_DATA:
                View viewExceptionData = inflater.inflate(R.layout.list_item_near_exception_data, parent, false);
                vh = new ExceptionDataHolder(viewExceptionData);
                break;
            case TYPE_COMMON:
                View viewCommon = inflater.inflate(R.layout.list_item_play_near_common, parent, false);
                vh = new CommonViewHolder(viewCommon);
                break;
            case TYPE_SHOW:
                View viewShow = inflater.inflate(R.layout.list_item_play_near_show, parent, false);
                vh = new ShowViewHolder(viewShow);
                break;
            default:
                View viewIllegal = inflater.inflate(R.layout.list_item_common_illegal, parent, false);
                vh = new TViewHolder(viewIllegal) {
                    @Override
                    public void bindData(int position) {
                    }
                };
        }
        return vh;
    }

    @Override
    public int getViewType(int position) {
        return dataList.get(position).type;
    }

    /**
     * Six fragment types share the common layout and E_SHOW has its own; every other type becomes
     * TYPE_ILLEGAL.
     */
    public static int getTypeInt(HDPlayFragment.TYPE type) {
        switch (type) {
            case P_FOOD:
            case P_PLACE:
            case P_SCINIC:
            case E_ACTIVE:
            case E_F_COUPON:
            case E_P_COUPON: return TYPE_COMMON;
            case E_SHOW:     return TYPE_SHOW;
            default:         return TYPE_ILLEGAL;
        }
    }

    @Override
    public void onBindView(TViewHolder view, int position) {
        view.bindData(position);
    }

    private class TagHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.time)
        private TextView time;

        @AutoInjector.ViewInject(R.id.time_desc)
        private TextView timeDesc;

        @AutoInjector.ViewInject(R.id.divider)
        private View divider;

        public TagHolder(View itemView) {
            super(itemView);
        }

        /**
         * The period icon is drawn to the left of the time text through its compound drawable.
         */
        @Override
        public void bindData(int position) {
            ItemData itemData = dataList.get(position);
            time.setCompoundDrawablesWithIntrinsicBounds(itemData.iconResId, 0, 0, 0);
            time.setText(itemData.tagName);
            timeDesc.setText(itemData.desc);
        }
    }

    private class NoDataHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.image)
        private ImageView image;

        @AutoInjector.ViewInject(R.id.note)
        private TextView note;

        @AutoInjector.ViewInject(R.id.button)
        private TextView button;

        public NoDataHolder(View itemView) {
            super(itemView);
        }

        /**
         * Visibility is set in both branches because holders are recycled, and listeners are set
         * even when null so a previous row's handler is cleared.
         */
        @Override
        public void bindData(int position) {
            ItemData itemData = dataList.get(position);

            if (itemData.iconResId == 0) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(itemData.iconResId);
            }

            if (itemData.note == null) {
                note.setVisibility(View.GONE);
            } else {
                note.setVisibility(View.VISIBLE);
                note.setText(itemData.note);
            }
            note.setOnClickListener(itemData.clickOnNote);

            if (itemData.button == null) {
                button.setVisibility(View.GONE);
            } else {
                button.setVisibility(View.VISIBLE);
                button.setText(itemData.button);
            }
            button.setOnClickListener(itemData.clickOnButton);
        }
    }

    private class ExceptionDataHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.top_divider)
        private View topDivider;

        @AutoInjector.ViewInject(R.id.icon)
        private ImageView icon;

        @AutoInjector.ViewInject(R.id.note)
        private TextView note;

        @AutoInjector.ViewInject(R.id.divider)
        private View divider;

        @AutoInjector.ViewInject(R.id.divider10dp)
        private View divider10dp;

        public ExceptionDataHolder(View itemView) {
            super(itemView);
        }

        /**
         * topDivider is set only for the end-of-list row, and using10dpDivider only by setEmpty;
         * one of the two dividers is always visible.
         */
        @Override
        public void bindData(int position) {
            ItemData itemData = dataList.get(position);

            if (itemData.topDivider) {
                topDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.GONE);
            }

            if (itemData.iconResId == 0) {
                icon.setVisibility(View.GONE);
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(itemData.iconResId);
            }

            if (itemData.note == null) {
                note.setVisibility(View.GONE);
            } else {
                note.setVisibility(View.VISIBLE);
                note.setText(itemData.note);
            }
            note.setOnClickListener(itemData.clickOnNote);

            if (itemData.using10dpDivider) {
                divider.setVisibility(View.GONE);
                divider10dp.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
                divider10dp.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shared binding for fragment rows: position-dependent decoration, type, title, poi distance
     * and price. Subclasses add layout-specific views through bindData(HDPlayFragment), which runs
     * last.
     */
    private abstract class BaseViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.top)
        protected ViewGroup top;

        @AutoInjector.ViewInject(R.id.shadow)
        private View shadow;

        @AutoInjector.ViewInject(R.id.image)
        protected TImageView image;

        @AutoInjector.ViewInject(R.id.type)
        protected TextView type;

        @AutoInjector.ViewInject(R.id.title)
        protected TextView title;

        @AutoInjector.ViewInject(R.id.poi_distance)
        private TextView poiDistance;

        @AutoInjector.ViewInject(R.id.avg)
        private TextView avg;

        @AutoInjector.ViewInject(R.id.normal_price_layout)
        private LinearLayout normalPriceLayout;

        @AutoInjector.ViewInject(R.id.discount_price)
        private TextView normalDiscountPrice;

        @AutoInjector.ViewInject(R.id.original_price)
        private TextView normalOriginalPrice;

        @AutoInjector.ViewInject(R.id.divider)
        private View divider;

        /**
         * Kept from the latest bind so that onClick knows which section and fragment was tapped.
         */
        NearAdapter.ItemData itemData;
        HDPlayFragment fragment;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            itemData = dataList.get(position);
            fragment = itemData.fragment;

            // A row directly after a tag is the first of its section and gets the tag shadow;
            // position 0 always gets the transparent one.
            if (position-1 >= 0
                    && dataList.get(position-1).type == TYPE_TAG) {
                shadow.setBackgroundResource(R.drawable.shadow_playing_tag);
            } else {
                shadow.setBackgroundResource(R.color.transparent);
            }

            // A row directly before a tag is the last of its section and shows the divider; the
            // final row of the list shows none.
            if (position+1 < dataList.size()
                    && dataList.get(position+1).type == TYPE_TAG) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            // Horizontal margins are written on every bind, using the 10-unit dip value.
            ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
            topParams.leftMargin = (int) mDip.$10;
            topParams.rightMargin = (int) mDip.$10;

            if (!TextUtils.isEmpty(fragment.typeName)) {
                type.setVisibility(View.VISIBLE);
                type.setText(fragment.typeName);
            } else {
                type.setVisibility(View.GONE);
            }

            // Null-checked because a layout may not contain this view.
            if (title != null) {
                ViewDisplayUtils.renderTextOrHide(title, fragment.name);
            }

            String poiID = fragment.poiID;
            HDPoi hdPoi = nearPage.poi.get(poiID);
            // The distance line needs a poi with a name. The distance itself is measured to the
            // fragment's own coordinates, not to the poi's.
            if (hdPoi == null || TextUtils.isEmpty(hdPoi.name)) {
                poiDistance.setVisibility(View.GONE);
            }
            else {
                double myLat = location.getLatitude();
                double myLng = location.getLongitude();
                // The float distance is truncated before formatting, e.g. 1234.7 becomes 1234.
                float distance = TLocationManager.calculateLineDistance(myLat, myLng, fragment.lat, fragment.lng);
                String poiName = hdPoi.name + " · " + ViewDisplayUtils.distanceString((int) distance);
                poiDistance.setVisibility(View.VISIBLE);
                poiDistance.setText(poiName);
            }

            // Food and place rows show only the average; other types show the discount price
            // layout; rows without avg show neither.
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
                    // The original price is blanked rather than left alone, so a recycled view
                    // never shows the previous row's value.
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

            bindData(fragment);
            // The holder itself becomes the click handler, so a tap opens the detail pages for
            // this row's section.
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Builds one detail per fragment in the tapped row's section, paired with its poi from
            // the merged map (null when absent). The clicked fragment's index in that list selects
            // the first page shown, and indexOf gives -1 if it is missing.
            ArrayList<HDFragmentDetail> suggests = new ArrayList<HDFragmentDetail>();
            for (HDPlayFragment playFragment : itemData.fragments) {
                HDFragmentDetail detail = new HDFragmentDetail();
                detail.suggestData = playFragment;
                detail.poi = nearPage.poi.get(playFragment.poiID);
                suggests.add(detail);
            }
            TActivityNavigation.startFragmentDetailActivity(
                    top, mContext,
                    itemData.tagName,
                    suggests,
                    itemData.fragments.indexOf(fragment));
        }

        abstract void bindData (HDPlayFragment fragment);
    }

    private class CommonViewHolder extends BaseViewHolder {

        public CommonViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindData(HDPlayFragment fragment) {
            ViewDisplayUtils.displayFragmentImage(mPictureService, fragment.imgURL, image, 118);
        }
    }

    private class ShowViewHolder extends BaseViewHolder {

        @AutoInjector.ViewInject(R.id.desc)
        protected TextView desc;

        @AutoInjector.ViewInject(R.id.image2)
        protected TImageView image2;

        @AutoInjector.ViewInject(R.id.time)
        private TextView showTime;

        public ShowViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bindData(HDPlayFragment fragment) {
            title.setSingleLine(false);
            title.setMaxLines(3);

            ViewDisplayUtils.renderTextOrHide(desc, this.fragment.desc);

            int margin =
                    (int) (mDip.$20);
            int imageWidth =
                    mContext.getResources().getDisplayMetrics().widthPixels;
            int imageHeight;
            // A width of 0 falls back to the 160 dip height.
            if (imageWidth == 0) {
                imageHeight = (int) mDip.$160;
            } else {
                // The height is width minus margin, scaled by 185/300. With a width of 1080 and a
                // margin of 40, it is 1040 * 185 / 300 = 641 after truncation.
                imageHeight = (int)(((float) (imageWidth - margin) * 185) / 300);
            }
            top.getLayoutParams().height = imageHeight;

            // The same image URL is loaded into both image views with the same size argument.
            ViewDisplayUtils.displayFragmentImage(mPictureService, fragment.imgURL, image, 119);
            ViewDisplayUtils.displayFragmentImage(mPictureService, fragment.imgURL, image2, 119);

            if (TextUtils.isEmpty(fragment.time)) {
                showTime.setVisibility(View.GONE);
            } else {
                showTime.setVisibility(View.VISIBLE);
                showTime.setText("演出时间：" + fragment.time);
            }
        }
    }

    /**
     * One list row. Its defaults describe an empty row: an illegal type, no icon (0 hides it), and
     * a null note and button, which hide those views.
     */
    public static class ItemData {
        public int type = TYPE_ILLEGAL;
        public int iconResId = 0;
        public String tagName;
        public String desc;
        public HDPlayFragment fragment;
        /**
         * The fragment list of the row's section, which onClick turns into the detail list.
         */
        ArrayList<HDPlayFragment> fragments;

        /**
         * Set only for the end-of-list row, to show the divider above it.
         */
        boolean topDivider = false;

        CharSequence note = null;
        View.OnClickListener clickOnNote = null;

        CharSequence button = null;
        View.OnClickListener clickOnButton = null;

        /**
         * Makes ExceptionDataHolder show the 10dp divider in place of the normal one.
         */
        boolean using10dpDivider = false;
    }
}
