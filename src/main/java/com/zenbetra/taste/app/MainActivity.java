/*
 * Hosts the app's three main tabs (PlayingFragment, WeekFragment, MeFragment) in a pager tied to a
 * TabLayout, and rebuilds the shared custom title bar each time the page changes. Tab taps go
 * through onTabSelected to the pager; the pager's page-change listener then recolours each tab's
 * custom view and calls updateCustomTitleBar. The static arrays are all indexed by tab position.
 * onCreate and onDestroy pair up the location manager start/stop, event-bus registration and the
 * static instance reference. City changes arrive on the event bus and update the title's left
 * text.
 */
package com.zenbetra.taste.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.app.base.TBaseFragmentActivity;
import com.zenbetra.taste.app.playing.PlayingFragment;
import com.zenbetra.taste.app.user.MeFragment;
import com.zenbetra.taste.app.week.WeekFragment;
import com.zenbetra.taste.components.event.CityChange;
import com.zenbetra.taste.ui.view.ScrollViewPager;
import com.zenbetra.taste.util.CommonMethod;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends TBaseFragmentActivity implements
		TabLayout.OnTabSelectedListener {
	
    private static final int REQUEST_CODE_CITY = 101;
    
	/**
	 * Set in onCreate and cleared in onDestroy, so hasInstance is true only while a MainActivity
	 * exists between those two calls.
	 */
	private static MainActivity instance = null;
	
	public ScrollViewPager getViewPager() {
		return mViewPager;
	}

	public static boolean hasInstance() {
		return instance != null;
	}
	
	@AutoInjector.ViewInject(R.id.tab_layout)
	private TabLayout mTabLayout;

	@AutoInjector.ViewInject(R.id.pager)
	private ScrollViewPager mViewPager;

	private MainFragmentPagerAdapter mPagerAdapter;

	/**
	 * The four static arrays are parallel and indexed by tab position; the adapter's PAGE_COUNT is
	 * this array's length, so every array must keep the same length and order.
	 */
	private static Class<? extends TBaseFragment>[] fragmentClass = new Class[] { PlayingFragment.class, WeekFragment.class, MeFragment.class };
	
	private static int[] tabTitleStringIds = new int[] { R.string.main_tab_1, 
			R.string.main_tab_2, R.string.main_tab_3 };

	private static int[] tabIconResIds = new int[] { R.drawable.main_tab_icon_1, 
			R.drawable.main_tab_icon_2, R.drawable.main_tab_icon_3 };

	private static int[] tabIconResSelectedIds = new int[] { R.drawable.main_tab_icon_selected_1, 
			R.drawable.main_tab_icon_selected_2, R.drawable.main_tab_icon_selected_3 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initTabs reads the injected view fields, so it has to run after setContentView.
		instance = this;
		TLocationManager.getInstance().start();
		setContentView(R.layout.activity_main);
        TApplication.getEventBus().register(this);
		initCustomTitleBar();
		initTabs();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	private void initTabs() {
		mPagerAdapter = new MainFragmentPagerAdapter(getSupportFragmentManager(), this);
		// setupWithViewPager builds the tabs from getCount and getPageTitle.
		// setOnTabSelectedListener then installs this activity as the tab listener, which is why
		// onTabSelected has to move the pager itself.
		mViewPager.setScroll(false);
		mViewPager.setAdapter(mPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.setOnTabSelectedListener(this);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Recolours every tab so that only the one at position shows the selected colour
				// and icon. If any tab has no custom view, the method returns at once, and the
				// title bar is not updated either.
				for (int i = 0; i < mTabLayout.getTabCount(); i++) {
					TabLayout.Tab tab = mTabLayout.getTabAt(i);
					View view = tab.getCustomView();
					if (view == null) {
						return;
					}
					boolean current = i == position;
					TextView tv = (TextView) view.findViewById(R.id.textView);
					CommonMethod.setTextColor(tv, current, getColour(R.color.app_font_color1),
                            getColour(R.color.app_font_color3));
					
					ImageView img = (ImageView) view.findViewById(R.id.imageView);

					img.setImageResource(current ? tabIconResSelectedIds[i] : tabIconResIds[i]);

				}
				updateCustomTitleBar(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Custom views are attached only after setupWithViewPager has created the tabs. getTabView
		// checks the pager's current item, which is still 0 here, so the first tab starts with the
		// selected look.
		for (int i = 0; i < mTabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = mTabLayout.getTabAt(i);
			if (tab != null) {
				tab.setCustomView(mPagerAdapter.getTabView(i));
			}
		}
		lastTab = mTabLayout.getTabAt(0);
		mViewPager.setCurrentItem(0);
	}
    
    /**
     * Runs for CityChange events posted on the event bus. The text is updated only on pages 0 and
     * 1, where updateCustomTitleBar can make the left text visible; on page 2 it is hidden.
     */
    public void onEventMainThread(CityChange cityChange) {
        if (mViewPager.getCurrentItem() < 2) {
            getCustomTitleLeftText().setText(cityChange.city.getName());
        }
    }
    
	private void initCustomTitleBar() {
		setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
		setCustomTitleBackgroundColor(Color.BLACK);
		getCustomTitleLeftButton().setVisibility(View.GONE);
		setCustomTitleLeftText("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                TActivityNavigation.startCityListActivity(MainActivity.this, REQUEST_CODE_CITY);
			}
		});
		getCustomTitleLeftText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_custom_title_down_arrow, 0);
		getCustomTitleLeftText().setCompoundDrawablePadding((int) mDip.$5);
		int $15dp = (int) mDip.$15;
		getCustomTitleLeftText().setPadding($15dp, 0, $15dp, 0);
		updateCustomTitleBar(0);
	}

	/**
	 * Each call first hides and resets every title-bar control, then shows only what the given
	 * page needs. This lets pages switch in any order without leftovers from the previous page. It
	 * also logs an analytics event on each call, including the initial call for page 0.
	 */
	private void updateCustomTitleBar(int position) {
		setCustomTitleText(tabTitleStringIds[position]);
		setCustomSubTitleText("");
		getCustomTitleTextView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		getCustomTitleLeftButton().setVisibility(View.GONE);
		getCustomTitleRightButton().setVisibility(View.GONE);
		getCustomTitleRightButton().setUseColorFilter(true);
		getCustomTitleRightButton2().setVisibility(View.GONE);
		getCustomTitleRightButton2().setUseColorFilter(true);
		getCustomTitleLeftText().setVisibility(View.GONE);
		getCustomTabLayout().setVisibility(View.GONE);

		switch (position) {
			case 0:
				setCustomTitleBackgroundColor(Color.BLACK);
				setCustomTitleText("");
                getCustomTabLayout().setVisibility(View.VISIBLE);
				getCustomTabLayout().setSelectedTabIndicatorColor(Color.WHITE);
				getCustomTabLayout().setTabTextColors(Color.argb(123, 255, 255, 255), Color.WHITE);
				// The right button shows, with the search icon and action, only when nearby is on.
				if (ConfigManager.get().isNearbyOn()) {
					getCustomTitleRightButton().setVisibility(View.VISIBLE);
                    setCustomTitleRightButton(R.drawable.app_icon_search, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TActivityNavigation.startSearchActivity(MainActivity.this);
                        }
                    });
                }
				getCustomTitleLeftText().setVisibility(View.VISIBLE);
                // The city name is read again from preferences on every visit to page 0, so a
                // change saved while the user was on another page shows up here.
                getCustomTitleLeftText().setText(TSharedPreferences.getCity(this).getName());
				MobclickAgent.onEventValue(this, "home_nearby", null, 1);
				break;
			case 1:
				setCustomTitleBackgroundColor(Color.BLACK);
				setCustomTitleText("周末去哪玩");
                // The text is not set here, so page 1 keeps whatever city name was last written to
                // the left text.
                getCustomTitleLeftText().setVisibility(View.VISIBLE);
				MobclickAgent.onEventValue(this, "home_topic", null, 1);
				break;
			case 2:
				setCustomTitleBackgroundColor(Color.TRANSPARENT);
				setCustomTitleText("");
				getCustomTitleLeftButton().setUseColorFilter(false);
				setCustomTitleLeftButton(R.drawable.me_icon_invite, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewDisplayUtils.isLogin(MainActivity.this)) {
                            TActivityNavigation.startInviteActivity(MainActivity.this);
                        }
                    }
                });
				getCustomTitleRightButton().setUseColorFilter(false);
				setCustomTitleRightButton(R.drawable.me_icon_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TActivityNavigation.startSettingActivity(MainActivity.this);
                    }
                });
				MobclickAgent.onEventValue(this, "home_profile", null, 1);
				break;
			default:
				break;
		}
	}

	private TabLayout.Tab lastTab;

	@Override
	public void onTabSelected(TabLayout.Tab tab) {
		int position = tab.getPosition();
		// Only scroll smoothly when moving to a neighbouring tab
		boolean smoothScroll = lastTab == null || lastTab.getPosition() - 1 == position || lastTab.getPosition() + 1 == position;
		lastTab = tab;
		mViewPager.setCurrentItem(position, smoothScroll);
		startTabClickAnimation(tab);
	}

	private void startTabClickAnimation(TabLayout.Tab tab) {
		if (tab != null && tab.getCustomView() != null) {
			ImageView img = (ImageView) tab.getCustomView().findViewById(R.id.imageView);
			if (img != null) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.main_tab_click_animation);
				img.startAnimation(animation);
			}
		}
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		startTabClickAnimation(tab);
	}


    /**
     * Inner class, so getPageTitle and getTabView can read the activity's resources and current
     * pager position.
     */
    public class MainFragmentPagerAdapter extends FragmentPagerAdapter {

		private Context context;
		
        final int PAGE_COUNT = fragmentClass.length;
        
        public MainFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
        
        @Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

        @Override
        public Fragment getItem(int position) {
            
        	// Creates the fragment reflectively from fragmentClass, which needs a public
        	// no-argument constructor. If creating it throws, the exception is printed and null is
        	// returned.
        	Fragment fragment = null;

			try {
				fragment = fragmentClass[position].newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			return fragment;
        }
        
        @Override  
		public CharSequence getPageTitle(int position) {
			return MainActivity.this.getString(tabTitleStringIds[position]);
		}
        
        /**
         * Inflates a tab view with no parent. The text and icon start in the selected style only
         * when position equals the pager's current item.
         */
        public View getTabView(int position) {  
			View v = LayoutInflater.from(context).inflate(R.layout.tab_main, null);
			TextView tv = (TextView) v.findViewById(R.id.textView);
			CommonMethod.setTextColor(tv, position == mViewPager.getCurrentItem(), getColour(R.color.app_font_color1),
                    getColour(R.color.app_font_color3));
			tv.setText(getString(tabTitleStringIds[position]));
			ImageView img = (ImageView) v.findViewById(R.id.imageView);
			img.setImageResource(position == mViewPager.getCurrentItem() ? tabIconResSelectedIds[position] : tabIconResIds[position]);
			return v;  		
        }  
        
    }
    
	/**
	 * Time of the last back press that showed the toast. Because it starts at 0, the first back
	 * press always shows the toast.
	 */
	private long lastClickMillis = 0;

	// Back must be pressed twice within two seconds to leave
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at t shows the toast and records t. A second press at t+1500 passes
			// to the default handling, while one at t+2500 shows the toast again and resets the
			// time.
			if (System.currentTimeMillis() - lastClickMillis > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				lastClickMillis = System.currentTimeMillis();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        instance = null;
		TLocationManager.getInstance().stop();
        TApplication.getEventBus().unregister(this);
	}
}
