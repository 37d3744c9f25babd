// Stand-in for recyclerview-animators' jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter:
// wraps an adapter, hands everything on to it, and scales each bound item in from half size, on
// every bind (the app turns first-only off).
package jp.wasabeef.recyclerview.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import java.util.List;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ScaleInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final float FROM_SCALE = .5f;
    private static final int DURATION = 300;

    private final RecyclerView.Adapter adapter;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        setHasStableIds(adapter.hasStableIds());
    }

    // Ignores its argument, so every bind animates. In recyclerview-animators, passing true (its
    // default) animates only positions past the furthest one animated so far.
    public void setFirstOnly(boolean firstOnly) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        animate(holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        adapter.onBindViewHolder(holder, position, payloads);
        animate(holder);
    }

    private void animate(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.animate().cancel();
        view.setScaleX(FROM_SCALE);
        view.setScaleY(FROM_SCALE);
        // Eases with an OvershootInterpolator, so items briefly grow past full size. The library's
        // adapters default to a linear interpolator.
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator()).start();
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        adapter.onViewRecycled(holder);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        adapter.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        adapter.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        adapter.unregisterAdapterDataObserver(observer);
    }
}
