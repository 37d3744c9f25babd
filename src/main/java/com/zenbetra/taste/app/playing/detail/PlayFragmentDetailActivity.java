/*
 * Shows a swipeable pager of detail pages built from a list passed in the intent, with title-bar
 * buttons to like or share the current page and a blurred copy of its picture as the backdrop.
 * onCreate reads the extras, wires the adapter and tab strip, and jumps to the start page; each
 * later page selection refreshes the like icon and the backdrop. setBackground reads the picture
 * from the picture service's cache, shrinks and blurs it on the executor, then posts the result to
 * the main thread. When the picture is not cached yet, bgUrlIndex stays set, and a matching
 * ChangePicture event from the event bus retries the load.
 */
package com.zenbetra.taste.app.playing.detail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.ActionBarHelper;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.TShareWebPage;
import com.zenbetra.taste.app.user.MeFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.ui.view.RedPointImageButton;
import com.zenbetra.taste.ui.view.ScrollViewPager;
import com.zenbetra.taste.ui.view.tab.SlidingTabLayout;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.FastBlur;

public class PlayFragmentDetailActivity extends TBaseActivity implements
		ViewPager.OnPageChangeListener {

	@AutoInjector.ViewInject(R.id.pager)
	private ScrollViewPager mViewPager;
	@AutoInjector.ViewInject(R.id.tab_layout)
	private SlidingTabLayout mTabLayout;
	private FragmentPagerAdapter mPagerAdapter;
	@AutoInjector.ViewInject(R.id.first_note)
	private FrameLayout firstNote;
	
	/**
	 * Replaced in onCreate by the "list" extra; every pager, like and share lookup indexes into it
	 * by the pager's current item.
	 */
	List<HDFragmentDetail> list = new ArrayList<HDFragmentDetail>();
	@AutoInjector.ViewInject(R.id.background)
	private ImageView background;

	/**
	 * Set from the "buyAgain" intent extra, defaulting to false.
	 */
	public boolean buyAgain = false;

	/**
	 * Builds one FragmentPage per list entry from its suggestData, poi and position, so the page
	 * count always matches the list size.
	 */
	public class PlayFragmentPagerAdapter extends FragmentPagerAdapter {
		public PlayFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public FragmentPage getItem(int position) {
			return FragmentPage.newInstance(list.get(position).suggestData,list.get(position).poi,position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Every page gets an empty title.
			return "";
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = getIntent().getParcelableArrayListExtra("list");
		buyAgain = getIntent().getBooleanExtra("buyAgain", false);
		int startIndex = getIntent().getIntExtra("startIndex", 0);
		TApplication.getEventBus().register(this);
		setContentView(R.layout.activity_play_fragment);
		setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
		setCustomTitleBackgroundColor(0);
		setCustomTitleText(getIntent().getStringExtra("titleTime"));
		setCustomTitleRightButton(R.drawable.app_icon_like_white_unchecked,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				likeFragment();
			}
		});
		// At this point the adapter is not yet attached, so the icon reflects the pager's current
		// item, which is item 0 here. onPageSelected refreshes it again after the jump to
		// startIndex.
		refreshLike();

		setCustomTitleRightButton2(R.drawable.app_icon_share_white, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the page shown now; when it has an image, the preview URL is resized to
				// 100x100 using the scope derived from that URL.
				HDPlayFragment tempFragment = list.get(mViewPager.getCurrentItem()).suggestData;
				TShareWebPage tShareWebPage = new TShareWebPage(tempFragment);
				String imageUrl = tempFragment.imgURL;
				if(imageUrl != null){
					String scope = ViewDisplayUtils.getFragmentImageScope(imageUrl);
					imageUrl = UrlManager.resizeJPG2WEBPImageUrl(imageUrl, scope, 100, 100);
				}
				ViewDisplayUtils.showShareWebPageDialog(PlayFragmentDetailActivity.this, tShareWebPage, imageUrl);
			}
		});

		
		// A single page needs no tab indicator, so the tab strip is hidden but still takes up its
		// space.
		if(list != null && list.size() == 1){
			mTabLayout.setVisibility(View.INVISIBLE);
		}
		mPagerAdapter = new PlayFragmentPagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mTabLayout.setupWithViewPager(mViewPager);

		mViewPager.addOnPageChangeListener(this);
		// Marks the start page as waiting for its backdrop, so a ChangePicture event for it can
		// load the picture even before any page is selected.
		bgUrlIndex = startIndex;
		mViewPager.setCurrentItem(startIndex, false);
		
		// The swipe hint appears only when there is more than one page to swipe and the
		// "FRAGMENT_DETAIL_FIRST_NOTE" preference reports a first time.
		if(list.size() > 1 && TSharedPreferences.isFirstTime("FRAGMENT_DETAIL_FIRST_NOTE")){
			firstNote.setVisibility(View.VISIBLE);
		} else {
			firstNote.setVisibility(View.GONE);
		}

	}
	
	@AutoInjector.ListenerInject(R.id.first_note)
	private void clickOnFirstNote(){
		firstNote.setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing unless ViewDisplayUtils.isLogin passes. The like or dislike endpoint is chosen
	 * from the current state, with the page id sent as the "id" POST value.
	 */
	private void likeFragment(){
		if (!ViewDisplayUtils.isLogin(this)) {
			return;
		}
		String url;
		final HDPlayFragment fragment= list.get(mViewPager.getCurrentItem()).suggestData;
		// The state is captured before the request so onSuccess can tell whether it has already
		// been flipped.
		final boolean like = fragment.isLike();
		if(like){
			url = UrlManager.getDislikeFragmentUrl();
		} else {
			url = UrlManager.getLikeFragmentUrl();
		}
		Type classType = new TypeToken<HDData<String>>() {
		}.getType();
		Map<String, String> valuesMap = new HashMap<String, String>();
		valuesMap.put("id", fragment.id);
		
		SimpleRequest<HDData<String>> request = new SimpleRequest<HDData<String>>(
				classType, Request.Method.POST, url, valuesMap) {

			@Override
			public void onSuccess(HDData<String> response) {
				// A second answer for the same state changes nothing.
				if (fragment.isLike() != like) {
					return;
				}
				// toggle the like state between 0 and 1
				fragment.like = (++fragment.like)%2;
				refreshLike();
				// Marks MeFragment to refresh the next time it becomes visible.
				MeFragment.setRefreshWhenVisible();
			}
		};
		
	}
	
	private void refreshLike(){
		RedPointImageButton likeBtn = getCustomTitleRightButton();
		HDPlayFragment tempFragment= list.get(mViewPager.getCurrentItem()).suggestData;
		if(tempFragment.isLike()){
			likeBtn.setImageResource(R.drawable.app_icon_like_checked);
		} else {
			likeBtn.setImageResource(R.drawable.app_icon_like_white_unchecked);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register in onCreate, so no ChangePicture events reach a destroyed
		// activity.
		TApplication.getEventBus().unregister(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		// Records the new page as waiting for its backdrop before trying the cache.
		bgUrlIndex = position;
		setBackground();
		refreshLike();
	}

	// index of the page whose background is still waiting for its cached picture
	Integer bgUrlIndex = null;

	/**
	 * Unboxes bgUrlIndex, so it must be non-null when this is called. When the cache has no
	 * stream, the index is left set and nothing is drawn.
	 */
	private void setBackground() {
		String currentPicUrl = getPicUrl(bgUrlIndex);
		InputStream is = TApplication.getPictureService().getCacheInputStream(
				currentPicUrl);
		if (is != null)
			try {
				// The decoded image is copied as a mutable ARGB_8888 bitmap before blur() draws a
				// scaled-down copy of it.
				Bitmap bgBM = BitmapFactory.decodeStream(is).copy(
						Bitmap.Config.ARGB_8888, true);
				blur(bgBM);
				// Cleared once the picture is handed off, so later ChangePicture events for this
				// page are ignored.
				bgUrlIndex = null;

			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	}

	public void onEventMainThread(final ChangePicture changePicture) {
		// Both sides are compared as int values after bgUrlIndex is unboxed. Only an event for the
		// page still waiting for its picture triggers a reload.
		if (bgUrlIndex != null && (bgUrlIndex == changePicture.index)) {
			setBackground();
		}
	}

	public static class ChangePicture {
		int index;
	}

	/**
	 * Hands the bitmap to the executor so the scaling and blurring run off the main thread.
	 */
	private void blur(final Bitmap bkg) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				setImageDrawable(bkg);
			}
		});
	}

	/**
	 * Synchronized so only one shrink-and-blur runs at a time on this activity. For example, a
	 * 1080x1920 picture becomes a 180x320 bitmap. Math.max keeps each side at least 1 pixel, so a
	 * 4-pixel-wide image gives 1 rather than 0.
	 */
	private synchronized void setImageDrawable(final Bitmap bkg) {
		final float scaleFactor = 6;
		float radius = 10;

		Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (bkg.getWidth() / scaleFactor)),
				Math.max(1, (int) (bkg.getHeight() / scaleFactor)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		// Draws the bitmap into a separate bitmap at 1/6 scale, shifted by the view's offset,
		// before the blur with radius 10.
		canvas.translate(-background.getLeft() / scaleFactor, -background.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);

		final Bitmap overlay = FastBlur.doBlur(small, (int) radius, true);
		// The view is updated through the handler because this method runs on an executor thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				background.setImageDrawable(new BitmapDrawable(
						getResources(), overlay));

			}
		});
	}

	/**
	 * Builds the picture URL from the entry's imgURL and its type's horizontalPicture flag, using
	 * FragmentPage's display parameters, then resizes it to a WebP URL. This URL is the key passed
	 * to the picture cache lookup.
	 */
	private String getPicUrl(int index) {
		HDPlayFragment fragment = list.get(index).suggestData;
		return FragmentPage
				.getDisplayParameter(
						fragment.imgURL,
						fragment.getType().horizontalPicture).resizeJPG2WEBPImageUrl();

	}
}
