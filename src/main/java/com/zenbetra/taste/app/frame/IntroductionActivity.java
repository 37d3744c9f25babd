/*
 * Shows a swipeable series of intro pages, each a fragment with a title image and a picture, with
 * a tab strip bound to the pager and a next button below it. The adapter creates pages on demand
 * and caches them by position, so onPageSelected can reach an already built page and start its
 * fade-in. The next button advances one page; on the last page its text and colour change and a
 * tap closes the activity. The page count comes from titles, which the constructor fills from its
 * id arrays, and getItem reads icons at the same position.
 */
package com.zenbetra.taste.app.frame;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class IntroductionActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.pager)
    private ViewPager mViewPager;

    private IntroductionPagerAdapter adapter;

    @AutoInjector.ViewInject(R.id.tab)
    private TabLayout tabLayout;

    @AutoInjector.ViewInject(R.id.next)
    private TextView next;

    /**
     * Title drawable ids by page position; the size of this list is the page count reported by the
     * adapter.
     */
    private ArrayList<Integer> titles = new ArrayList<>();

    /**
     * Picture drawable ids, read at the same position as titles, so this list needs at least as
     * many entries as titles.
     */
    private ArrayList<Integer> icons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction, false);
        adapter = new IntroductionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(mViewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages that getItem has not built yet have no cache entry and are skipped;
                // startAnimation itself ignores pages that have already animated.
                if (adapter.fragmentCache.get(position) != null) {
                    adapter.fragmentCache.get(position).startAnimation();
                }

                // Example: with 4 pages, selecting position 3 switches the label to the orange
                // finishing text, and any other position restores the default colour and NEXT.
                if (position == adapter.getCount() - 1) {
                    next.setTextColor(getColour(R.color.app_font_color_orange));
                    next.setText("马上享受");
                } else {
                    next.setTextColor(getColour(R.color.app_font_color1));
                    next.setText("NEXT");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @AutoInjector.ListenerInject(R.id.next)
    public void clickOnNext() {
        int index = mViewPager.getCurrentItem();
        // On the last page a tap closes the intro instead of advancing; with 3 pages, index 2
        // finishes and index 1 moves to 2.
        if (index == adapter.getCount() -1) {
            finish();
        } else {
            mViewPager.setCurrentItem(index + 1);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    class IntroductionPagerAdapter extends FragmentPagerAdapter {

        /**
         * Keyed by position; getItem fills it and onPageSelected reads it, so each position gets
         * at most one page object per adapter.
         */
        public Map<Integer, IntroductionPage> fragmentCache = new HashMap<>();

        public IntroductionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            IntroductionPage introductionPage = fragmentCache.get(position);
            if (introductionPage == null) {
                introductionPage = IntroductionPage.newInstance(titles.get(position),
                        icons.get(position));
                fragmentCache.put(position, introductionPage);
            }
            // Page 0 is shown first without a selection change, so its fade-in is started when the
            // pager builds its neighbour at position 1; startAnimation does nothing if page 0 has
            // no view yet.
            if (position == 1 && adapter.fragmentCache.get(0) != null) {
                adapter.fragmentCache.get(0).startAnimation();
            }
            return introductionPage;
        }

        @Override
        public int getCount() {
            return titles.size();
        }


    }

    /**
     * Copies each id into titles and icons; with both arrays empty, both lists stay empty and
     * getCount returns 0.
     */
    public IntroductionActivity () {
        int[] titleDrawableIds = new int[0];
        for (int i = 0; i < titleDrawableIds.length; i ++) {
            titles.add(titleDrawableIds[i]);
        }
        int[] iconDrawableIds = new int[0];
        for (int i = 0; i < iconDrawableIds.length; i ++) {
            icons.add(iconDrawableIds[i]);
        }
    }

    public static class IntroductionPage extends Fragment {

        private ImageView image;

        private ImageView title;

        /**
         * Set by startAnimation, so the fade plays at most once per fragment instance.
         */
        boolean loaded = false;

        private int titleResource;

        private int imageResource;

        public IntroductionPage() {

        }

        /**
         * Stores the ids in the arguments Bundle so onCreate reads them back, including when the
         * framework recreates the fragment.
         */
        public static IntroductionPage newInstance(int titleResource, int imageResource) {
            IntroductionPage f = new IntroductionPage();
            Bundle args = new Bundle();
            args.putInt("titleResource", titleResource);
            args.putInt("imageResource", imageResource);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments, both ids fall back to 0.
            this.titleResource = getArguments() != null ? getArguments().getInt("titleResource") : 0;
            this.imageResource = getArguments() != null ? getArguments().getInt("imageResource") : 0;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.app_introduction_page, container, false);
            this.title = (ImageView) view.findViewById(R.id.title);
            this.image = (ImageView) view.findViewById(R.id.image);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Runs after onCreateView has assigned title and image, so both views exist here.
            this.title.setImageResource(this.titleResource);
            this.image.setImageResource(this.imageResource);
        }

        /**
         * Runs at most once per instance because loaded is set first. The title fades over 0–400
         * ms, and the image fades over 400–800 ms after its 400 ms offset. A call made before the
         * views exist does nothing, so a later call can still fade them in.
         */
        public void startAnimation () {
            if (!loaded && getView() != null) {
                loaded = true;
                if (this.title != null) {
                    AlphaAnimation titleAlphaAnimation = new AlphaAnimation(0f, 1f);
                    titleAlphaAnimation.setDuration(400);
                    this.title.startAnimation(titleAlphaAnimation);
                }

                if (this.image != null) {
                    AlphaAnimation imageAlphaAnimation = new AlphaAnimation(0f, 1f);
                    imageAlphaAnimation.setStartOffset(400);
                    imageAlphaAnimation.setDuration(400);
                    this.image.startAnimation(imageAlphaAnimation);
                }
            }
        }
    }
}
