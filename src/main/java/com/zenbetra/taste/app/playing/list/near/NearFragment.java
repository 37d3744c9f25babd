/*
 * Shows a pull-to-refresh list of nearby entries for the stored location, fetched from the server
 * page by page into a NearAdapter. The pull gesture, the retry button, a city change and reaching
 * the last row all fetch through getNearData, and the loading flag makes it drop calls while a
 * request is out. A first page replaces the list, or leaves a single placeholder row when
 * location, network or data is missing; later pages append. A page carrying an empty notice is
 * held in emptyPage and passed to the adapter when the page after it returns or fails. Scroll
 * callbacks move a sticky section tag, whose visibility and offset are saved so they can be
 * restored when the fragment is shown again.
 */
package com.zenbetra.taste.app.playing.list.near;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.app.playing.PlayingFragment;
import com.zenbetra.taste.components.event.CityChange;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDNearPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.yalantis.phoenix.PullToRefreshView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class NearFragment extends TBaseFragment implements TRecyclerView.OnLastItemVisibleListener {

    /**
     * Null, the same value the first-page calls pass as pageId and timeId to getNearData.
     */
    public static final String FIRST_PAGE = null;

    /**
     * True while a request is out; getNearData returns at once while it is set, so pull, retry and
     * scroll triggers cannot start a second request.
     */
    boolean loading = false;

    @AutoInjector.ViewInject(R.id.near_pull_to_refresh)
    private PullToRefreshView pullToRefreshView;

    @AutoInjector.ViewInject(R.id.near_recycler_view)
    private TRecyclerView recyclerView;

    private NearAdapter mAdapter;
    private LinearLayoutManager mLinearLayoutManager;//默认垂直

    /**
     * The condition both stores isLoading and tests it. Turning loading on does nothing more;
     * turning it off also stops the bottom load-more indicator and the pull spinner, so a path
     * that ends a request needs only this call.
     */
    public void setLoading(boolean isLoading) {
        if (loading = isLoading) {

        } else {
            recyclerView.setLastItemVisibleRefresh(false);
            pullToRefreshView.setRefreshing(false);
        }
    }

    /**
     * Mirrors the last setUserVisibleHint value; city changes and scroll handling only act on the
     * list while it is true.
     */
    boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A city change that arrived while hidden left newCity set; it is cleared before reloading
        // so the deferred reload runs once. The check runs whatever the new visibility is.
        if (newCity != null) {
            newCity = null;
            pullToRefreshView.setRefreshing(true);
            getNearData(null, null);
        }
        // timeTag is null until the views are injected, so hints delivered before that skip the
        // restore. The timeTagVisible and timeTagY values saved by onOffsetChange decide whether
        // the sticky tag comes back and at which offset.
        if (isVisibleToUser && timeTag != null) {

            if (timeTagVisible) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        timeTag.setVisibility(View.VISIBLE);
                        timeTag.setY(timeTagY);
                    }
                }, 60L);
            } else {
                timeTag.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int contentViewId() {
        return R.layout.fragment_playing_near;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and layout manager are created before the first getNearData call, since
        // placeholder rows and results are written straight into mAdapter.
        mAdapter = new NearAdapter(getActivity());
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        pullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNearData(null, null);
            }
        });
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnLastItemVisibleListener(this);
        // Every scroll step recomputes the sticky tag through onOffsetChange.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onOffsetChange();
            }
        });
        // The spinner is shown by hand because this load starts without a pull gesture;
        // setLoading(false) hides it when the request ends.
        pullToRefreshView.setRefreshing(true);
        getNearData(null, null);



    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach means onEventMainThread receives
        // CityChange events only while attached to an activity.
        TApplication.getEventBus().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        TApplication.getEventBus().unregister(this);
    }

    /**
     * Called by the event bus on the main thread. When visible, the first page reloads now;
     * otherwise only newCity is recorded and setUserVisibleHint reloads later. The event's city is
     * not passed on: getNearData reads the city from TSharedPreferences.
     */
    public void onEventMainThread(CityChange cityChange) {
        if (isVisibleToUser) {
            pullToRefreshView.setRefreshing(true);
            getNearData(null, null);
        } else {
            newCity = cityChange.city;
        }

    }

    /**
     * Placeholder shown when no location is stored. Its button opens the system location settings;
     * if no activity handles that intent, startActivity throws and the error is only logged.
     */
    private void noLocationInfo() {
        NearAdapter.ItemData data = new NearAdapter.ItemData();
        data.type = NearAdapter.TYPE_NO_DATA;
        data.iconResId = R.drawable.play_icon_near_no_data_location;
        data.note = ConfigManager.get().get("MSG_HOMELIST_NO_OPEN_LOCATION");
        data.button = "修改设置";
        data.clickOnButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("PlayingFragment", "startLocationSettingError", e);
                }

            }
        };
        setIllegalData(data);

    }

    /**
     * Replaces whatever the adapter holds with the single placeholder row, so a later successful
     * first page must reset the list again.
     */
    private void setIllegalData(NearAdapter.ItemData data) {
        mAdapter.reset(data);
    }

    /**
     * Placeholder for an empty first page; its button posts ChangeTab(0) on the event bus to ask
     * for the first tab.
     */
    private void tryWholeCity() {
        NearAdapter.ItemData data = new NearAdapter.ItemData();
        data.type = NearAdapter.TYPE_NO_DATA;
        data.iconResId = R.drawable.play_icon_near_no_data_try_whole_city;
        data.note = ConfigManager.get().get("MSG_HOMELIST_NODATA");
        data.button = "去全城看看";
        data.clickOnButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TApplication.getEventBus().post(new PlayingFragment.ChangeTab(0));
            }
        };
        setIllegalData(data);
    }

    /**
     * Loads one page. A null timeId means the first page, which replaces the list; a non-null one
     * means load more, which appends. Without a location the placeholder is shown and nothing is
     * requested; without network a first page shows the retry placeholder while a load more only
     * stops its indicator, and loading stays false in both cases.
     */
    private void getNearData(final String pageId, final String timeId) {
        if (!loading) {
            Location location = TSharedPreferences.getLocation();
            if (location != null) {
                if (CommonMethod.isNetworkConnected(getActivity())) {
                    setLoading(true);
                    currentCity = TSharedPreferences.getCity(getActivity());
                    // Gson needs the full generic type HDData<HDNearPage>, which TypeToken
                    // captures through an anonymous subclass.
                    Type type = new TypeToken<HDData<HDNearPage>>() {
                    }.getType();
                    String url = UrlManager.getSuggestNearUrl(pageId, timeId);
                    new SimpleRequest<HDData<HDNearPage>>(type, Request.Method.GET, url) {
                        // Set when this response started the follow-up request, so onResponse
                        // leaves the loading flag to that request.
                        private boolean followUp;

                        @Override
                        public void onSuccess(HDData<HDNearPage> resp) {
                            if (timeId == null) {//第一页
                                // Only a first page with at least one row is shown; null data, a
                                // null list or an empty list all fall to the whole-city
                                // placeholder.
                                if (resp.getData() != null && resp.getData().list != null && !resp.getData().list.isEmpty()) {
                                    if (!TextUtils.isEmpty(resp.getData().getEmpty())) {
                                        // keep the page carrying the empty notice and load the following one,
                                        // which then counts as the loading request
                                        emptyPage = resp.getData();
                                        // Without clearing loading here, the guard in getNearData
                                        // would drop the follow-up call; the nested call sets it
                                        // again if it sends a request.
                                        loading = false;
                                        followUp = true;
                                        getNearData(emptyPage.id, emptyPage.getNextTimeID());
                                    } else {
                                        // A notice page still held from an earlier response is
                                        // passed to the adapter and cleared before reset loads
                                        // this page.
                                        showStoredEmptyPage();
                                        mAdapter.reset(resp.getData());
                                    }
                                } else {//没有数据
                                    tryWholeCity();
                                }
                            } else {//加载更多
                                // The page following an empty first period carries a timeId, so it
                                // comes here: the stored notice page replaces the rows, this page
                                // follows it.
                                showStoredEmptyPage();
                                // Empty or missing load-more pages append nothing, so the list keeps
                                // what it has.
                                if (resp.getData() != null && resp.getData().list != null && !resp.getData().list.isEmpty()) {
                                    mAdapter.append(resp.getData());
                                }
                            }
                        }

                        @Override
                        public void onResponse(HDData<HDNearPage> response) {
                            super.onResponse(response);
                            // The flag is cleared after the base handling has run, unless it started
                            // the follow-up request. Failures clear it in onException.
                            if (!followUp) {
                                setLoading(false);
                            }
                        }

                        @Override
                        public void onException(VolleyError exception) {
                            // A failure ends the request and flushes any stored notice page. A
                            // failed first page shows the retry placeholder; a failed load more
                            // keeps the rows and falls back to the base class handling.
                            setLoading(false);
                            showStoredEmptyPage();
                            if (timeId == null) {
                                networkNotConnected();
                            } else {
                                super.onException(exception);
                            }


                        }
                    };
                    return;
                }
            } else {
                // No request is made, so only the spinner needs stopping; loading was never set.
                pullToRefreshView.setRefreshing(false);
                noLocationInfo();
                return;
            }
            // Reached only when the network check failed.
            pullToRefreshView.setRefreshing(false);
            if (timeId == null) {
                networkNotConnected();
            } else {
                recyclerView.setLastItemVisibleRefresh(false);
                showStoredEmptyPage();
            }
        }
    }

    /**
     * Passes a stored notice page to the adapter at most once: the field is cleared right after,
     * so later responses or failures find nothing to show.
     */
    private void showStoredEmptyPage() {
        if (emptyPage != null) {
            mAdapter.setEmpty(emptyPage);
            emptyPage = null;
        }
    }

    /**
     * Retry placeholder. Its button shows the spinner first and reloads the first page 200 ms
     * later.
     */
    private void networkNotConnected() {
        NearAdapter.ItemData data = new NearAdapter.ItemData();
        data.type = NearAdapter.TYPE_NO_DATA;
        data.iconResId = R.drawable.app_icon_network_error;
        data.note = ConfigManager.get().get("MSG_COMMON_NO_WIFI");
        data.button = "点击重试";
        data.clickOnButton = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pullToRefreshView.setRefreshing(true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNearData(null, null);
                    }
                }, 200);

            }
        };
        setIllegalData(data);
    }

    /**
     * currentCity is the city read from preferences when a request is sent; newCity is non-null
     * only while a city change waits for the fragment to be shown; emptyPage holds a page with an
     * empty notice until the page after it returns or fails.
     */
    City currentCity = null;
    City newCity = null;
    HDNearPage emptyPage = null;


    /**
     * Sticky section tag laid over the list: time shows the section icon and name, timeDesc its
     * description.
     */
    @AutoInjector.ViewInject(R.id.time)
    private TextView time;
    @AutoInjector.ViewInject(R.id.time_desc)
    private TextView timeDesc;
    @AutoInjector.ViewInject(R.id.time_tag)
    private View timeTag;

    /**
     * Last visibility and Y offset applied by onOffsetChange, kept so setUserVisibleHint can put
     * the tag back when the fragment is shown again.
     */
    boolean timeTagVisible = false;

    int timeTagY = 0;


    /**
     * Placeholder without a button, carrying the no-open-city message.
     */
    private void notInValidCity() {
        NearAdapter.ItemData data = new NearAdapter.ItemData();
        data.type = NearAdapter.TYPE_NO_DATA;
        data.iconResId = R.drawable.play_icon_near_no_data_try_whole_city;
        data.note = ConfigManager.get().get("MSG_HOMELIST_NOOPENCITY");
        setIllegalData(data);
    }

    /**
     * Each uppercase ASCII letter maps to an underscore plus its lowercase form and a hyphen to a
     * lone underscore, so "B" gives "_b"; the keys are single-character strings, so lookups go one
     * character at a time.
     */
    private static final Map<String, String> LOW_CASE = new HashMap<String, String>();

    static {
        LOW_CASE.put("A", "_a");
        LOW_CASE.put("B", "_b");
        LOW_CASE.put("C", "_c");
        LOW_CASE.put("D", "_d");
        LOW_CASE.put("E", "_e");
        LOW_CASE.put("F", "_f");
        LOW_CASE.put("G", "_g");
        LOW_CASE.put("H", "_h");
        LOW_CASE.put("I", "_i");
        LOW_CASE.put("J", "_j");
        LOW_CASE.put("K", "_k");
        LOW_CASE.put("L", "_l");
        LOW_CASE.put("M", "_m");
        LOW_CASE.put("N", "_n");
        LOW_CASE.put("O", "_o");
        LOW_CASE.put("P", "_p");
        LOW_CASE.put("Q", "_q");
        LOW_CASE.put("R", "_r");
        LOW_CASE.put("S", "_s");
        LOW_CASE.put("T", "_t");
        LOW_CASE.put("U", "_u");
        LOW_CASE.put("V", "_v");
        LOW_CASE.put("W", "_w");
        LOW_CASE.put("X", "_x");
        LOW_CASE.put("Y", "_y");
        LOW_CASE.put("Z", "_z");
        LOW_CASE.put("-", "_");
    }

    /**
     * Recomputes the sticky tag from the first completely visible row. Position 0 means the list
     * is at its top, so the tag hides; RecyclerView.NO_POSITION (-1), returned when no row is
     * fully visible, matches no branch and leaves the tag as it was. Nothing happens while hidden
     * or with an empty list.
     */
    public void onOffsetChange() {
        if (isVisibleToUser) {
            if (mAdapter.dataList.size() == 0) return;

            int firstCompletelyVisibleItemPosition = mLinearLayoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition > 0) {
                // When the first full row is a section header, the tag shows and its offset
                // follows that header's top.
                if (mAdapter.dataList.get(firstCompletelyVisibleItemPosition).type == NearAdapter.TYPE_TAG) {
                    View view = mLinearLayoutManager.findViewByPosition(firstCompletelyVisibleItemPosition);
                    int top = view.getTop();
                    timeTagVisible = true;
                    timeTag.setVisibility(View.VISIBLE);

                    // the sticky tag is pushed up by the next section header
                    timeTagY = top - timeTag.getHeight();
                    // Example with a tag 40 px high: a header top of 100 gives 60, clamped to 0 so
                    // the tag rests at the top; a header top of 25 gives -15, so the tag is drawn
                    // 15 px above the top, still showing the previous section.
                    if (timeTagY > 0) {
                        timeTagY = 0;
                        timeTag.setY(timeTagY);
                    } else if (timeTagY + timeTag.getHeight() < 0) {
                        // The tag would be pushed fully out, so it returns to 0 and takes this
                        // header's own label.
                        timeTagY = 0;
                        NearAdapter.ItemData itemData = mAdapter.dataList.get(firstCompletelyVisibleItemPosition);
                        setTag(itemData);
                        timeTag.setY(timeTagY);

                    } else {
                        // Partly pushed: the tag keeps the label of the row just above the header,
                        // but the row at index 0 is never used as its source.
                        int index = firstCompletelyVisibleItemPosition - 1;
                        if (index > 0) {
                            NearAdapter.ItemData itemData = mAdapter.dataList.get(index);
                            setTag(itemData);
                        }
                        timeTag.setY(timeTagY);
                    }
                } else {
                    // Any other row with a tagName puts its label on the tag at offset 0; rows
                    // without one leave the tag as it is.
                    if (!TextUtils.isEmpty(mAdapter.dataList.get(firstCompletelyVisibleItemPosition).tagName)) {
                        timeTagVisible = true;
                        timeTag.setVisibility(View.VISIBLE);

                        NearAdapter.ItemData itemData = mAdapter.dataList.get(firstCompletelyVisibleItemPosition);
                        setTag(itemData);
                        if (timeTagY != 0)
                            timeTagY = 0;
                        timeTag.setY(timeTagY);
                    }
                }



            } else if (firstCompletelyVisibleItemPosition == 0) {
                timeTagVisible = false;
                timeTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Copies a row's icon, tag name and description into the sticky tag views.
     */
    private void setTag(NearAdapter.ItemData itemData) {
        time.setCompoundDrawablesWithIntrinsicBounds(itemData.iconResId, 0, 0, 0);
        time.setText(itemData.tagName);
        timeDesc.setText(itemData.desc);
    }

    @Override
    public void onLastItemVisible() {
        // Invoked by TRecyclerView when the last row shows. The adapter's getId and getNextId
        // become the pageId and timeId of the next request, which the loading guard drops if one
        // is already out; when the adapter reports no more, only the bottom text changes.
        if (mAdapter.hasMore()) {
            getNearData(mAdapter.getId(), mAdapter.getNextId());
        } else {
            pullToRefreshView.setBottomRefreshText(getString(R.string.no_more_data));
        }
    }
}
