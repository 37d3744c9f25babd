/*
 * Fills a GridLayout through abstract adapter-style methods, with an optional fold. The
 * constructor reads the column count and starts unfolded. init chooses foldable and foldIndex, and
 * refresh rebuilds every child for the current status. Unfolded, it shows all items, adds a
 * trailing control when foldable and pads with blank cells up to one full row. Folded, it shows
 * foldIndex-1 items with the control in the last slot. Subclasses supply the views, count, layout
 * params and control.
 */
package com.zenbetra.taste.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public abstract class GridViewController {
    protected static final int STATUS_FOLD = 0;
    protected static final int STATUS_OPEN = 1;
    protected boolean foldable;
    protected int status;
    public int mColumnCount;
    public int foldIndex;
    protected Context mContext;
    protected GridLayout mGridLayout;

    /**
     * foldIndex defaults to the column count, but foldable is false, so the fold is off until init
     * is called again.
     */
    public GridViewController(GridLayout gridLayout) {
        mGridLayout = gridLayout;
        mContext = gridLayout.getContext();
        mColumnCount = gridLayout.getColumnCount();
        init(false, mColumnCount);
    }

    /**
     * 设置布局属性，包括是否可折叠和折叠位置
     * @param foldable  是否可折叠，true : 可折叠
     * @param foldIndex 折叠位置
     */
    public void init(boolean foldable, int foldIndex) {
        this.foldable = foldable;
        if (foldable) {
            status = STATUS_FOLD;
        } else {
            status = STATUS_OPEN;
        }
        this.foldIndex = foldIndex;
    }

    /**
     * 显示gridview
     */
    public void refresh() {
        mGridLayout.removeAllViews();

        if (status == STATUS_OPEN) {
            // With 3 columns, foldable set and 1 item, length becomes 2 and is then raised to 3.
            // This gives item 0, a blank cell at 1 and the control at 2.
            int length = getCount();
            if (foldable) {
                length++;
            }
            if (length < mColumnCount) {
                length = mColumnCount;
            }
            for (int i = 0; i < length; i++) {
                if (i < getCount()) {
                    View view = getView(i);
                    mGridLayout.addView(view, params(i));
                } else {
                    if (foldable && i == length - 1) {
                        View view = getControlView(STATUS_OPEN);
                        mGridLayout.addView(view, params(i));
                    } else {  // 填充空占位
                        TextView view = new TextView(mContext);
                        view.setText("  ");
                        view.setGravity(Gravity.CENTER);
                        mGridLayout.addView(view, params(i));
                    }
                }
            }
        } else if (status == STATUS_FOLD) {
            // With foldIndex 4, items 0 to 2 are shown and the control sits at index 3. A
            // foldIndex of 0 adds nothing.
            for (int i = 0; i < foldIndex; i++) {
                if (i == foldIndex - 1) {
                    View view = getControlView(status);
                    mGridLayout.addView(view, params(i));
                } else {
                    View view = getView(i);
                    mGridLayout.addView(view, params(i));
                }
            }
        }
    }

    // 获取布局对象
    public abstract View getView(int position);

    // 获取折叠布局对象
    public abstract View getControlView(int status);

    // 获取布局的个数
    public abstract int getCount();

    /**
     * Called with the cell index for every child, control and blank cells included.
     */
    public abstract GridLayout.LayoutParams params(int item);
}
