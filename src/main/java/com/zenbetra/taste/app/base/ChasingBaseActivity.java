/*
 * Base activity that wraps each screen's layout in an ActionBarHelper-built custom title bar and
 * forwards title-bar setters and getters to that helper. It registers itself with TApplication in
 * onCreate and removes itself in onDestroy, and it notifies PushManager on resume and pause. Each
 * setContentView variant runs AutoInjector after the layout is set, so lookups through this
 * activity's findViewById see the new views. setTopBarStyleStep fades the bar between transparent
 * and a given color while inverting text and icon colors, and records each step by key for
 * getLastStepPercent. The title-bar methods delegate to actionBarHelper, which is null until a
 * setContentView call builds it.
 */
package com.zenbetra.taste.app.base;

import android.content.Intent;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.components.push.PushManager;
import com.zenbetra.taste.ui.view.RedPointImageButton;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChasingBaseActivity extends AppCompatActivity implements
        AutoInjector.ViewFinder {
    /**
     * Created with the activity, so it posts to the looper of the constructing thread; list
     * subclasses use it to delay their first load.
     */
    protected final Handler handler = new Handler();

    /**
     * 4x5 color matrix built on the first setTopBarStyleStep call and reused afterwards; later
     * steps change only the three RGB scale entries at indices 0, 5 and 10.
     */
    float[] colorFilterInput;
    /**
     * Built by setContentView(int) with customTitle true and by both View overloads;
     * setContentView(int, false) leaves it as it was.
     */
    private ActionBarHelper actionBarHelper;
    /**
     * 线程池
     */
    protected final static ExecutorService executor = Executors.newFixedThreadPool(5);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with TApplication.removeActivity in onDestroy.
        TApplication.addActivity(this);
    }

    @Override
    public View findViewById(int id) {
        // Plain pass-through; it meets AutoInjector.ViewFinder, and this activity passes itself to
        // AutoInjector.inject as that finder.
        return super.findViewById(id);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TApplication.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PushManager.activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushManager.activityOnPause(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Defaults to wrapping the layout in the custom title bar.
        setContentView(layoutResID, true);
    }

    public void setContentView(int layoutResID, boolean customTitle) {
        if (customTitle) {
            // The helper wraps the layout; its combined view becomes the real content, and the bar
            // starts in STYLE_ICON_WHITE.
            actionBarHelper = new ActionBarHelper(this, layoutResID);
            super.setContentView(actionBarHelper.getContentView());
            setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);
        } else {
            // No helper is built here, so the title-bar methods need an earlier call that built
            // one.
            super.setContentView(layoutResID);
        }

        // Runs after the content is set so injected views are looked up in the new layout.
        AutoInjector.inject(this, AppCompatActivity.class, this);
    }

    public void setContentView(View view) {
        actionBarHelper = new ActionBarHelper(this, view);
        super.setContentView(actionBarHelper.getContentView());
        setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);

        AutoInjector.inject(this, AppCompatActivity.class, this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams params) {
        actionBarHelper = new ActionBarHelper(this, view);
        // Copies only width and height onto the view's existing layout params, which must be
        // non-null; the other fields of params are not used.
        view.getLayoutParams().width = params.width;
        view.getLayoutParams().height = params.height;
        super.setContentView(actionBarHelper.getContentView());
        setActionBarStyle(ActionBarHelper.STYLE_ICON_WHITE);

        AutoInjector.inject(this, AppCompatActivity.class, this);
    }

    @Override
    public void startActivity(Intent intent) {
        // TActivityNavigation gets the intent first; the default launch runs only when it returns
        // false.
        if (!TActivityNavigation.startActivity(this, intent)) {
            super.startActivity(intent);
        }
    }

    /**
     * 兼容 Android 23 获取颜色方法。
     */
    public int getColour(int id) {
        // Context.getColor exists from API 23; older versions use Resources.getColor.
        return (Build.VERSION.SDK_INT >= 23) ? getColor(id) : getResources().getColor(id);
    }

    /**
     * Last percent passed to setTopBarStyleStep for each non-null key, read back by
     * getLastStepPercent.
     */
    private Map<String, Float> lastStepPercents = new HashMap<>();

    /**
     * 获取上一次步进的百分比数据
     *
     * @param saveLastStepPercentKey key
     * @return 上一次的步进 或者 0
     */
    public float getLastStepPercent(String saveLastStepPercentKey) {
        Float result = lastStepPercents.get(saveLastStepPercentKey);
        // An unknown key gives 0, the fully transparent step.
        return (result != null) ? result.floatValue() : 0;
    }

    /**
     * 默认白色，在透明色和白色之间步进变换。percent = 0 时透明色，percent = 1时白色。
     */
    public void setTopBarStyleStep(float percent, String saveLastStepPercentKey) {
        setTopBarStyleStep(percent, saveLastStepPercentKey, 255, 255, 255);
    }

    /**
     * 透明色和特定色(如 255, 255, 255)之间步进变换。percent = 0 时透明色，percent = 1时特定色。
     */
    public void setTopBarStyleStep(float percent, String savePercentKey, int r, int g, int b) {

        // A null key still applies the style but records nothing.
        if (savePercentKey != null) {
            lastStepPercents.put(savePercentKey, percent);
        }

        // 背景颜色变化
        int a = (int) (percent * 255);
        // percent runs from 0 to 1, so alpha runs from 0 to 255; with white and percent 0.5, a =
        // 127 and the color is 0x7FFFFFFF.
        int color = (a << 24) | (r << 16) | (g << 8) | b;
        setCustomTitleBackgroundColor(color);

        // 文字颜色变化
        // 步进计算颜色
        color = 255 - (int) (r * percent);
        int gColor = 255 - (int) (g * percent);
        int bColor = 255 - (int) (b * percent);
        // Text moves opposite to the background: each channel is 255 minus its scaled value, so
        // white at percent 0.5 gives 255 - 127 = 128 per channel (0xFF808080), white text at 0 and
        // black at 1.
        color = (0xFF << 24) | (color << 16) | (gColor << 8) | bColor;
        getCustomTitleTextView().setTextColor(color);
        getCustomTitleLeftText().setTextColor(color);


        // 图片颜色变化
        TextView customTitleCenterTextView = getCustomTitleLeftText();
        // Index 0 of getCompoundDrawables is the left drawable, which may be null, hence the
        // checks below.
        Drawable centerImg = customTitleCenterTextView.getCompoundDrawables()[0];
        TextView customTitleTextView = getCustomTitleTextView();
        Drawable cancelImg = customTitleTextView.getCompoundDrawables()[0];

        // Each output RGB channel is -percent times the input channel plus 255 with alpha
        // unchanged: at percent 0 icons turn white, at 1 each channel becomes 255 minus its value.
        if (colorFilterInput == null) {
            colorFilterInput = new float[]{
                    -percent, 0, 0, 0, 255,
                    0, -percent, 0, 0, 255,
                    0, 0, -percent, 0, 255,
                    0, 0, 0, 1, 0};
        } else {
            colorFilterInput[0] = -percent;
            colorFilterInput[5] = -percent;
            colorFilterInput[10] = -percent;
        }

        // A new filter is built from the current array on every step.
        ColorMatrixColorFilter imgColor = new ColorMatrixColorFilter(
                colorFilterInput);

        // top 的图标灰白显示
        if (centerImg != null) {
            centerImg.setColorFilter(imgColor);
        }
        if (cancelImg != null) {
            cancelImg.setColorFilter(imgColor);
        }

        // this 的图标灰白显示
        Drawable[] drawables = getCustomTitleLeftText().getCompoundDrawables();
        if (drawables != null && drawables.length > 0) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    drawable.setColorFilter(imgColor);
                }
            }
        }

        // The three title buttons are not null-checked here.
        getCustomTitleLeftButton().setColorFilter(imgColor);
        getCustomTitleRightButton().setColorFilter(imgColor);
        getCustomTitleRightButton2().setColorFilter(imgColor);

        // Redraws the two text views so the new drawable filters show.
        customTitleCenterTextView.invalidate();
        customTitleTextView.invalidate();
    }

    /**
     * ActionBar 样式
     */
    public void setActionBarStyle(int style) {
        // Like every helper-forwarding method below, this needs actionBarHelper to have been built
        // by setContentView.
        actionBarHelper.setStyle(style);
    }


    public TabLayout getCustomTabLayout() {
        return actionBarHelper.getCustomBarTabLayout();
    }

    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    public void showActionBar() {
        actionBarHelper.show();
    }

    public void hideActionBar() {
        actionBarHelper.hide();
    }

    public void setCustomTitleBackgroundColor(int color) {
        actionBarHelper.setCustomTitleBackgroundColor(color);
    }

    public void setCustomTitleBackgroundResource(int resid) {
        actionBarHelper.setCustomTitleBackgroundResource(resid);
    }

    public void setCustomTitleText(String strTitle) {
        actionBarHelper.setCustomTitleText(strTitle);
    }

    public void setCustomTitleText(int strTitle) {
        actionBarHelper.setCustomTitleText(strTitle);
    }

    public void setCustomSubTitleText(String strTitle) {
        actionBarHelper.setCustomSubTitleText(strTitle);
    }

    public void setCustomTitleRightText(String strText,
                                        View.OnClickListener onclick) {
        actionBarHelper.setCustomTitleRightText(strText, onclick);
    }

    public void setCustomTitleRightButton(int imgResource,
                                          View.OnClickListener onclick) {
        actionBarHelper.setCustomTitleRightButton(imgResource, onclick);
    }


    public void setCustomTitleRightButton2(int imgResource,
                                           View.OnClickListener onclick) {
        actionBarHelper.setCustomTitleRightButton2(imgResource, onclick);
    }

    public void setCustomTitleLeftText(String strText,
                                       View.OnClickListener onclick) {
        actionBarHelper.setCustomTitleLeftText(strText, onclick);
    }


    /**
     * 自定义标题左侧按钮
     */
    public RedPointImageButton getCustomTitleLeftButton() {
        return actionBarHelper.getCustomTitleLeftButton();
    }

    public void setCustomTitleLeftButton(int imgResource,
                                         View.OnClickListener onclick) {
        actionBarHelper.setCustomTitleLeftButton(imgResource, onclick);
    }

    public RedPointImageButton getCustomTitleRightButton() {
        return actionBarHelper.getCustomTitleRightButton();
    }

    public RedPointImageButton getCustomTitleRightButton2() {
        return actionBarHelper.getCustomTitleRightButton2();
    }


    public TextView getCustomTitleTextView() {
        return actionBarHelper.getCustomTitleTextView();
    }

    public LinearLayout getCustomTitleView() {
        return actionBarHelper.getCustomTitleView();
    }

    public void setCommonTopBar(int titleInt) {
        actionBarHelper.setCommonTopBar(titleInt);
    }

    public void setCommonTopBar(String title) {
        actionBarHelper.setCommonTopBar(title);
    }

    public TextView getCustomTitleLeftText() {
        return actionBarHelper.getCustomTitleLeftText();
    }

    public TextView getCustomTitleRightText() {
        return actionBarHelper.getCustomTitleRightText();
    }

    /**
     * 标题下方插入布局
     */
    public void addTitleBelowView(View v) {
        actionBarHelper.addTitleBelowView(v);
    }

    public void addTitleBelowView(View v, FrameLayout.LayoutParams params) {
        actionBarHelper.addTitleBelowView(v, params);
    }
}
