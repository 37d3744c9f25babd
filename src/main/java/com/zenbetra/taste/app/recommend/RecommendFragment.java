/*
 * Shows a horizontal pager of recommended articles from a subject list request, with a row of dots
 * and a blurred copy of the current article's banner as background. getDataList fills the parallel
 * lists tags and list, then setData refreshes the adapter, builds one dot per page and selects
 * page 0. Page changes update the dots and the background. Backgrounds are read from the picture
 * cache; when a banner is not cached yet, its index waits in bgUrlIndex until a ChangePicture
 * event for it arrives. Pulling past the last article page, toward the narrow trailing page, opens
 * the article list.
 */
package com.zenbetra.taste.app.recommend;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseFragment;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDChoice;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.ui.view.ScrollViewPager;
import com.zenbetra.taste.util.DisplayParameter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.FastBlur;

public class RecommendFragment extends TBaseFragment implements ViewPager.OnPageChangeListener {

	@AutoInjector.ViewInject(R.id.indicator)
	private LinearLayout indicator;
	@AutoInjector.ViewInject(R.id.view_pager)
	private ScrollViewPager viewPager;
	@AutoInjector.ViewInject(R.id.recommend_layout)
	private RelativeLayout recommendLayout;
	@AutoInjector.ViewInject(R.id.background)
	private ImageView background;

	/**
	 * One dot View per pager page, in page order; selectIndicator indexes it by page position.
	 */
	private List<View> indicatorCircles = new ArrayList<>();

	@Override
	protected int contentViewId() {
		return R.layout.fragment_recommend;
	}

	private RecommendPagerAdapter mAdapter;

