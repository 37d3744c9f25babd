/*
 * Wraps an activity's layout in a full-screen RelativeLayout that stacks a custom title bar over
 * the user's view, with a FrameLayout placed under the bar for extra overlays. The constructors
 * read the theme's overlay and translucent status and navigation flags first, then build the
 * container, add the user view, the bar and the lower layout, and compute how far the user view
 * must be pushed down or padded. Callers take getContentView() as the activity's content and then
 * configure the bar through the setters. The setters look up the bar's child views lazily and
 * cache them in fields, so setter and getter pairs share one instance.
 */
package com.zenbetra.taste.app.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.ui.view.RedPointImageButton;

public class ActionBarHelper {

    /**
     * mType is private and only assigned at its declaration, so titleType always takes the CUSTOM
     * branch.
     */
    public static final int ACTIONBAR_TYPE_TOOLBAR = 0;
    public static final int ACTIONBAR_TYPE_CUSTOM = 1;
    private int mType = ACTIONBAR_TYPE_CUSTOM;
    /**
     * Filled by initFlag from the theme; setPaddingMargin uses them to decide between padding
     * (overlay) and margin (no overlay), and whether to reserve room for the status bar.
     */
    private boolean mWindowActionBarOverlay = false;
    /**
     * Public, so a caller can change it and call setPaddingMargin again to recompute the offsets.
     */
    public boolean mWindowTranslucentStatus = false;
    private boolean mWindowTranslucentNavigation = false;

    private AppCompatActivity mContext;
    private RelativeLayout mContentView;
    private LinearLayout mCustomTitle; //自定义title
    private View statusBarBg;
    private FrameLayout mCustomBelowLayout; //自定义title之下布局
    private View mUserView;
    private LayoutInflater mInflater;

    /**
     * Children of mCustomTitle, null until first used; each accessor finds the view once and
     * caches it here.
     */
    private TabLayout tabLayout;
    private TextView tvSubTitle;
    private TextView tvTitle;
    private RedPointImageButton btnTitleLeft;
    private RedPointImageButton btnTitleRight;
    private RedPointImageButton btnTitleRight2;
    private TextView tvTitleRight;
    private TextView tvTitleLeft;

    /**
     * The user view's original padding, captured before any change, so setPaddingMargin rebuilds
     * the top padding from these base values and repeated calls do not add up.
     */
    private int contentPaddingTop;
    private int contentPaddingLeft;
    private int contentPaddingRight;
    private int contentPaddingBottom;


    /**
     * Inflating with a null parent leaves the root without layout params until InstallViews adds
     * it to the container.
     */
    public ActionBarHelper(AppCompatActivity context, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUserView = mInflater.inflate(layoutId, null);
        contentPaddingTop = mUserView.getPaddingTop();
        contentPaddingLeft = mUserView.getPaddingLeft();
        contentPaddingRight = mUserView.getPaddingRight();
        contentPaddingBottom = mUserView.getPaddingBottom();
        // Order matters: the flags must be read before InstallViews calls setPaddingMargin, the
        // container must exist before children are added, and titleType needs mCustomTitle.
        initFlag();
        initContainerView();
        InstallViews();
        titleType();
    }

