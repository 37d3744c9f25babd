package com.zenbetra.taste.ui.imagebrower;

import android.content.Intent;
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
 * "n/total" label. With "allowDel" a delete button removes the current image, and leaving returns
 * the remaining images as "images" in a RESULT_OK result.
 */
public class ImageBrowserActivity extends TBaseActivity implements ViewPager.OnPageChangeListener {

    @AutoInjector.ViewInject(R.id.image_browser_pager)
    private ViewPager mPager;
    @AutoInjector.ViewInject(R.id.image_browser_number)
    private TextView mNumber;
    @AutoInjector.ViewInject(R.id.image_browser_delete)
    private View mDelete;

    private ArrayList<ImageBean> imagesList = new ArrayList<>();
    private boolean allowDel;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser, false);

        Intent intent = getIntent();
        List<ImageBean> images = (List<ImageBean>) intent.getSerializableExtra("images");
        if (images != null) {
            imagesList.addAll(images);
        }
        allowDel = intent.getBooleanExtra("allowDel", false);
        boolean hideNumber = intent.getBooleanExtra("hideNumber", false);

        mNumber.setVisibility(hideNumber ? View.GONE : View.VISIBLE);
        mDelete.setVisibility(allowDel ? View.VISIBLE : View.GONE);
        mPager.addOnPageChangeListener(this);
        show(intent.getIntExtra("position", 0));
    }

    /**
     * Sets a new adapter over the current list and shows image index. Like MISImageBrowserActivity,
     * more than one image starts far into the endless pager so it can be swiped both ways.
     */
    private void show(int index) {
        int total = imagesList.size();
        if (index >= total) {
            index = total - 1;
        }
        if (index < 0) {
            index = 0;
        }
        mPager.setAdapter(new ImageBrowserAdapter(this, imagesList));
        mPager.setCurrentItem(total > 1 ? index + total * 1000 : index, false);
        showNumber(index);
    }

    private void showNumber(int index) {
        mNumber.setText((index + 1) + "/" + imagesList.size());
    }

    @AutoInjector.ListenerInject(R.id.image_browser_delete)
    private void clickOnDelete() {
        if (imagesList.isEmpty()) {
            return;
        }
        int index = mPager.getCurrentItem() % imagesList.size();
        imagesList.remove(index);
        // Deleting the last image leaves the browser.
        if (imagesList.isEmpty()) {
            finish();
        } else {
            show(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (!imagesList.isEmpty()) {
            showNumber(position % imagesList.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Every way out (back, the single image's tap, deleting the last image) passes here, so the
     * remaining images always reach the caller when deleting is allowed.
     */
    @Override
    public void finish() {
        if (allowDel) {
            Intent data = new Intent();
            data.putExtra("images", imagesList);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
