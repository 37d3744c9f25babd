/*
 * Shows a paged, pull-to-refresh list of tenants filtered by scene, area, tag and sort order, with
 * the first filter values taken from intent extras. Startup begins location updates and polls for
 * a location fix for a few seconds before the first load. getData fetches one page from the tenant
 * list URL and either resets or appends the list adapter; pull-to-refresh and any filter change
 * reload page 1, while reaching the last item loads the next page. The area, tag and sort tabs
 * share one cover panel: conditionType records which tab opened it, and FilterConditionAdapter
 * fills it with options whose click writes back into the activity's filter fields, relabels the
 * tabs and reloads.
 */
package com.zenbetra.taste.app.discovery.sieve;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TLocationManager;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.discovery.HotArea;
import com.zenbetra.taste.app.model.discovery.HotTag;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDDiscoveryFilterPage;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

public class DiscoveryFilterActivity extends TBaseActivity implements TRecyclerView.OnLastItemVisibleListener {

    /**
     * Page number of the first request; getData uses it to choose between replacing and appending
     * rows, and between showing an error state or not.
     */
    public static final int FIRST_PAGE = 1;
    private DiscoveryFilterAdapter mAdapter;
    @AutoInjector.ViewInject(R.id.condition_tab_divider)
    private View conditionTabDivider;
    @AutoInjector.ViewInject(R.id.condition_tab)
    private View conditionTab;
    @AutoInjector.ViewInject(R.id.hot_area)
    private TextView tvArea;
    @AutoInjector.ViewInject(R.id.hot_tag)
    private TextView tvTag;
    @AutoInjector.ViewInject(R.id.cover)
    private LinearLayout cover;
    @AutoInjector.ViewInject(R.id.cover_container)
    private TRecyclerView coverContainer;
    @AutoInjector.ViewInject(R.id.sort)
    private TextView tvSort;

    //传过来的从数据
    private String title = "探店";
    /**
     * Filter values sent with every request, where "all" means no restriction; onCreate replaces
     * them from extras, and the cover panel later changes area, tag and sort.
     */
    private String sceneID = "all";
    private String areaID = "all";
    private String areaName = "全部商圈";
    private String tagID = "all";
    private String tagName = "全部类别";
    private String sort = "taste";
    private String sortName = "推荐排序";
    //是否隐藏筛选tab
    private boolean hideConditionTab = false;

    /**
     * Options shown in the sort panel, in display order; the chosen option's id is sent as the
     * sort parameter.
     */
    List<Sort> sorts = new ArrayList<>();

    @AutoInjector.ViewInject(R.id.pull_to_refresh)
    protected PullToRefreshView mPullToRefreshView;
    @AutoInjector.ViewInject(R.id.recycler_view)
    protected TRecyclerView mRecyclerView;
    private CommonDip mDip;

