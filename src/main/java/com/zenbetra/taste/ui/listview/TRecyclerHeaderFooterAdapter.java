/*
 * Builds on the TRecyclerAdapter hooks to add an optional header row at position 0 and an optional
 * footer row after the basic items. getTItemCount and getTItemViewType map each adapter position
 * to the header, the footer or a basic item index. Basic view types are shifted up by
 * TYPE_ADAPTER_OFFSET to keep them apart from the two reserved types, and onCreateTViewHolder
 * shifts them back before calling onCreateBasicItemViewHolder. useFooter defaults to false, and
 * the default footer holder is null unless a subclass overrides it.
 */
package com.zenbetra.taste.ui.listview;

import android.view.ViewGroup;

import com.zenbetra.taste.components.rpc.http.model.HDBasePage;

public abstract class TRecyclerHeaderFooterAdapter<P extends HDBasePage>
		extends TRecyclerAdapter<P> {

	/**
	 * Integer.MIN_VALUE and MIN_VALUE + 1 are reserved for the header and footer types.
	 */
	private static final int TYPE_HEADER = Integer.MIN_VALUE;
	private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
	// since we require there be one value each for Header and Footer
	private static final int TYPE_ADAPTER_OFFSET = 2;

	public abstract int getBasicItemCount();

	public abstract int getBasicItemType(int position);

	public abstract boolean useHeader();

	public boolean useFooter() {
		return false;
	}

	public abstract TViewHolder onCreateHeaderViewHolder(ViewGroup parent,
			int viewType);

	public abstract TViewHolder onCreateBasicItemViewHolder(ViewGroup parent,
			int viewType);

	public TViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
		return null;
	}

	public abstract void onBindHeaderView(TViewHolder holder, int position);

	public abstract void onBindBasicItemView(TViewHolder holder, int position);

	public void onBindFooterView(TViewHolder holder, int position) {
	}

	@Override
	public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
		// Header and footer types go to their own factories. Any other type had 2 added in
		// getTItemViewType, so 2 is subtracted here; for example, 5 becomes basic type 3.
		return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent,
				viewType)
				: viewType == TYPE_FOOTER ? onCreateFooterViewHolder(parent,
						viewType) : onCreateBasicItemViewHolder(parent,
						viewType - TYPE_ADAPTER_OFFSET);
	}

	@Override
	public void onBindTViewHolder(TViewHolder holder, int position) {
		// The footer is recognised at the position after the header and basic items, the same test
		// getTItemViewType uses.
		if (position == 0 && holder.getItemViewType() == TYPE_HEADER) {
			onBindHeaderView(holder, position);
		} else if (position == getBasicItemCount() + (useHeader() ? 1 : 0)
				&& holder.getItemViewType() == TYPE_FOOTER) {
			onBindFooterView(holder, position);
		} else {
			// When a header exists, positions shift down by one; for example, position 1 binds
			// basic item 0.
			onBindBasicItemView(holder, position - (useHeader() ? 1 : 0));
		}
	}

	@Override
	public int getTItemCount() {
		// Example: 3 basic items with a header and a footer give 5 rows: the header at 0, items at
		// 1 to 3, and the footer at 4.
		return getBasicItemCount() + (useHeader() ? 1 : 0)
				+ (useFooter() ? 1 : 0);
	}

	@Override
	public int getTItemViewType(int position) {
		if (position == 0 && useHeader()) {
			return TYPE_HEADER;
		}
		if (position == getBasicItemCount() + (useHeader() ? 1 : 0) && useFooter()) {
			return TYPE_FOOTER;
		}
		if (getBasicItemType(position - (useHeader() ? 1 : 0)) >= Integer.MAX_VALUE - TYPE_ADAPTER_OFFSET) {
			new IllegalStateException(
					"HeaderRecyclerViewAdapter offsets your BasicItemType by 2.");
		}
		// Basic type 0 becomes 2. A basic type of Integer.MAX_VALUE - 1 would overflow to
		// Integer.MIN_VALUE and equal TYPE_HEADER.
		return getBasicItemType(position - (useHeader() ? 1 : 0)) + TYPE_ADAPTER_OFFSET;
	}
}
