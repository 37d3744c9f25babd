/*
 * Base adapter that shows either the subclass's items or one placeholder row with an icon and hint
 * for an empty result or network error. The final RecyclerView overrides check noResult() and
 * route to the abstract T-prefixed hooks otherwise. currentType and object together hold the mode:
 * setNoResult switches to the placeholder and setSuccess switches back, each calling
 * notifyDataSetChanged when the row count may change.
 */
package com.zenbetra.taste.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDBasePage;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class TRecyclerAdapter<P extends HDBasePage> extends RecyclerView.Adapter<TViewHolder> {

    public static final int TYPE_INIT = -1;
    public static final int TYPE_SUCCESS = 0;
    public static final int TYPE_NO_RESULT = 2;

    public static final int VIEW_TYPE_LOADING = -2020202;
    public static final int VIEW_TYPE_NO_RESULT = 4040404;

    /**
     * Initial state shows subclass items, because noResult() needs a non-null object.
     */
    private int currentType = TYPE_INIT;
    private NoResultObject object;

    /**
     * Holds the image resource and hint shown by the placeholder row.
     */
    private class NoResultObject {

        private int resId;
        private String hint;
        private View.OnClickListener clickOn;
    }

    public boolean noResult() {
        // Placeholder mode needs both a non-success type and a stored object; TYPE_INIT with
        // object null still shows normal items.
        return currentType != TYPE_SUCCESS && object != null;
    }

    /**
     * Merges into src only when the incoming collection is non-null and non-empty; src itself must
     * be non-null. The Map and Set overloads follow the same rule.
     */
    public <T> void appendAll(List<T> src, List<T> list) {
        if (list != null && !list.isEmpty()) {
            src.addAll(list);
        }
    }

    public <K, V> void appendAll(Map<K, V> src, Map<K, V> map) {
        if (map != null && !map.isEmpty()) {
            src.putAll(map);
        }
    }

    public <W> void appendAll(Set<W> src, Set<W> set) {
        if (set != null && !set.isEmpty()) {
            src.addAll(set);
        }
    }

    @Override
    public final TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder holder;
        // In placeholder mode viewType is ignored and every holder is the no-result layout.
        if (noResult()) {
            int resource = R.layout.list_item_base_no_result;
            holder = new TBaseNoResultHolder(LayoutInflater.from(parent.getContext()).inflate(resource, parent, false));
        } else {
            holder = onCreateTViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(TViewHolder holder, int position) {
        if (noResult()) {
            holder.bindData(position);
        } else {
            onBindTViewHolder(holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        // The placeholder mode always has exactly one row.
        return noResult() ? 1 : getTItemCount();
    }

    @Override
    public final int getItemViewType(int position) {
        return noResult() ? VIEW_TYPE_NO_RESULT : getTItemViewType(position);
    }

    public int getTItemViewType(int position) {
        // Default defers to RecyclerView.Adapter, giving one view type for all positions unless a
        // subclass overrides it.
        return super.getItemViewType(position);
    }

    public abstract int getTItemCount();

    public abstract TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType);

    public abstract boolean hasMore();

    public abstract void onBindTViewHolder(TViewHolder holder, int position);

    public abstract void reset(P list);

    public abstract void append(P list);

    public abstract int nextPage();

    /**
     * Leaving the placeholder or the initial state sends a full refresh, since the item count may
     * change by any amount.
     */
    public void setSuccess() {
        // The old type is read before being overwritten, so the check below can see which mode is
        // being left.
        int type = currentType;
        currentType = TYPE_SUCCESS;
        object = null;
        if (type == TYPE_NO_RESULT || type == TYPE_INIT) {
            notifyDataSetChanged();
        }
    }

    public void setInternetError() {
        // The hint text is looked up from ConfigManager under a fixed key each time this is
        // called.
        setNoResult(R.drawable.app_icon_network_error, ConfigManager.get().get("MSG_COMMON_NO_WIFI"));
    }

    public void setAdapterNoResult(int resId, String hint) {
        setNoResult(resId, hint);
    }

    private void setNoResult(int resId, String hint) {
        currentType = TYPE_NO_RESULT;
        object = new NoResultObject();
        object.resId = resId;
        object.hint = hint;
        // Always notifies, since the count drops to 1 from whatever the subclass reported.
        notifyDataSetChanged();
    }

    /**
     * Reads the adapter's current object at bind time rather than copying it.
     */
    private class TBaseNoResultHolder extends TViewHolder {

        /**
         * Filled by AutoInjector during TViewHolder's constructor from the annotated view ids.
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
            // Guards binds that happen after setSuccess has cleared object.
            if (object != null) {
                icon.setImageResource(object.resId);
                text.setText(object.hint);
            }
        }
    }
}