    /**
     * Builds the four sort options; the first one's id matches the default sort "taste", so it is
     * highlighted when no sort extra is given.
     */
    public DiscoveryFilterActivity() {
        Sort sort1 = new Sort();
        sort1.id = "taste";
        sort1.name = "推荐排序";
        sorts.add(sort1);

        Sort sort2 = new Sort();
        sort2.id = "distance";
        sort2.name = "离我最近";
        sorts.add(sort2);

        Sort sort3 = new Sort();
        sort3.id = "avgPriceUp";
        sort3.name = "人均最低";
        sorts.add(sort3);

        Sort sort4 = new Sort();
        sort4.id = "avgPriceDown";
        sort4.name = "人均最高";
        sorts.add(sort4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getStringExtra falls back to the default for a missing or empty extra, so an empty
        // string never clears a filter.
        title = getStringExtra("title", "探店");
        sceneID = getStringExtra("sceneID", "all");
        tagID = getStringExtra("tagID", "all");
        tagName = getStringExtra("tagName", "全部类别");
        areaID = getStringExtra("areaID", "all");
        areaName = getStringExtra("areaName", "全部商圈");
        sort = getStringExtra("sort", "taste");
        sortName = getStringExtra("sortName", "推荐排序");

        hideConditionTab = getIntent().getBooleanExtra("hideConditionTab", false);

        setContentView(R.layout.activity_discovery_filter);
        // With the tab hidden, filters come only from the extras; the tab labels are set only when
        // the tab is shown.
        if (hideConditionTab) {
            conditionTabDivider.setVisibility(View.GONE);
            conditionTab.setVisibility(View.GONE);
        } else {
            conditionTabDivider.setVisibility(View.VISIBLE);
            conditionTab.setVisibility(View.VISIBLE);
            setTabSelectedName();
        }
        mDip = new CommonDip(getResources());

        setCustomTitleText(title);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        coverContainer.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DiscoveryFilterAdapter(this);
        // The list adapter is given the starting tag and area ids once, here.
        mAdapter.selectedTagID = tagID;
        mAdapter.selectedAreaID = areaID;
        ScaleInAnimationAdapter scaleAdapter = new ScaleInAnimationAdapter(mAdapter);
        // setFirstOnly(false) makes the scale-in animation run each time an item is bound, not
        // only the first time it appears.
        scaleAdapter.setFirstOnly(false);
        mRecyclerView.setAdapter(scaleAdapter);
        mRecyclerView.setOnLastItemVisibleListener(this);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(FIRST_PAGE);
            }
        });
        // Location updates start here and are stopped in onDestroy.
        TLocationManager.getInstance().start();
        // After 100 ms the refresh spinner is shown and the location wait begins, which itself
        // waits another 100 ms before its first check.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshView.setRefreshing(true);
                waitLocationService();
            }
        }, 100);


    }

    /**
     * Counts location checks that found no fix; waitLocationService compares it with 4 to stop
     * retrying.
     */
    private int retryTime = 0; //重试次数
    private Runnable runnable;
    private long waitingTime = 1000; //等待1s，继续尝试

    /**
     * A fix with non-zero latitude and longitude loads page 1 at once; otherwise the check repeats
     * every second. Trace: checks with retryTime 0, 1, 2 and 3 fail and increment it, and the
     * fifth check, seeing 4, loads anyway, about 4.1 seconds after the first check.
     */
    public void waitLocationService() {
        runnable = new Runnable() {
            @Override
            public void run() {
                Location lastLocation = TLocationManager.getLastLocation(TApplication.getContext());
                if (lastLocation.getLatitude() != 0 && lastLocation.getLongitude() != 0) {
                    getData(FIRST_PAGE);
                } else if (retryTime == 4) {
                    getData(FIRST_PAGE);
                } else {
                    retryTime++;
                    handler.postDelayed(this, waitingTime);
                }
            }
        };
        handler.postDelayed(runnable, 100);

    }

    @Override
    public void onDestroy() {
        // Removing the reposted runnable stops a pending location retry from calling getData after
        // the activity is gone.
        super.onDestroy();
        TLocationManager.getInstance().stop();
        if (runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Returns the intent's string extra, or defaultValue when it is null or empty.
     */
    public String getStringExtra(String name, String defaultValue) {
        String string = getIntent().getStringExtra(name);
        if (!TextUtils.isEmpty(string)) {
            return string;
        }
        return defaultValue;
    }

    public void getData(final int page) {
        // The anonymous TypeToken subclass keeps the full generic type so the response is parsed
        // as HDData of HDDiscoveryFilterPage.
        Type type = new TypeToken<HDData<HDDiscoveryFilterPage>>() {
        }.getType();
        // Every current filter field goes into the URL, so a filter change must be stored before
        // getData is called.
        String url = UrlManager.getTenantListUrl(tagID, areaID, sceneID, sort, page);
        new SimpleRequest<HDData<HDDiscoveryFilterPage>>(type, Request.Method.GET, url) {
            @Override
            public void onSuccess(HDData<HDDiscoveryFilterPage> resp) {
                // On page 1, a null response body, a null list or an empty list shows the empty
                // state; otherwise the adapter's content is replaced.
                if (page == FIRST_PAGE) {
                    if (resp.getData() == null || resp.getData().getList() == null || resp.getData().getList().isEmpty()) {
                        mAdapter.setAdapterNoResult(R.drawable.exclusive_icon_nearby_empty, "没找到你想要的，去看看别的");
                    } else {
                        mAdapter.setSuccess();
                        mAdapter.reset(resp.getData());
                    }
                } else {
                    mAdapter.append(resp.getData());
                }
            }

            @Override
            public void onResponse(HDData<HDDiscoveryFilterPage> response) {
                // Both spinners are stopped here, after the base handling, whatever the page.
                super.onResponse(response);
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }

            @Override
            public void onException(VolleyError error) {
                super.onException(error);
                // Only a page-1 failure switches to the network error state; a failed later page
                // keeps the rows already loaded.
                if (page == FIRST_PAGE) {
                    mAdapter.setInternetError();
                }
                mPullToRefreshView.setRefreshing(false);
                mRecyclerView.setLastItemVisibleRefresh(false);
            }
        };
    }

    @Override
    public void onLastItemVisible() {
        // Loads the page the adapter reports as next, or shows the no-more-data text when it
        // reports none.
        if (mAdapter.hasMore()) {
            getData(mAdapter.nextPage());
        } else {
            mPullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }

    /**
     * Which panel the cover last showed; 0 before any tab is tapped. The TYPE_ values also serve
     * as FilterConditionAdapter's mType.
     */
    int conditionType = 0;
    static final int TYPE_AREA = 1;
    static final int TYPE_TAG = 2;
    static final int TYPE_SORT = 3;

    @AutoInjector.ListenerInject(R.id.hot_area)
    private void clickOnSelectArea() {
        // Tapping the tab whose panel is open closes it; tapping it while the cover is hidden, or
        // while another tab's panel is open, shows this tab's options.
        if (cover.getVisibility() == View.VISIBLE && conditionType == TYPE_AREA) {
            updateTabSelectedStatus(-1);
            cover.setVisibility(View.GONE);
        } else {
            conditionType = TYPE_AREA;
            updateTabSelectedStatus(TYPE_AREA);
            cover.setVisibility(View.VISIBLE);
        }
    }

    @AutoInjector.ListenerInject(R.id.hot_tag)
    private void clickOnSelectTag() {
        if (cover.getVisibility() == View.VISIBLE && conditionType == TYPE_TAG) {
            updateTabSelectedStatus(-1);
            cover.setVisibility(View.GONE);
        } else {
            conditionType = TYPE_TAG;
            updateTabSelectedStatus(TYPE_TAG);
            cover.setVisibility(View.VISIBLE);
        }
    }

    @AutoInjector.ListenerInject(R.id.sort)
    private void clickOnSort() {
        if (cover.getVisibility() == View.VISIBLE && conditionType == TYPE_SORT) {
            updateTabSelectedStatus(-1);
            cover.setVisibility(View.GONE);
        } else {
            conditionType = TYPE_SORT;
            updateTabSelectedStatus(TYPE_SORT);
            cover.setVisibility(View.VISIBLE);
        }
    }

    @AutoInjector.ListenerInject(R.id.cover)
    private void closeCover() {
        updateTabSelectedStatus(-1);
        cover.setVisibility(View.GONE);
    }

    /**
     * All three tabs are reset first, so at most one is highlighted; -1 highlights none and leaves
     * the cover's adapter as it was.
     */
    private void updateTabSelectedStatus(int type) {
        tvArea.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discovery_arrow_down, 0);
        tvArea.setTextColor(getResources().getColor(R.color.app_font_color1));
        tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discovery_arrow_down, 0);
        tvTag.setTextColor(getResources().getColor(R.color.app_font_color1));
        tvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discovery_arrow_down, 0);
        tvSort.setTextColor(getResources().getColor(R.color.app_font_color1));
        if (type == TYPE_AREA) {
            tvArea.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discovery_arrow_down_selected, 0);
            tvArea.setTextColor(getResources().getColor(R.color.app_font_color_red));
            // An "all" option is put first so the user can clear the area filter; its id matches
            // the default areaID.
            List<HotArea> list = ConfigManager.get().getHotAreaList();
            List<HotArea> listNew = new ArrayList<>();
            //所有区域
            HotArea areaAll = new HotArea();
            areaAll.id = "all";
            areaAll.name = "全部商圈";
            listNew.add(areaAll);
            listNew.addAll(list);

            FilterConditionAdapter adapter = new FilterConditionAdapter<HotArea>(listNew, TYPE_AREA);
            coverContainer.setAdapter(adapter);
        } else if (type == TYPE_TAG) {
            tvTag.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discovery_arrow_down_selected, 0);
            tvTag.setTextColor(getResources().getColor(R.color.app_font_color_red));

            // Same as the area case: an "all" entry whose id matches the default tagID comes
            // before the configured tags.
            List<HotTag> list = ConfigManager.get().getHotTagLis();
            List<HotTag> listNew = new ArrayList<>();
            //所有类别
            HotTag tagAll = new HotTag();
            tagAll.id = "all";
            tagAll.name = "全部类别";
            listNew.add(tagAll);
            listNew.addAll(list);

            FilterConditionAdapter adapter = new FilterConditionAdapter<HotTag>(listNew, TYPE_TAG);
            coverContainer.setAdapter(adapter);


        } else if (type == TYPE_SORT) {
            tvSort.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discovery_arrow_down_selected, 0);
            tvSort.setTextColor(getResources().getColor(R.color.app_font_color_red));

            // The sort panel uses the sorts list built in the constructor, with no extra entry.
            FilterConditionAdapter adapter = new FilterConditionAdapter<Sort>(sorts, TYPE_SORT);
            coverContainer.setAdapter(adapter);
        }
    }

    /**
     * An empty name leaves that tab's current label in place.
     */
    private void setTabSelectedName() {
        if (!TextUtils.isEmpty(areaName)) {
            tvArea.setText(areaName);
        }
        if (!TextUtils.isEmpty(tagName)) {
            tvTag.setText(tagName);
        }
        if (!TextUtils.isEmpty(sortName)) {
            tvSort.setText(sortName);
        }
    }

    /**
     * Lists the options of one filter type in the cover panel; mType says which activity field a
     * click writes.
     */
    class FilterConditionAdapter<T extends FilterConditionItem> extends RecyclerView.Adapter<TViewHolder> {

        List<T> mList = new ArrayList<>();
        int mType;

        FilterConditionAdapter(List<T> list, int type) {
            mList = list;
            mType = type;
        }

        @Override
        public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.list_item_discovery_filter_condition, null);
            return new FilterConditionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Reads the activity's current field on each call, so highlighting follows the latest
         * selection; a type other than the three constants gives null.
         */
        private String getSelectedID() {
            return mType == TYPE_AREA ? areaID : mType == TYPE_TAG ? tagID : mType == TYPE_SORT ? sort : null;
        }

        class FilterConditionViewHolder extends TViewHolder implements View.OnClickListener {

            @AutoInjector.ViewInject(R.id.text)
            TextView name;

            public FilterConditionViewHolder(View itemView) {
                super(itemView);
                setOnClickListener(this);
            }

            /**
             * Id and name of the item last bound to this holder, which onClick writes back to the
             * activity.
             */
            String selectedID, selectedName;

            @Override
            public void bindData(int position) {
                FilterConditionItem item = mList.get(position);
                selectedID = item.getId();
                selectedName = item.getName();
                name.setText(item.getName());
                // Marks the current selection in red; for example, with areaID "all" the prepended
                // "all" row is red in the area panel.
                if (TextUtils.equals(item.getId(), getSelectedID())) {
                    name.setTextColor(getResources().getColor(R.color.app_font_color_red));
                } else {
                    name.setTextColor(getResources().getColor(R.color.app_font_color2));
                }
            }

            @Override
            public void onClick(View v) {
                // Stores the chosen option in the field matching this panel's type, then relabels
                // the tabs, reloads page 1, resets the tabs and hides the cover.
                if (mType == TYPE_AREA) {
                    areaID = selectedID;
                    areaName = selectedName;
                } else if (mType == TYPE_TAG) {
                    tagID = selectedID;
                    tagName = selectedName;
                } else if (mType == TYPE_SORT) {
                    sort = selectedID;
                    sortName = selectedName;
                }
                setTabSelectedName();
                // getData runs after the fields are updated, so the request URL carries the new
                // choice.
                getData(FIRST_PAGE);
                updateTabSelectedStatus(-1);

                cover.setVisibility(View.GONE);
            }
        }
    }

    /**
     * What a panel row needs from an option: an id sent in the request and a name shown in the
     * list and on the tab.
     */
    public interface FilterConditionItem {
        String getId();

        String getName();
    }

    /**
     * Sort option with an id sent as the sort parameter and a name shown on the tab.
     */
    class Sort implements FilterConditionItem {
        String id;
        String name;

        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
