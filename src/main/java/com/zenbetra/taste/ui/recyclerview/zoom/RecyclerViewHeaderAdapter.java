/*
 * Puts an optional head view at adapter position 0 ahead of a subclass's rows. Every count,
 * view-type and bind request is shifted by headerCount() before it is passed on.
 */
package com.zenbetra.taste.ui.recyclerview.zoom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter whose rows may be preceded by one head view (set by PullToZoomRecyclerViewEx).
 * Subclasses deal only with their own rows: getCount, getViewType, onCreateContentView and
 * onBindView take data positions, which with a head view are one less than adapter positions.
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Reserved for the head row; a subclass's getViewType must not return it.
     */
    public static final int TYPE_HEADER = Integer.MIN_VALUE;

    private View mHeaderView;

    public RecyclerViewHeaderAdapter(Context context) {
    }

    public abstract int getCount();

    public abstract int getViewType(int position);

    public abstract VH onCreateContentView(ViewGroup parent, int viewType);

    public abstract void onBindView(VH view, int position);

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The count and all positions shift by one, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    private int headerCount() {
        return mHeaderView == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // For example, 5 data rows with a head view give 6, and adapter position 3 maps to data
        // position 2.
        return getCount() + headerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        return getViewType(position - headerCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The same head view instance backs every header holder, and a view can have only one
            // parent, so it is detached from any former parent first.
            if (mHeaderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            }
            return new RecyclerView.ViewHolder(mHeaderView) {
            };
        }
        return onCreateContentView(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The head row has nothing to bind. Every other holder is cast to VH, which holds as long
        // as onCreateContentView built it.
        if (position < headerCount()) {
            return;
        }
        onBindView((VH) holder, position - headerCount());
    }
}
