/*
 * Reads the image list and flags from the launching intent, clamps the start index into the list,
 * and hands the list to the pager adapter. It keeps the "n/total" label in step with the selected
 * page. Page positions can be far past the list size, so each one is reduced modulo the list size
 * before it is shown.
 */
package com.zenbetra.taste.ui.imagebrower;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the images passed as "images", starting at "position". "hideNumber" hides the
 * "n/total" label.
 */
public class ImageBrowserActivity extends TBaseActivity implements ViewPager.OnPageChangeListener {

    @AutoInjector.ViewInject(R.id.image_browser_pager)
    private ViewPager mPager;
    @AutoInjector.ViewInject(R.id.image_browser_number)
    private TextView mNumber;

    private ArrayList<ImageBean> imagesList = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser, false);

        List<ImageBean> images = (List<ImageBean>) getIntent().getSerializableExtra("images");
        if (images != null) {
            imagesList.addAll(images);
        }
        mNumber.setVisibility(getIntent().getBooleanExtra("hideNumber", false) ? View.GONE : View.VISIBLE);
        mPager.addOnPageChangeListener(this);

        // Like MISImageBrowserActivity, more than one image starts far into the endless pager so it
        // can be swiped both ways.
        int index = getIntent().getIntExtra("position", 0);
        int total = imagesList.size();
        // With 3 images, a position of 7 becomes 2. With no images, total - 1 is -1, and the next
        // check lifts it to 0.
        if (index >= total) {
            index = total - 1;
        }
        if (index < 0) {
            index = 0;
        }
        mPager.setAdapter(new ImageBrowserAdapter(this, imagesList));
        // With 3 images and index 1, the pager starts at 1 + 3 * 1000 = 3001, and 3001 % 3 is 1
        // again, so the label matches.
        mPager.setCurrentItem(total > 1 ? index + total * 1000 : index, false);
        showNumber(index);
    }

    private void showNumber(int index) {
        mNumber.setText((index + 1) + "/" + imagesList.size());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Guards the modulo against dividing by zero when no images were passed.
        if (!imagesList.isEmpty()) {
            showNumber(position % imagesList.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
