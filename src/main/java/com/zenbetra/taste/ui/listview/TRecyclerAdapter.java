/*
 * Base RecyclerView adapter that can replace the whole list with a single placeholder row showing
 * an icon and a hint, for example the network error state. Subclasses supply real rows through the
 * onCreateTViewHolder, onBindTViewHolder, getTItemCount and getTItemViewType hooks. Each framework
 * override first asks noResult() whether to route to the placeholder instead. setSuccess and
 * setNoResult switch currentType and the shared object field, and they call notifyDataSetChanged
 * only when moving between the two states.
 */
package com.zenbetra.taste.ui.listview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDBasePage;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 列表适配器 see {@link TRecyclerView}
 * 
 * 能够设置网络错误和无数据显示
 */
public abstract class TRecyclerAdapter<P extends HDBasePage> extends
		RecyclerView.Adapter<TViewHolder> {

	// 显示的类型
	public static final int TYPE_SUCCESS = 0;
	public static final int TYPE_NO_RESULT = 2;

	/**
	 * Returned as the view type of the single placeholder row. onCreateViewHolder does not read it
	 * and tests noResult() instead.
	 */
	public static final int VIEW_TYPE_NO_RESULT = 4040404;

	/**
	 * Holds the placeholder's icon and hint and is null in the success state. noResult() also
	 * requires this to be non-null, so currentType alone does not turn the placeholder on.
	 */
	private TRecyclerAdapter<P>.NoResultObject object;

	/**
	 * 设置数据适配器显示时提示部分
	 */
	private class NoResultObject {
		int resId;
		String hint;
		View.OnClickListener clickOn;// 点击事件设定

	}

	/**
	 * 最后的显示类型
	 */
	private int lastType = TYPE_SUCCESS;
	/**
	 * 当前的类型
	 */
	private int currentType = TYPE_SUCCESS;

	/**
	 * 判断当前是否处于无数据模式下
	 * 
	 * @return
	 */
	private boolean noResult() {
		// Example: right after setInternetError, currentType is 2 and object is set, so this
		// returns true and the list shows exactly one row.
		return currentType != TYPE_SUCCESS && object != null;
	}

	/**
	 * Copies appendList into list only when it has entries, so a null or empty append leaves list
	 * untouched. A null target with a non-empty append throws NullPointerException. The Map and
	 * Set overloads below follow the same rule.
	 */
	public <T> void appendAll(List<T> list, List<T> appendList) {
		if (appendList != null && !appendList.isEmpty()) {
			list.addAll(appendList);
		}
	}

	public <K, V> void appendAll(Map<K, V> map, Map<K, V> appendMap) {
		if (appendMap != null && !appendMap.isEmpty()) {
			map.putAll(appendMap);
		}
	}

	public <W> void appendAll(Set<W> set, Set<W> appendSet) {
		if (appendSet != null && !appendSet.isEmpty()) {
			set.addAll(appendSet);
		}
	}

	public abstract void append(P p);

	@Override
	public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 如果是无结果的情况下，类型号是4040404，直接拿布局
		TViewHolder viewHolder = null;
		// While noResult() is true, every holder comes from the fixed list_item_base_no_result
		// layout, and subclass holders are not created.
		if (noResult()) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_base_no_result, parent, false);
			viewHolder = new TBaseNoResultHolder(view);
		} else {
			viewHolder = onCreateTViewHolder(parent, viewType);
		}
		return viewHolder;

	}

	/**
	 * 子类重写,获取子类itemView
	 * 
	 * @param parent
	 * @param viewType 视图类型
	 * @return
	 */
	public abstract TViewHolder onCreateTViewHolder(ViewGroup parent,
			int viewType);

	@Override
	public void onBindViewHolder(TViewHolder holder, int position) {
		// 如果是无数据的状态,对应的itemview内容是不被加载进来的
		if (noResult()) {
			// The placeholder binds through its holder's own bindData. Position is 0 here because
			// getItemCount returns 1.
			holder.bindData(position);
		} else {
			onBindTViewHolder(holder, position);
		}
	}

	/**
	 * 子类进行重写,将position对应视图配置进来
	 * 
	 * @param holder
	 * @param position
	 */
	public abstract void onBindTViewHolder(TViewHolder holder, int position);

	@Override
	public int getItemCount() {
		// Placeholder mode always reports exactly one row, whatever getTItemCount would return,
		// including zero.
		return noResult() ? 1 : getTItemCount();
	}

	/**
	 * 返回子类的视图数量
	 * 
	 * @return
	 */
	public abstract int getTItemCount();

	@Override
	public int getItemViewType(int position) {
		return noResult() ? VIEW_TYPE_NO_RESULT : getTItemViewType(position);
	}

	/**
	 * The default defers to RecyclerView.Adapter, which returns 0 for every position; subclasses
	 * override this to return their own types.
	 */
	public int getTItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * 设置适配状态为成功状态
	 */
	public void setSuccess() {
		// The old state is read first so the refresh can be skipped when the adapter is already in
		// success. Clearing object makes noResult() return false.
		int last = currentType;
		currentType = TYPE_SUCCESS;
		object = null;
		// Leaving placeholder mode changes the row count, for example from 1 to getTItemCount(),
		// so the whole list is redrawn.
		if (last != TYPE_SUCCESS) {
			notifyDataSetChanged();
		}
		lastType = last;
	}

	/**
	 * 设置适配器状态为网络错误状态
	 */
	public void setInternetError() {
		// Uses the fixed network error icon and hint, going through the same path as
		// setAdapterNoResult.
		setNoResult(R.drawable.app_icon_network_error, "网络连接异常");
	}

	/**
	 * 设置适配器数据为无数据结果
	 */
	public void setAdapterNoResult(int iconResId, String hint) {
		setNoResult(iconResId, hint);
	}

	/**
	 * 设置无数据
	 * 
	 * @param hint
	 */
	private void setNoResult(int iconResId, String hint) {
		// A new NoResultObject replaces any earlier one. A second call while the adapter is
		// already in placeholder mode therefore swaps the icon and hint without calling
		// notifyDataSetChanged.
		int last = currentType;
		currentType = TYPE_NO_RESULT;
		object = new NoResultObject();
		object.resId = iconResId;
		object.hint = hint;
		// 最后一次显示是列表数据，表示从列表进入无数据状态
		if (last == TYPE_SUCCESS) {
			notifyDataSetChanged();
		}
		lastType = last;
	}

	/**
	 * 初始化数据
	 */
	public abstract void reset(P p);

	/**
	 * 是否还存在更多数据
	 * 
	 * @return
	 */
	public abstract boolean hasMore();

	/**
	 * 返回要加载的下一页面页数
	 * 
	 * @return
	 */
	public abstract int nextPage();

	/**
	 * 这是系统默认显示布局
	 */
	private class TBaseNoResultHolder extends TViewHolder {

		/**
		 * Annotated for AutoInjector, which the TViewHolder constructor invokes. bindData uses
		 * both fields without a null check.
		 */
		@AutoInjector.ViewInject(R.id.icon)
		private ImageView icon;
		@AutoInjector.ViewInject(R.id.text)
		private TextView text;

		public TBaseNoResultHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void bindData(int position) {
			// Reads the adapter's current object at bind time. When object is null, the icon and
			// text keep whatever they showed before.
			if (object != null) {
				icon.setImageResource(object.resId);
				text.setText(object.hint);
			}
		}

	}

}
