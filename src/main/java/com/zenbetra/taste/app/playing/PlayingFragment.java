/*
 * Hosts the play tab's pager, with a whole-city page always first and a nearby page added only
 * when the chosen city is the located city or the app still has its default city and no location.
 * updatePages rebuilds the shared pages list, which the inner adapter reads for count, titles and
 * fragment classes. City changes arrive over the event bus; while the tab is hidden the change is
 * only remembered, and the rebuild runs once setUserVisibleHint reports the tab visible. The
 * activity's tab layout is bound to the pager when the activity is created.
 */
package com.zenbetra.taste.app.playing;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.model.City;
import com.zenbetra.taste.app.playing.list.near.NearFragment;
import com.zenbetra.taste.app.playing.list.wholecity.WholeCityFragment;
import com.zenbetra.taste.components.event.CityChange;
import com.zenbetra.taste.ui.view.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩乐Tab
 */
public class PlayingFragment extends TBaseFragment {

    @AutoInjector.ViewInject(R.id.view_pager)
    private ScrollViewPager viewPager;

    @AutoInjector.ViewInject(R.id.playing_layout)
    private LinearLayout playingLayout;

    private PlayingPagerAdapter adapter;

    /**
     * Shared with PlayingPagerAdapter, which reads its count, titles and fragment classes from
     * this list; only updatePages changes it.
     */
    List<PageInfo> pages = new ArrayList<>();

    TabLayout tabLayout;

    /**
     * Decides whether a city change is applied at once or deferred until the tab is shown.
     */
    boolean isVisibleToUser = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // A non-null newCity means a city change arrived while the tab was hidden, so the pages
        // are stale; clearing it first makes the rebuild run only once.
        if (newCity != null) {
            newCity = null;
            updatePages();
            adapter.notifyDataSetChanged();
            // The page set may have shrunk, so the pager goes back to the always-present first
            // page without animation.
            viewPager.setCurrentItem(0, false);
        }

    }

    @Override
    protected int contentViewId() {
        return R.layout.fragment_playing;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Pads the content by the action bar height so it starts below the bar; the host must be a
        // MainActivity.
        playingLayout.setPadding(0, ((MainActivity) getActivity()).getActionBarHelper().getHeight(), 0, 0);

        tabLayout = ((MainActivity) getActivity()).getCustomTabLayout();

        // tabLayout must already be set, because updatePages sets the indicator height on it, and
        // pages must be filled before the adapter is attached.
        updatePages();
        adapter = new PlayingPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        // Creates one tab per adapter page, titled by getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
        lp.topMargin = 0;
        lp.bottomMargin = 0;


    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered from attach to detach, so the event handlers below run only while the
        // fragment is attached.
        TApplication.getEventBus().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        TApplication.getEventBus().unregister(this);
    }

    City newCity = null;

    /**
     * Rebuilds at once if the tab is visible; otherwise it stores the city so that
     * setUserVisibleHint does the rebuild later.
     */
    public void onEventMainThread(CityChange cityChange) {

        if (isVisibleToUser) {
            updatePages();
            adapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0, false);
        } else
            newCity = cityChange.city;
    }


    public void onEventMainThread(ChangeTab changeTab) {
        // Moves to the requested page index with the default animation.
        viewPager.setCurrentItem(changeTab.page);
    }

    private void updatePages() {

        pages.clear();

        PageInfo wholeCityPageInfo = new PageInfo();
        wholeCityPageInfo.fragmentClass = WholeCityFragment.class;
        wholeCityPageInfo.title = "全城";
        pages.add(wholeCityPageInfo);

        // The nearby page makes sense only when the chosen city is the one the device was located
        // in.
        boolean inLocationCity = TextUtils.equals(TSharedPreferences.getCityId(getActivity()), TSharedPreferences.getLocationCityCode());

        // Covers the case where no location is stored yet and the chosen city is still the default
        // one.
        boolean isFirstTime = TextUtils.equals(City.getDefaultCity().getId(), TSharedPreferences.getCityId(getActivity())) &&
                TextUtils.isEmpty(TSharedPreferences.getLocationCityCode());

        if (inLocationCity || isFirstTime) {
            PageInfo nearPageInfo = new PageInfo();
            nearPageInfo.fragmentClass = NearFragment.class;
            nearPageInfo.title = "附近";
            pages.add(nearPageInfo);
        }

        // The tab indicator is shown only when there are at least two tabs to choose between.
        if (pages.size() > 1) {
            tabLayout.setSelectedTabIndicatorHeight((int) mDip.$3);
        } else {
            tabLayout.setSelectedTabIndicatorHeight(0);
        }
    }


    public class PlayingPagerAdapter extends FragmentPagerAdapter {

        public PlayingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment from the class's no-argument constructor; if
            // reflection fails the error is printed and null is returned.
            Class<? extends TBaseFragment> fragmentClass = pages.get(position).fragmentClass;

            TBaseFragment fragment = null;
            try {
                fragment = fragmentClass.newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).title;
        }
    }


    static public class PageInfo {
        public Class<? extends TBaseFragment> fragmentClass;
        public String title;
    }

    static public class ChangeTab {
        /**
         * Target page index, defaulting to the first page.
         */
        int page = 0;

        public ChangeTab(int page) {
            this.page = page;
        }
    }

}
