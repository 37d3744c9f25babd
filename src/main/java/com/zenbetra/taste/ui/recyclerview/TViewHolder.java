/*
 * Base view holder that keeps its item view as contentView and runs AutoInjector on construction,
 * so annotated fields in subclasses are resolved through this class's findViewById, which searches
 * contentView. Subclasses fill their views in bindData for a given adapter position.
 */
package com.zenbetra.taste.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbetra.taste.app.base.AutoInjector;

public abstract class TViewHolder extends RecyclerView.ViewHolder implements AutoInjector.ViewFinder {

    protected View contentView;

    public TViewHolder(View itemView) {
        super(itemView);
        // Must be assigned before inject, since injection looks views up through contentView.
        this.contentView = itemView;
        AutoInjector.inject(this, RecyclerView.ViewHolder.class);
    }

    public abstract void bindData(int position);

    @Override
    public View findViewById(int id) {
        return contentView.findViewById(id);
    }

    public void setOnClickListener(View.OnClickListener l) {
        contentView.setOnClickListener(l);
    }

    public void setOnLongClickListener(View.OnLongClickListener l) {
        contentView.setOnLongClickListener(l);
    }

    public View getContentView() {
        return contentView;
    }
}