    /**
     * Same setup for an already built view, whose current padding becomes the base padding.
     */
    public ActionBarHelper(AppCompatActivity context, View view) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mUserView = view;
        contentPaddingTop = mUserView.getPaddingTop();
        contentPaddingLeft = mUserView.getPaddingLeft();
        contentPaddingRight = mUserView.getPaddingRight();
        contentPaddingBottom = mUserView.getPaddingBottom();
        initFlag();
        initContainerView();
        InstallViews();
        titleType();
    }

    /**
     * On KITKAT and later three theme booleans are read by index, in the order of the attribute
     * array (0 overlay, 1 status, 2 navigation); on older versions only the overlay flag is read
     * and the translucent flags stay false.
     */
    private void initFlag() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedArray a = mContext.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.windowActionBarOverlay,
                    android.R.attr.windowTranslucentStatus,
                    android.R.attr.windowTranslucentNavigation
            });
            mWindowActionBarOverlay = a.getBoolean(0, false);
            mWindowTranslucentStatus = a.getBoolean(1, false);
            mWindowTranslucentNavigation = a.getBoolean(2, false);
            a.recycle();
        } else {
            TypedArray a = mContext.getTheme().obtainStyledAttributes(new int[]{
                    android.R.attr.windowActionBarOverlay
            });
            mWindowActionBarOverlay = a.getBoolean(0, false);
            a.recycle();
        }
    }

    /**
     * Root of the whole screen; its primary-color background shows wherever the user view and the
     * bar draw nothing.
     */
    private void initContainerView() {
        mContentView = new RelativeLayout(mContext);
        mContentView.setBackgroundResource(R.color.app_primary_color);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mContentView.setLayoutParams(params);
    }

    /**
     * The user view is added before the title bar, so the bar draws on top of it; the lower
     * FrameLayout's BELOW rule only takes effect if the bar view carries the id
     * R.id.app_custom_title.
     */
    private void InstallViews() {
        //custom title bar 不覆盖对应Actionbar的XML layout
        mCustomTitle = (LinearLayout) mInflater.inflate(R.layout.app_custom_title, null);
        statusBarBg = mCustomTitle.findViewById(R.id.status_bar_bg);
        // 点击标题 Title被点
        mCustomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Adding with RelativeLayout.LayoutParams gives the user view MarginLayoutParams, which
        // setPaddingMargin then edits in place.
        mContentView.addView(mUserView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        mContentView.addView(mCustomTitle, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        mCustomBelowLayout = new FrameLayout(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.app_custom_title);
        mContentView.addView(mCustomBelowLayout, params);
        // Runs after the addView calls so the user view already has layout params.
        setPaddingMargin();
    }

    /**
     * The top offset is the action bar height plus the status bar height when the status bar is
     * translucent. With an overlay theme the offset becomes top padding, otherwise top margin.
     * Example: status bar 72px, action bar 168px, base top padding 10px gives padding 250px and
     * margin 0 with overlay, or margin 240px and padding 10px without.
     */
    public void setPaddingMargin() {
        int tempPaddingTop = 0;
        if (mWindowTranslucentStatus) {
            int statusHeight = getStatusBarHeight(mContext);
            tempPaddingTop += statusHeight;
            // Sizes the bar's status strip to the status bar so the title content starts below it.
            statusBarBg.getLayoutParams().height = statusHeight;
            statusBarBg.setVisibility(View.VISIBLE);
        }
        // With both bars translucent, the title background is made transparent.
        if (mWindowTranslucentStatus && mWindowTranslucentNavigation) {
            mCustomTitle.setBackgroundResource(R.color.transparent);
        }
        ViewGroup.MarginLayoutParams contentParams;
        // The cast relies on the params being MarginLayoutParams, which the addView in
        // InstallViews provides.
        if (mUserView != null && mUserView.getLayoutParams() != null) {
            contentParams = (ViewGroup.MarginLayoutParams) mUserView.getLayoutParams();
        } else {
            contentParams = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }

        //计算顶部TopBar的高度
        int actionbarHeight = (int) mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        tempPaddingTop += actionbarHeight;
        int iMarginTop = 0;
        int iPaddingTop = contentPaddingTop;

        if (mWindowActionBarOverlay) {
            setCustomTitleBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            iPaddingTop = iPaddingTop + tempPaddingTop;
        } else {
            iMarginTop += tempPaddingTop;
        }
        contentParams.topMargin = iMarginTop;
        // If the user layout has a view with this id, the top padding goes on that view, keeping
        // its own left, right and bottom padding; otherwise the root's padding is rebuilt from the
        // saved values.
        View paddingLayout = mUserView.findViewById(R.id.activity_actionbar_padding_layout);
        if (paddingLayout != null) {
            int paddingLeft = paddingLayout.getPaddingLeft();
            int paddingRight = paddingLayout.getPaddingRight();
            int paddingBottom = paddingLayout.getPaddingBottom();
            paddingLayout.setPadding(paddingLeft, iPaddingTop, paddingRight, paddingBottom);
        } else {
            mUserView.setPadding(contentPaddingLeft, iPaddingTop, contentPaddingRight, contentPaddingBottom);
        }
        mUserView.setLayoutParams(contentParams);
    }

    /**
     * getIdentifier returns 0 when the system dimension is not found, hence the check; a missing
     * or zero height falls back to the app's own dimension.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (result == 0) //获取不到状态栏高度时,用默认值初始化
            result = (int) context.getResources().getDimension(R.dimen.translucent_status_top_padding);
        return result;
    }

    /**
     * Same sum as the top offset in setPaddingMargin: action bar height, plus the status bar
     * height when the status bar is translucent.
     */
    public int getHeight() {
        int height = (int) mContext.getResources().getDimension(R.dimen.abc_action_bar_default_height_material);
        if (mWindowTranslucentStatus) {
            height += getStatusBarHeight(mContext);
        }
        return height;
    }

    /**
     * Only the CUSTOM type has a branch: it installs a white back arrow that finishes the
     * activity.
     */
    private void titleType() {
        switch (mType) {
            case ACTIONBAR_TYPE_CUSTOM:
                setCustomTitleLeftButton(R.drawable.app_custom_title_back_white, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.finish();
                    }
                });
                break;
        }
    }

    public ViewGroup getContentView() {
        return mContentView;
    }

    public void show() {
        if (mCustomTitle != null) {
            mCustomTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE removes the bar from layout, but the margin or padding set by setPaddingMargin stays on
     * the user view.
     */
    public void hide() {
        if (mCustomTitle != null) {
            mCustomTitle.setVisibility(View.GONE);
        }
    }

    public void setCustomTitleBackgroundColor(int backgroundColor) {
        mCustomTitle.setBackgroundColor(backgroundColor);
    }

    public void setCustomTitleBackgroundResource(int resId) {
        mCustomTitle.setBackgroundResource(resId);
    }

    public TabLayout getCustomBarTabLayout() {
        if (tabLayout == null)
            tabLayout = (TabLayout) mCustomTitle.findViewById(R.id.custom_bar_tab_layout);
        return tabLayout;
    }

    /**
     * custom title
     */
    public void setCustomTitleText(String strTitle) {
        if (tvTitle == null)
            tvTitle = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(strTitle);
    }

    public void setCustomTitleText(int titleResId) {
        if (tvTitle == null)
            tvTitle = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(titleResId);
    }

    public TextView getCustomTitleTextView() {
        if (tvTitle == null)
            tvTitle = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitle);
        return tvTitle;
    }

    public void setCustomSubTitleText(String strTitle) {
        if (tvSubTitle == null)
            tvSubTitle = (TextView) mCustomTitle.findViewById(R.id.tvCustomSubTitle);
        tvSubTitle.setVisibility(View.VISIBLE);
        tvSubTitle.setText(strTitle);
    }

    public void setCustomTitleRightText(String strText, View.OnClickListener listener) {
        if (tvTitleRight == null)
            tvTitleRight = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitleRight);
        tvTitleRight.setText(strText);
        tvTitleRight.setVisibility(View.VISIBLE);
        tvTitleRight.setOnClickListener(listener);
    }

    public TextView getCustomTitleRightText() {
        if (tvTitleRight == null)
            tvTitleRight = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitleRight);
        return tvTitleRight;
    }

    /**
     * The button and its red-point view are wrapped once; the getter below reuses the same
     * wrapper.
     */
    public void setCustomTitleRightButton(int imgResource, View.OnClickListener listener) {
        if (btnTitleRight == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleRightFirst);
            View view = mCustomTitle.findViewById(R.id.btnCustomTitleRightFirstRedPoint);
            btnTitleRight = new RedPointImageButton(imageButton, view);
        }
        btnTitleRight.setVisibility(View.VISIBLE);
        btnTitleRight.setImageResource(imgResource);
        btnTitleRight.setOnClickListener(listener);
    }

    public RedPointImageButton getCustomTitleRightButton() {
        if (btnTitleRight == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleRightFirst);
            View view = mCustomTitle.findViewById(R.id.btnCustomTitleRightFirstRedPoint);
            btnTitleRight = new RedPointImageButton(imageButton, view);
        }
        return btnTitleRight;
    }

    /**
     * Same pattern as the first right button, using the second button and red-point ids.
     */
    public void setCustomTitleRightButton2(int imgResource, View.OnClickListener listener) {
        if (btnTitleRight2 == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleRightSecond);
            View view = mCustomTitle.findViewById(R.id.btnCustomTitleRightSecondRedPoint);
            btnTitleRight2 = new RedPointImageButton(imageButton, view);
        }
        btnTitleRight2.setVisibility(View.VISIBLE);
        btnTitleRight2.setImageResource(imgResource);
        btnTitleRight2.setOnClickListener(listener);
    }

    public RedPointImageButton getCustomTitleRightButton2() {
        if (btnTitleRight2 == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleRightSecond);
            View view = mCustomTitle.findViewById(R.id.btnCustomTitleRightSecondRedPoint);
            btnTitleRight2 = new RedPointImageButton(imageButton, view);
        }
        return btnTitleRight2;
    }

    public void setCustomTitleLeftText(String strText, View.OnClickListener listener) {
        if (tvTitleLeft == null)
            tvTitleLeft = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitleLeft);
        tvTitleLeft.setText(strText);
        tvTitleLeft.setVisibility(View.VISIBLE);
        tvTitleLeft.setOnClickListener(listener);
    }

    public TextView getCustomTitleLeftText() {
        if (tvTitleLeft == null)
            tvTitleLeft = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitleLeft);
        return tvTitleLeft;
    }

    /**
     * The left button has no red-point view in the layout, so it is given a new View that is never
     * added to the hierarchy.
     */
    public RedPointImageButton getCustomTitleLeftButton() {
        if (btnTitleLeft == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleLeft);
            btnTitleLeft = new RedPointImageButton(imageButton, new View(mContext));
        }
        return btnTitleLeft;
    }

    public void setCustomTitleLeftButton(int imgResource, View.OnClickListener listener) {
        if (btnTitleLeft == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleLeft);
            btnTitleLeft = new RedPointImageButton(imageButton, new View(mContext));
        }
        btnTitleLeft.setVisibility(View.VISIBLE);
        btnTitleLeft.setImageResource(imgResource);
        btnTitleLeft.setOnClickListener(listener);
    }

    /**
     * Sets the title, the primary-color background and a black back arrow that finishes the
     * activity, re-setting the left button that titleType set up.
     */
    public void setCommonTopBar(int titleResId) {
        setCustomTitleText(titleResId);
        setCustomTitleBackground(R.color.app_primary_color);
        setCustomTitleLeftButton(R.drawable.app_custom_title_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
    }

    public void setCommonTopBar(String title) {
        setCustomTitleText(title);
        setCustomTitleBackground(R.color.app_primary_color);
        setCustomTitleLeftButton(R.drawable.app_custom_title_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.finish();
            }
        });
    }

    public void setCustomTitleBackground(int backgroundResource) {
        mCustomTitle.setBackgroundResource(backgroundResource);
    }

    public LinearLayout getCustomTitleView() {
        return mCustomTitle;
    }

    /**
     * 事件覆盖Title
     */
    public void addTitleBelowView(View view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addTitleBelowView(view, params);
    }

    /**
     * @param params 设置事件布局位置
     */
    public void addTitleBelowView(View view, FrameLayout.LayoutParams params) {
        mCustomBelowLayout.addView(view, params);
    }

    /**
     * Values accepted by setStyle.
     */
    public static final int STYLE_ICON_WHITE = 0;
    public static final int STYLE_ICON_BLACK = 1;

    /**
     * Makes sure the left text, left button and title are looked up. BLACK uses the dark font
     * color and black arrow and leaves the background alone; WHITE sets a black background with
     * white text and arrow. Any other value only does the lookups. The button's click listener is
     * not changed.
     */
    public void setStyle(int style) {
        if (tvTitleLeft == null)
            tvTitleLeft = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitleLeft);
        if (btnTitleLeft == null) {
            ImageButton imageButton = (ImageButton) mCustomTitle.findViewById(R.id.btnCustomTitleLeft);
            btnTitleLeft = new RedPointImageButton(imageButton, new View(mContext));
        }

        if (tvTitle == null)
            tvTitle = (TextView) mCustomTitle.findViewById(R.id.tvCustomTitle);
        if (style == STYLE_ICON_BLACK) {
            int color = mContext.getResources().getColor(R.color.app_font_color1);
            tvTitleLeft.setTextColor(color);
            btnTitleLeft.setImageResource(R.drawable.app_custom_title_back_black);

            tvTitle.setTextColor(color);

        } else if (style == STYLE_ICON_WHITE) {
            setCustomTitleBackgroundColor(Color.BLACK);
            int color = mContext.getResources().getColor(R.color.white);

            tvTitleLeft.setTextColor(color);
            btnTitleLeft.setImageResource(R.drawable.app_custom_title_back_white);

            tvTitle.setTextColor(color);
        }
    }
}
