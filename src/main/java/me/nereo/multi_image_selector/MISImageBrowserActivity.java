/*
 * Full-screen pager for picking images, opened with a serializable list of MISImageBean, a start
 * position and a max_select_count limit. init() collects the already-checked beans into
 * selectedList and selectCount, then starts the pager deep in a large virtual range whose
 * positions map back to list indexes with modulo. The select button toggles the current bean's
 * isChecked within the limit. Back and the bottom bar both return RESULT_OK with the selected
 * paths under M_LIST; the bottom bar also sets finish to true.
 */
package me.nereo.multi_image_selector;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.adapter.MISImageBrowserAdapter;
import me.nereo.multi_image_selector.bean.MISImageBean;
import me.nereo.multi_image_selector.view.MISScrollViewPager;

public class MISImageBrowserActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    public static final String IMAGES = "images";
    public static final String POSITION = "position";
    List<MISImageBean> imagesList;
    /**
     * Most images that may be checked at once, 3 when the intent omits it.
     */
    private int mDesireImageCount;
    /**
     * Kept equal to the size of selectedList by init() and onClick().
     */
    private int selectCount;
    /**
     * Virtual pager position, not a list index, except after onClick stores the modulo result.
     */
    private int mPosition;
    private int mTotal;
    private MISScrollViewPager mSvpPager;
    private MISImageBrowserAdapter mAdapter;
    private TextView mSelectCount;
    private View bottomBlurBackground;
    private ArrayList<String> selectedList = new ArrayList<String>();
    ImageView select;
    LinearLayout back;
    boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mis_imagebrowser);
        initViews();
        initEvents();
        init();
    }

    private void initViews() {
        mSvpPager = (MISScrollViewPager) findViewById(R.id.mis_imagebrowser_svp_pager);
        select = (ImageView) findViewById(R.id.mis_select);
        back = (LinearLayout) findViewById(R.id.mis_back);
        bottomBlurBackground = findViewById(R.id.bottom_blur_background);
        mSelectCount = (TextView) findViewById(R.id.mis_select_count);
    }

    private void initEvents() {
        mSvpPager.setOnPageChangeListener(this);
        select.setOnClickListener(this);
        back.setOnClickListener(this);
        bottomBlurBackground.setOnClickListener(this);
    }

    private void init() {
        mDesireImageCount = getIntent().getIntExtra("max_select_count", 3);
        mPosition = getIntent().getIntExtra(POSITION, 0);
        imagesList = (List<MISImageBean>) getIntent().getSerializableExtra(IMAGES);
        if (imagesList != null) {
            for (MISImageBean misImageBean : imagesList) {
                if (misImageBean.isChecked) {
                    selectedList.add(misImageBean.path);
                    selectCount++;
                }
            }
        }
        mTotal = imagesList.size();
        // Clamps to the last image; an empty list gives -1, and neither branch below sets an
        // adapter.
        if (mPosition >= mTotal) {
            mPosition = mTotal - 1;
        }
        // Start far into the pager so it can be swiped in both directions
        if (mTotal > 1) {
            // Five images starting at 2 give 5002, and 5002 % 5 maps back to 2.
            mPosition = mPosition + (mTotal * 1000);
            mAdapter = new MISImageBrowserAdapter(this, imagesList);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setPageTransformer(true, new MISDepthPageTransformer());
            // Moving to a different item fires onPageSelected through the listener, which sets the
            // select icon and count.
            mSvpPager.setCurrentItem(mPosition, false);
        }
        if (mTotal == 1) {
            mAdapter = new MISImageBrowserAdapter(this, imagesList);
            mSvpPager.setAdapter(mAdapter);
            mSvpPager.setPageTransformer(true, new MISDepthPageTransformer());
            mSvpPager.setCurrentItem(mPosition, false);
            // With one image the current item is already 0, so the listener is not fired and the
            // page state is applied by hand.
            onPageSelected(mSvpPager.getCurrentItem());
        }

    }

    /**
     * Draws bkg at an eighth scale under the view's area: a 400x80 view at top 600 gives a 50x10
     * bitmap with bkg shifted up by 75. The bitmap is blurred with radius 2 and set as the view's
     * background; a view without a size yet is left unchanged.
     */
    private void blur(Bitmap bkg, View view) {
        float radius = 2;
        float scaleFactor = 8;

        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        Bitmap overlay = Bitmap.createBitmap(
                (int) (width / scaleFactor),
                (int) (height / scaleFactor),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        overlay = FastBlur.doBlur(overlay, (int) radius, true);

        view.setBackgroundDrawable(new BitmapDrawable(getResources(), overlay));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Every scroll callback replaces the bottom bar's background with an empty BitmapDrawable.
        bottomBlurBackground.setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void onPageSelected(int position) {
        mPosition = position;
        // Modulo turns the virtual position into the list index.
        MISImageBean misImageBean = imagesList.get(position % imagesList.size());
        boolean isChecked = misImageBean.isChecked;
        setSelect(isChecked);
        if (firstLoad) {
            firstLoad = false;
        }
    }

    private void setSelect(boolean isChecked) {
        if (isChecked) {
            select.setImageResource(R.drawable.btn_selected);
        } else {
            select.setImageResource(R.drawable.btn_unselected);
        }
        mSelectCount.setText(String.valueOf(selectCount));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.mis_select) {
            if (mTotal == 0) {
                return;
            }
            // Reads the real index from the pager rather than trusting mPosition, which may still
            // be virtual.
            mPosition = mSvpPager.getCurrentItem() % mTotal;
            MISImageBean misImageBean = imagesList.get(mPosition);
            boolean isChecked = !misImageBean.isChecked;
            if (isChecked) {
                // With a limit of 3 and three already checked, this shows the limit toast and
                // changes nothing.
                if (selectCount + 1 > mDesireImageCount) {
                    Toast.makeText(MISImageBrowserActivity.this, R.string.msg_amount_limit, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectCount++;
                    selectedList.add(misImageBean.path);
                }
            } else {
                selectCount--;
                // Removes the first entry equal to this path.
                selectedList.remove(misImageBean.path);
            }
            // The flag is stored on the bean so onPageSelected shows the right icon when the page
            // comes back.
            misImageBean.isChecked = isChecked;
            setSelect(isChecked);
        } else if (view.getId() == R.id.mis_back) {
            onBackPressed();
        } else if (view.getId() == R.id.bottom_blur_background) {
            Intent data = new Intent();
            // Confirms the selection and sets finish to true.
            data.putStringArrayListExtra("M_LIST", selectedList);
            data.putExtra("finish", true);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK with the current selection, but without the finish extra.
        Intent data = new Intent();
        data.putStringArrayListExtra("M_LIST", selectedList);
        setResult(RESULT_OK, data);
        finish();
    }
}