	/**
	 * Appends indicatorCount dots, each a square of mDip.$5 pixels, all starting in the unselected
	 * white style; it adds to any existing dots rather than replacing them.
	 */
	private void initIndicator(int indicatorCount) {
		for (int i = 0; i < indicatorCount; ++i) { //初始化小圆点的布局结构
			View circle = new View(getActivity());
			circle.setBackgroundResource(R.drawable.shape_circle_indicator_white_half);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) mDip.$5, (int) mDip.$5);
			indicator.addView(circle, params);
			indicatorCircles.add(circle);
		}

	}

	/**
	 * The last dot stands for the trailing page and uses orange instead of white; the selected dot
	 * gets the full shape, the rest the half shape. With 4 dots and index 1: dot 1 is white, dots
	 * 0 and 2 are white half, and dot 3 is orange half.
	 */
	private void selectIndicator(int index) {
		for (int i = 0; i < indicatorCircles.size(); i++) {//设置小圆点的选中状态
			if (index == i) {
				if (i == indicatorCircles.size() - 1) {
					indicatorCircles.get(i).setBackgroundResource(R.drawable.shape_circle_indicator_orange);
				} else {
					indicatorCircles.get(i).setBackgroundResource(R.drawable.shape_circle_indicator_white);
				}
			} else {
				if (i == indicatorCircles.size() - 1) {
					indicatorCircles.get(i).setBackgroundResource(R.drawable.shape_circle_indicator_orange_half);
				} else {
					indicatorCircles.get(i).setBackgroundResource(R.drawable.shape_circle_indicator_white_half);
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Uses the action bar height as the top margin, so the whole layout sits below the action
		// bar.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recommendLayout.getLayoutParams();
		layoutParams.topMargin = ((MainActivity) getActivity()).getActionBarHelper().getHeight();
		// The adapter must exist before getDataList, because its success callback calls setData,
		// which uses mAdapter.
		mAdapter = new RecommendPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(mAdapter);
		viewPager.addOnPageChangeListener(this);
		getDataList();
	}

	/**
	 * Runs after list and tags are filled; the dot count must match getCount(). The pager fires no
	 * page change for its first page, so page 0 is selected here, background included.
	 */
	private void setData() {
		mAdapter.notifyDataSetChanged();
		initIndicator(mAdapter.getCount());
		onPageSelected(0);
	}

	/**
	 * How many equal trailing offsets, in a sample of more than this many, mean the user is
	 * pulling against the end.
	 */
	static final int NUMBER = 3;
	/**
	 * Offsets recorded only while the pager is on the last article page; cleared when a new drag
	 * starts.
	 */
	List<Integer> positionOffsetPixelsList = new ArrayList<>();

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//通过滑动距离的保持不动计算是否显示更多页面,只在倒数第二页有效
		if (position == mAdapter.getCount() - 2) {
			// getCount() - 2 is the last article, since the last page is RecommendPageLast; with
			// no data getCount() is 0, and no position equals -2.
			positionOffsetPixelsList.add(positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectIndicator(position);
		//设置背景图
		if (position < mAdapter.getCount() - 1) {
			// The trailing page has no article, so it keeps the previous background and getPicUrl
			// is never called with its index.
			bgUrlIndex = position;
			setBackground();
		}
	}

	/**
	 * Index of the article whose background is still pending; null once it has been set, and
	 * before any page is selected.
	 */
	Integer bgUrlIndex = null;

	@Override
	public void onPageScrollStateChanged(int state) {
		// After a release the pager settles. The check needs more than NUMBER samples, with the
		// newest equal to the NUMBER - 1 samples before it. With samples 0, 40, 80, 80, 80 the
		// size 5 passes, and indexes 3 and 2 both equal the 80 at index 4, so open() runs; any
		// differing value returns early.
		if (state == ViewPager.SCROLL_STATE_SETTLING) {
			// 最后几次滑动距离相同说明已滑到尽头，打开文章列表
			if (positionOffsetPixelsList.size() > NUMBER) {
				int last = positionOffsetPixelsList.size() - 1;
				int currentOffsetPixels = positionOffsetPixelsList.get(last);
				for (int i = 1; i < NUMBER; i++) {
					int lastOffsetPixels = positionOffsetPixelsList.get(last - i);
					if (lastOffsetPixels != currentOffsetPixels) {
						return;
					}
				}
				open();
			}
		} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// A new drag starts a fresh sample, so offsets from earlier gestures do not count.
			if (!positionOffsetPixelsList.isEmpty()) {
				positionOffsetPixelsList.clear();
			}
		}
	}

	/**
	 * Reads the banner only from the picture cache. On a miss nothing is shown and bgUrlIndex
	 * stays set, so onEventMainThread can retry once the page reports that its image has loaded.
	 */
	private void setBackground() {
		String currentPicUrl = getPicUrl(bgUrlIndex);
		InputStream inputStream = TApplication.getPictureService().getCacheInputStream(currentPicUrl);
		if (inputStream != null) {
			try {
				// Copied as an ARGB_8888 bitmap, which setImageDrawable scales down and blurs.
				Bitmap mBkg = BitmapFactory.decodeStream(inputStream).copy(Bitmap.Config.ARGB_8888, true);
				blur(mBkg);
				// Cleared only on a cache hit, so a later ChangePicture for this index does not
				// decode the image again.
				bgUrlIndex = null;
			} finally {
				try {
					// Closed in finally, so the stream is released even if decoding or copying
					// throws.
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Event posted by a RecommendFragmentPage when its banner has loaded; index is that page's
	 * position.
	 */
	public static class ChangePicture {
		int index;
	}

	/**
	 * Reacts only when the loaded picture is the one still pending, so loads for other pages never
	 * replace the current background.
	 */
	public void onEventMainThread(ChangePicture changePicture) {
		if (bgUrlIndex != null && bgUrlIndex.intValue() == changePicture.index) {
			setBackground();
		}
	}

	/**
	 * Moves the scaling and blurring onto executor, off the caller's thread.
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
	 * Synchronized, so two blurs queued on executor never run at once. max(1, ...) keeps the small
	 * bitmap at least 1x1 for images under 6 pixels; a 1080x1920 bitmap becomes 180x320.
	 */
	private synchronized void setImageDrawable(Bitmap bkg) {
		float scaleFactor = 6, radius = 5;
		Bitmap small = Bitmap.createBitmap(Math.max(1, (int) (bkg.getWidth() / scaleFactor)),
				Math.max(1, (int) (bkg.getHeight() / scaleFactor)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(small);
		// Draws the bitmap into a separate bitmap at 1/6 scale, offset by the view position, then
		// blurs with radius 5.
		canvas.translate(-background.getLeft() / scaleFactor, -background.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		final Bitmap overlay = FastBlur.doBlur(small, (int) radius, true);
		// Only the final update of the view is handed to handler; everything before it runs on the
		// executor thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The view's resources, since the fragment may have been detached meanwhile.
				background.setImageDrawable(new BitmapDrawable(background.getResources(), overlay));
			}
		});
	}

	/**
	 * Trailing page, shown at 0.115 of the pager width, with a fixed layout and no article.
	 */
	public static class RecommendPageLast extends TBaseFragment {
		@Override
		protected int contentViewId() {
			return R.layout.view_recommend_page_last;
		}
	}

	class RecommendPagerAdapter extends FragmentPagerAdapter {

		public RecommendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// There is no trailing page without articles. With 5 articles there are 6 pages: 0 to
			// 4 for articles and 5 for RecommendPageLast.
			return list.isEmpty() ? 0 : list.size() + 1;
		}

		@Override
		public float getPageWidth(int position) {//返回该位置页的宽度比例  等比缩放
			return position != getCount() - 1 ? super.getPageWidth(position) : 0.115f;
		}

		@Override
		public Fragment getItem(int position) {
			// tags and list are filled in step, so the same position gives both an article and its
			// day tag.
			return position != getCount() - 1 ? RecommendFragmentPage.newInstance(tags.get(position), list.get(position), position) : new RecommendPageLast();
		}
	}

	/**
	 * Called from onPageScrollStateChanged when a pull against the end is detected.
	 */
	private void open() {
		TActivityNavigation.startArticleListActivity(getActivity());
	}

	/**
	 * Parallel lists of the chosen articles and their day tags, appended only in onSuccess.
	 */
	List<HDArticle> list = new ArrayList<>();
	List<String> tags = new ArrayList<>();

	public void getDataList() {
		// TypeToken keeps the generic type HDData<HDChoicePage>, so the response can be parsed
		// into it.
		Type type = new TypeToken<HDData<HDChoicePage>>() {
		}.getType();
		new SimpleRequest<HDData<HDChoicePage>>(type, Request.Method.GET, UrlManager.getSubjectListUrl(1)) {
			@Override
			public void onSuccess(HDData<HDChoicePage> resp) {
				HDChoicePage page = resp.getData();
				if (page != null && page.getList() != null) {
					for (HDChoice choice : page.getList()) {
						// Each choice contributes only the article for its first id, looked up in
						// the page's articles, together with its day as the tag.
						HDArticle article = page.getArticles().get(choice.getIds()[0]);
						tags.add(choice.getDay());
						list.add(article);
					}
					// setData runs only when the response had a list; otherwise the pager stays
					// empty and shows no dots.
					setData();
				}
			}

			@Override
			public void onResponse(HDData<HDChoicePage> response) {
				super.onResponse(response);
			}

			@Override
			public void onException(VolleyError e) {
				super.onException(e);
			}
		};
	}

	private String getPicUrl(int index) {
		// Builds the same DisplayParameter the page uses for its image, so the cache is asked for
		// the same resized URL the page requested.
		HDArticle article = list.get(index);
		DisplayParameter displayParameter = RecommendFragmentPage.getDisplayParameter(article.getBanner());
		return displayParameter.resizeJPG2WEBPImageUrl();
	}
}
