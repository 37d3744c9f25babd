/*
 * Hosts a two-page pager (food, activity) tied to the activity's shared tab layout, and a grid of
 * filter tags for the current page. Tag lists come from config under "GOODS_TAGS_PER_TYPE", keyed
 * "1" for food and "2" for activity. An "all" tag is put at their head when missing. A tag tap
 * stores its index in map and rebuilds the grid. It then posts ExclusiveTagChange to the list
 * fragments and renames and closes the sieve panel. Changing page rebuilds the grid and sieve
 * label for that page's key. The nearby and sieve buttons are shown or hidden by config each time
 * the fragment becomes visible.
 */
package com.zenbetra.taste.app.exclusive;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.model.GoodsTag;
import com.zenbetra.taste.components.event.ExclusiveTagChange;
import com.zenbetra.taste.ui.view.ScrollViewPager;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExclusiveFragment extends TBaseFragment {

    private TabLayout mTabLayout;
    @AutoInjector.ViewInject(R.id.pager)
    private ScrollViewPager mViewPager;

    @AutoInjector.ViewInject(R.id.tags_layout)
    private GridLayout mGridLayout;

    @AutoInjector.ViewInject(R.id.nearby)
    private TextView nearby;

    @AutoInjector.ViewInject(R.id.sieve)
    private TextView sieve;

    @AutoInjector.ViewInject(R.id.type_dialog)
    private LinearLayout typeDialog;



    private ExclusiveFragmentPagerAdapter mPagerAdapter;


    /**
     * Indexed by pager position: 0 gives the food list, 1 the activity list. PAGE_COUNT must not
     * exceed this length.
     */
    private Class<TBaseFragment>[] fragmentClass;
    private int[] tabIconResIds;//图片icon
    private int[] tabIconResSelectedIds;//选中时图片icon

    /**
     * Stores the selected index per key. The index counts positions in the list after the "all"
     * tag is prepended.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();//，第一项key为"1"表示“美食”标签，第二项key为"2"表示“活动”标签，value为哪一条
    private int marginPx; //15dp
    private int paddingPx; //8dp

    public ExclusiveFragment() {
        super();
        map.clear();
        // -1 means no tag picked yet, which initTags shows as the "all" tag checked.
        map.put("1", -1);//"-1" 表示全部选中
        map.put("2", -1);//"-1" 表示全部选中
        fragmentClass = new Class[]{ExclusiveFoodListFragment.class, ExclusiveActiveListFragment.class};
        tabIconResIds = new int[]{R.drawable.exclusive_tab_icon_1, R.drawable.exclusive_tab_icon_2};
        tabIconResSelectedIds = new int[]{R.drawable.exclusive_tab_icon_selected_1, R.drawable.exclusive_tab_icon_selected_2};
    }

    @Override
    protected int contentViewId() {
        return R.layout.fragment_exclusive_goods;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The tab layout belongs to MainActivity, so this cast fails under any other host
        // activity.
        mTabLayout = ((MainActivity) getActivity()).getCustomTabLayout();
        initTabs();
        // Converts dp to pixels. At density 2.0, 15dp gives 30px and 8dp gives 16px. These are set
        // before any tag is built in onActivityCreated.
        marginPx = (int) (15 * getResources().getDisplayMetrics().density);
        paddingPx = (int) (8 * getResources().getDisplayMetrics().density);
        resetByConfig();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Config may change while the fragment is hidden, so visibility is re-applied each time it
        // is shown.
        if (isVisibleToUser) {
            resetByConfig();
        }
    }

    private void resetByConfig() {
        // This can be called before the view exists, when the injected views are still null.
        if (nearby != null) {
            if (!ConfigManager.get().isNearbyOn()) {
                nearby.setVisibility(View.GONE);
            } else {
                nearby.setVisibility(View.VISIBLE);
            }
        }
        if (sieve != null) {
            if (!ConfigManager.get().isSieveOn()) {
                sieve.setVisibility(View.GONE);
            } else {
                sieve.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Builds the food tags first, matching page 0 set in initTabs. The sieve label keeps its
        // default text until a page change or tag tap.
        initTags("1");
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 maps to key "1" and any other page to key "2", the same mapping the list
                // fragments test.
                if (position == 0) {
                    initTags("1");//美食
                    updateSieveText("1");
                } else {
                    initTags("2");//活动
                    updateSieveText("2");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @AutoInjector.ListenerInject(R.id.nearby)
    private void clickOnNearby() {
        // Picks the type from the tab layout position, not the pager. setupWithViewPager keeps the
        // two in step.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            TActivityNavigation.startExclusiveNearbyActivity(getActivity(), "food");
        } else {
            TActivityNavigation.startExclusiveNearbyActivity(getActivity(), "active");
        }
    }

    @AutoInjector.ListenerInject(R.id.sieve)
    private void clickOnSieve() {
        int drawableId;
        int color;

        // Toggles the panel. The same call serves as open, close after a tag tap, and close on an
        // outside tap.
        if (typeDialog.getVisibility() == View.GONE) {
            typeDialog.setVisibility(View.VISIBLE);
            drawableId = R.drawable.exclusive_icon_sieve_active;
            color = getColour(R.color.app_font_color_secondary);
        } else {
            typeDialog.setVisibility(View.GONE);
            drawableId = R.drawable.exclusive_icon_sieve_normal;
            color = getColour(R.color.white);
        }

        sieve.setTextColor(color);
        sieve.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
    }

    @AutoInjector.ListenerInject(R.id.dialog_outside)
    private void clickOnDialogOutside() {
        clickOnSieve();
    }

    private void initTabs() {
        mPagerAdapter = new ExclusiveFragmentPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // Tabs are built from the adapter here. The custom icon views below must be set after this
        // call, or they would be replaced.
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads each tab's custom view to swap icons. The
                // loop stops at the first tab that has no custom view yet.
                for (int i = 0; i < mTabLayout.getTabCount(); i++) {
                    View view = mTabLayout.getTabAt(i).getCustomView();
                    if (view == null) {
                        break;
                    }
                    ImageView img = (ImageView) view.findViewById(R.id.imageView);
                    img.setImageResource(i == position ? tabIconResSelectedIds[i] : tabIconResIds[i]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置每个Tab图标
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab == null) {
                continue;
            }
            tab.setCustomView(mPagerAdapter.getTabView(i));
        }

        // Page 0 is the food list.
        mViewPager.setCurrentItem(0);
    }


    /**
     * key is "1" or "2". An empty or missing list returns early and leaves the old grid in place.
     */
    private void initTags(final  String key) {
        List<GoodsTag> list = getGoodsTagList(key);
        if (list == null || list.isEmpty()) {
            return;
        }
        mGridLayout.removeAllViews();//先移除所有
        // Pads to at least three cells so the three columns keep equal width. With two tags, cell
        // 2 is an invisible placeholder.
        int count = list.size() < 3 ? 3 : list.size();//至少3项，不足的话隐藏它
        for (int j = 0; j < count; j++) {
            if (j < list.size()) {
                final int index = j;
                final GoodsTag goodsTag = list.get(j);
                RadioButton textView = new RadioButton(getActivity());
                textView.setButtonDrawable(R.color.transparent);
                textView.setBackgroundResource(R.drawable.selector_app_common_border);
                textView.setText(goodsTag.getName());
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tag already selected does nothing. map.get(key) is unboxed
                        // here and is always present for "1" and "2".
                        if(map.get(key)!=index){
                            map.put(key, index);
                            // Rebuilding the grid redraws the checked state from the new index.
                            initTags(key);//重新加载
                            TApplication.getEventBus().post(new ExclusiveTagChange(key, goodsTag));
                            updateSieveText(key);
                            // The panel is open when a tag is tapped, so this toggle closes it.
                            clickOnSieve();
                        }
                    }
                });
                //选中哪项
                if (index == map.get(key)) {
                    textView.setChecked(true);
                } else {
                    textView.setChecked(false);
                }

                // With no pick yet (-1), no index matches, so the "all" tag is checked instead.
                if(map.get(key)==-1 && goodsTag.isAll()){
                    textView.setChecked(true);
                }

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                // Cell j goes to column j % 3 with weight 1. Tag 4 lands in column 1 of the second
                // row.
                GridLayout.Spec columnSpec = GridLayout.spec(j % 3, 1.0F);
                params.columnSpec = columnSpec;
                params.topMargin = marginPx;
                params.leftMargin = marginPx;
                params.rightMargin = marginPx;
                mGridLayout.addView(textView, params);
            } else {
                RadioButton textView = new RadioButton(getActivity());
                textView.setVisibility(View.INVISIBLE);//Invisible
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                GridLayout.Spec columnSpec = GridLayout.spec(j % 3, 1.0F);
                params.columnSpec = columnSpec;
                params.topMargin = marginPx;
                params.leftMargin = marginPx;
                params.rightMargin = marginPx;
                mGridLayout.addView(textView, params);
            }
        }
    }

    private void updateSieveText(String key) {
        String name = getString(R.string.sieve);
        // The label stays the default sieve text for -1, an out-of-range index, or a tag named
        // "全部".
        int index = map.get(key);
        List<GoodsTag> list = getGoodsTagList(key);
        if (index >= 0 && list != null && index < list.size()
                && !TextUtils.equals(list.get(index).getName(), "全部")) {
            name = list.get(index).getName();
        }
        sieve.setText(name);
    }

    public List<GoodsTag> getGoodsTagList(String type) {
        TypeToken<Map<String, List<GoodsTag>>> typeToken = new TypeToken<Map<String, List<GoodsTag>>>() {
        };
        // Config is read afresh on each call, so indices stored in map refer to whatever list it
        // returns now.
        Map<String, List<GoodsTag>> map = ConfigManager.get().get("GOODS_TAGS_PER_TYPE", typeToken);
        if (map == null || map.isEmpty()) {
            return null;//返回null
        }
        List<GoodsTag> result = map.get(type);

        //这里需要判断result[0]的name是否是全部
        if(result!=null && result.size()>0){
            GoodsTag goodsTag = result.get(0);
            // Only the first entry is checked. An "all" tag is created with no id, which the list
            // fragments never read.
            if(!goodsTag.isAll()){
                //需要加一个"全部"标签
                goodsTag = new GoodsTag();
                goodsTag.setName("全部");
                goodsTag.setAll(true);
                result.add(0, goodsTag);
            }
        }
        return result;
    }


    public class ExclusiveFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Matches the two entries of fragmentClass and the two icon arrays.
         */
        final int PAGE_COUNT = 2;

        public ExclusiveFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public View getTabView(final int position) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.tab_exclusive, null);
            ImageView img = (ImageView) v.findViewById(R.id.imageView);
            // The selected icon goes to the pager's current page. Other tabs get the normal icon.
            img.setImageResource(position == mViewPager.getCurrentItem() ? tabIconResSelectedIds[position] : tabIconResIds[position]);
            return v;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            try {
                // Creates the page fragment by reflection, which needs a public no-argument
                // constructor.
                return fragmentClass[position].newInstance();
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs show only their custom icon view, so titles are empty.
            return "";
        }

    }
}
