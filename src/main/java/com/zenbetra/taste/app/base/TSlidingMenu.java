/*
 * Wraps an inflated DrawerLayout holding two FrameLayouts, one for the drawer menu and one for the
 * main content, and exposes add, query and toggle calls for the menu frame. Callers put
 * getDrawerLayout's view on screen themselves.
 */
package com.zenbetra.taste.app.base;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbetra.taste.R;

/**
 * 使用DrawerLayout 构造一个表现的如滑动菜单一样的View
 * <p>
 * 用于方便控制 视图显示
 * <p>
 */
public class TSlidingMenu {

    private DrawerLayout mDrawerLayout;
    private Context mContext;
    private FrameLayout menuFrame;
    private FrameLayout contentFrame;

    public TSlidingMenu(Context context) {
        mContext = context;
        // Inflated with no parent, so the root's layout params are not applied until a caller
        // attaches it.
        mDrawerLayout = (DrawerLayout) LayoutInflater.from(mContext).inflate(R.layout.app_drawer, null);
        menuFrame = (FrameLayout) mDrawerLayout.findViewById(R.id.drawer_left_menu);
        contentFrame = (FrameLayout) mDrawerLayout.findViewById(R.id.drawer_content_frame);
    }

    /**
     * 设置菜单视图
     *
     * @param view 菜单视图
     */
    public void setMenuView(View view) {
        // -1 is MATCH_PARENT for both sides; addView appends, so a second call stacks another view
        // instead of replacing.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        menuFrame.addView(view, flp);
    }

    /**
     * 设置内容视图
     *
     * @param view 内容视图
     */
    public void setContentView(View view) {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(-1, -1);
        contentFrame.addView(view, flp);
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }

    /**
     * 判断菜单是否开启状态
     *
     * @return 开启状态
     */
    public boolean isOpen() {
        // Open state is checked on the menu frame, the view DrawerLayout treats as the drawer.
        return mDrawerLayout.isDrawerOpen(menuFrame);
    }

    /**
     * 当前状态取反
     */
    public void toggle() {
        if (mDrawerLayout.isDrawerOpen(menuFrame)) {
            mDrawerLayout.closeDrawer(menuFrame);
        } else {
            mDrawerLayout.openDrawer(menuFrame);
        }
    }


}
