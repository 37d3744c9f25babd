/*
 * Base view holder that keeps the item view as contentView and resolves findViewById against it,
 * as the AutoInjector.ViewFinder interface requires. The constructor then hands the holder to
 * AutoInjector.inject. Subclasses implement bindData, which TRecyclerAdapter calls for its
 * placeholder row.
 */
package com.zenbetra.taste.ui.listview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbetra.taste.app.base.AutoInjector;

public abstract class TViewHolder extends RecyclerView.ViewHolder implements AutoInjector.ViewFinder {

	View contentView;

	public TViewHolder(View itemView) {
		super(itemView);
		// Assigned before the inject call so that findViewById already has a view to search if it
		// is used during injection.
		this.contentView = itemView;
		AutoInjector.inject(this, RecyclerView.ViewHolder.class);
	}

	/**
	 * 请实现数据绑定这个方法
	 * 
	 * @param position
	 */
	public abstract void bindData(int position);

	@Override
	public View findViewById(int viewId) {
		return contentView.findViewById(viewId);
	}

	/**
	 * 设置点击事件监听 see {@link View.OnClickListener}
	 * 
	 * @param l
	 */
	public void setOnClickListener(View.OnClickListener l) {
		contentView.setOnClickListener(l);
	}

	/**
	 * 返回内容视图
	 * 
	 * @return
	 */
	public View getContentView() {
		return contentView;
	}

}
