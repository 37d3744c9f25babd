/*
 * Backs a RecyclerView list of a user's favourited play fragments: a title row, one row per
 * fragment, and a loading footer that always follows the rows in itemList. reset clears the
 * accumulated state and adds the title row, then calls append, which copies the paging fields,
 * merges POIs, drops fragments whose ids were already shown, and adds a row for each new one.
 * notLogin, netError and noData replace the rows with a single placeholder. A long press on a
 * fragment row asks for confirmation and posts a dislike request; on success the row is removed,
 * and the placeholder is shown once no fragments remain.
 */
package com.zenbetra.taste.app.user;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDPoi;
import com.zenbetra.taste.components.rpc.http.model.HDUserFragmentPage;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeAdapter  extends TRecyclerAdapter<HDUserFragmentPage> {

    /**
     * View type of the single placeholder row; its text comes from ItemData.name and an optional
     * icon from iconResId.
     */
    private static final int TYPE_NO_DATA = 4101;
    /**
     * Footer view type; it is never stored in itemList and is returned only for the position equal
     * to itemList.size().
     */
    private static final int TYPE_END = 5001;

    private static final int TYPE_TAG = 2101;
    public static final int TYPE_PLAY = 3101;
    private Context mContext;


    private LayoutInflater mInflater;

    private PictureService mPictureService;

    /**
     * Collects every accepted fragment and POI across pages; hasMore and nextPage read its paging
     * fields, and PlayViewHolder looks up POIs in it.
     */
    private HDUserFragmentPage likeFragmentPage = HDUserFragmentPage.empty();

    /**
     * Rows in display order, so an adapter position below itemList.size() indexes this list
     * directly.
     */
    private List<ItemData> itemList = new ArrayList<ItemData>();
    /**
     * Ids of fragments already shown, used by append to skip repeats from later pages; it is
     * cleared together with itemList.
     */
    private Set<String> tripIds = new HashSet<String>();

    @Override
    public boolean hasMore() {
        return likeFragmentPage.hasMore();
    }

    @Override
    public int nextPage() {
        return likeFragmentPage.nextPage();
    }

    /**
     * Called only by append, with fragments that already passed the duplicate check.
     */
    private void addtripIDs(List<HDPlayFragment> traces) {
        if (traces == null || traces.isEmpty()) {
            return;
        }

        for (HDPlayFragment trace : traces) {
            tripIds.add(trace.id);
        }
    }


    public MeAdapter(Context context) {
        mContext = context;

        mInflater = LayoutInflater.from(mContext);

        mPictureService = TApplication.getPictureService();
    }


    /**
     * The blank name and the zero iconResId make NoDataViewHolder hide the icon and show no text.
     * likeFragmentPage is left as it is; only reset clears its list.
     */
    public void notLogin() {

        clearData();
        ItemData itemData = new ItemData();
        itemData.type = TYPE_NO_DATA;
        itemData.name = " ";
        itemList.add(itemData);
        notifyDataSetChanged();
    }

    public void netError() {
        clearData();
        ItemData itemData = new ItemData();
        itemData.type = TYPE_NO_DATA;
        // The message text is read from ConfigManager under this key.
        itemData.name = ConfigManager.get().get("MSG_COMMON_NO_WIFI");
        itemData.iconResId = R.drawable.app_icon_network_error;
        itemList.add(itemData);
        notifyDataSetChanged();
    }

    public void noData() {
        clearData();
        ItemData itemData = new ItemData();
        itemData.type = TYPE_NO_DATA;
        itemData.name = "暂无收藏";
        itemData.iconResId = R.drawable.list_empty_user_profile_like ;
        itemList.add(itemData);
        notifyDataSetChanged();
    }

    /**
     * Rows and seen ids are cleared together so that the duplicate filter matches what is
     * displayed.
     */
    private void clearData() {
        itemList.clear();
        tripIds.clear();
    }

    @Override
    public void reset(HDUserFragmentPage model) {
        // The accumulated fragments are dropped before append, and the title row is added first so
        // that it stays at position 0.
        likeFragmentPage.getList().clear();
        clearData();

        ItemData tagData = new ItemData();
        tagData.type = TYPE_TAG;
        tagData.name = "我的收藏";
        itemList.add(tagData);

        append(model);
    }

    @Override
    public void append(HDUserFragmentPage model) {
        // Paging is copied even when the response list is null, so hasMore and nextPage follow the
        // latest response.
        likeFragmentPage.setPage(model.getPage());
        likeFragmentPage.setPageTotal(model.getPageTotal());

        List<HDPlayFragment> list = new ArrayList<>();
        if (model.getList() != null) {
            for (HDPlayFragment it : model.getList()) {
                // Example: if page 1 gave ids a and b and page 2 returns b and c, only c is kept
                // and b is logged.
                if (!tripIds.contains(it.id)) {
                    list.add(it);
                } else {
                    Log.e("MeAdapter", "重复数据id：" + it.id);
                }
            }
            likeFragmentPage.getList().addAll(list);
        }


        // The response's POIs are passed to appendAll together with the accumulated POI map, which
        // PlayViewHolder later reads by poiID.
        appendAll(likeFragmentPage.getPoi(), model.getPoi());


        //  如果载入的数据全部重复不做刷新
        if (!list.isEmpty()) {
            // Ids are recorded only for accepted fragments, so the next append filters against
            // them.
            addtripIDs(list);

            for (HDPlayFragment fragment : list) {
                MeAdapter.ItemData itemData = new MeAdapter.ItemData();
                itemData.type = MeAdapter.TYPE_PLAY;
                itemData.playFragment = fragment;
                itemList.add(itemData);
            }
            notifyDataSetChanged();
        }

    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type leaves this null; getTItemViewType only yields the four constants
        // stored or returned by this adapter.
        TViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_TAG:
                View tagView = mInflater.inflate(R.layout.list_item_me_tag, parent, false);

                viewHolder = new MeAdapter.TagViewHolder(tagView);
                break;
            case TYPE_END:
                View endView = mInflater.inflate(R.layout.list_item_base_loading, parent, false);
                // The most recent footer holder is kept so that setLoading can update its progress
                // bar without a rebind.
                endViewHolder = new MeAdapter.EndViewHolder(endView);
                viewHolder = endViewHolder;
                break;
            case TYPE_PLAY:
                View playView = mInflater.inflate(R.layout.list_item_me_play_collection, parent, false);

                viewHolder = new MeAdapter.PlayViewHolder(playView);

                break;
            case TYPE_NO_DATA:
                View noDataView = mInflater.inflate(R.layout.list_item_me_no_data, parent, false);

                viewHolder = new MeAdapter.NoDataViewHolder(noDataView);
                break;
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindTViewHolder(TViewHolder viewHolder, int position) {
        viewHolder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        //  多了END
        return itemList.size() + 1;
    }

    @Override
    public int getTItemViewType(int position) {
        // Example: a title row plus three fragments gives size 4, so position 4 is the footer.
        return position == itemList.size() ? TYPE_END : itemList.get(position).type;
    }



    private boolean loading = false;
    EndViewHolder endViewHolder = null;
    /**
     * The flag is stored for later binds and also pushed to the current footer holder, if one was
     * created.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (endViewHolder != null) {
            endViewHolder.setLoading(this.loading);
        }
    }

    class EndViewHolder extends TViewHolder {

        public EndViewHolder(View itemView) {
            super(itemView);
        }
        @AutoInjector.ViewInject(R.id.progressBar)
        private ProgressBar progressBar;

        @Override
        public void bindData(int position) {
            // Reading the adapter's flag makes a recycled footer show the current loading state.
            setLoading(MeAdapter.this.loading);
        }

        public void setLoading(boolean loading) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the footer's space in the layout while the bar is hidden.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    class NoDataViewHolder extends TViewHolder {

        public NoDataViewHolder(View itemView) {
            super(itemView);
        }


        @AutoInjector.ViewInject(R.id.icon)
        private ImageView icon;

        @AutoInjector.ViewInject(R.id.text)
        private TextView text;

        @Override
        public void bindData(int position) {
            ItemData itemData = itemList.get(position);
            // Zero means no icon; setImageResource(0) clears the image left by an earlier bind of
            // this recycled holder.
            if (itemData.iconResId != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(itemData.iconResId);
            } else {
                icon.setVisibility(View.INVISIBLE);
                icon.setImageResource(0);
            }
            String s = itemList.get(position).name;
            text.setText(s);
        }
    }


    class TagViewHolder extends TViewHolder {

        public TagViewHolder(View itemView) {
            super(itemView);
        }


        @AutoInjector.ViewInject(R.id.tag)
        private TextView tag;


        @Override
        public void bindData(int position) {
            ItemData itemData = itemList.get(position);
            tag.setText(itemData.name);
        }
    }

    class PlayViewHolder extends TViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public PlayViewHolder(View itemView) {
            super(itemView);
        }

        @AutoInjector.ViewInject(R.id.image)
        protected TImageView image;

        @AutoInjector.ViewInject(R.id.title)
        protected TextView title;

        @AutoInjector.ViewInject(R.id.poi)
        private TextView poi;

        int position = 0;

        HDPlayFragment fragment;
        HDPoi poiInfo;

        @Override
        public void bindData(int position) {
            // The index of the bound row is kept.
            // It counts the tag row at 0.
            this.position = position;
            ItemData itemData = MeAdapter.this.itemList.get(this.position);
            fragment = itemData.playFragment;
            String poiID = fragment.poiID;
            // The POI map may not hold this id; the POI label is then hidden below.
            poiInfo = likeFragmentPage.getPoi().get(poiID);

            ViewDisplayUtils.displayFragmentImage(mPictureService, fragment.imgURL, image, 122);
            title.setText(fragment.name);

            if (poiInfo != null && !TextUtils.isEmpty(poiInfo.name)) {
                poi.setVisibility(View.VISIBLE);
                poi.setText( poiInfo.name);
            } else {
                poi.setVisibility(View.INVISIBLE);
            }


            // Listeners are set again on every bind; the handlers read fragment and poiInfo from
            // fields, so they act on the row bound last.
            setOnClickListener(this);
            setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The detail screen gets the list's fragment and the POI found at bind time.
            HDFragmentDetail fragmentDetail = new HDFragmentDetail();
            fragmentDetail.suggestData = this.fragment;
            fragmentDetail.poi = poiInfo;

            TActivityNavigation.startFragmentDetailActivity(this.getContentView(), MeAdapter.this.mContext, fragmentDetail);
        }

        @Override
        public boolean onLongClick(View v) {
            //  删除处理
            TAlertDialog.Builder alertDialogBuilder = TDialogHelper.getAlertDialogBuilder(mContext);
            alertDialogBuilder.setMessage(mContext.getString(R.string.are_you_sure_to_delete_this_play));
            alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    String url = UrlManager.getDislikeFragmentUrl();
                    Type responseClassType = new TypeToken<HDData<String>>() {
                    }.getType();
                    Map<String, String> params = new HashMap<>();
                    // The fragment is captured now, so that if this holder is rebound to another
                    // row while the request runs, the item that was confirmed is still the one
                    // removed.
                    final HDPlayFragment deleted = PlayViewHolder.this.fragment;
                    params.put("id", deleted.id);

                    new SimpleRequest<HDData<String>>(responseClassType, Request.Method.POST, url, params) {

                        @Override
                        public void onSuccess(HDData<String> response) {

                            // The row is found again when the response arrives, because positions
                            // may have shifted; -1 means the row is already gone, for example
                            // after a reset.
                            int realPosition = indexOfPlay(deleted);
                            if (realPosition < 0) {
                                return;
                            }
                            itemList.remove(realPosition);
                            likeFragmentPage.getList().remove(deleted);
                            // When the last fragment goes, noData replaces every row, the title
                            // row included.
                            if (likeFragmentPage.getList().isEmpty()) {
                                noData();
                            } else {
                                notifyItemRemoved(realPosition);
                                // Rows from the removed index to the end of itemList are rebound
                                // so their stored positions refresh. Example: size 5, removing
                                // index 2 leaves size 4, so indexes 2 and 3 are rebound.
                                notifyItemRangeChanged(realPosition, itemList.size() - realPosition);
                            }
                        }
                    };
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.cancel, null);
            alertDialogBuilder.show();
            return true;
        }
    }

    /**
     * Fragments are matched by reference, not by id, so only the exact object placed in a row is
     * found.
     */
    private int indexOfPlay(HDPlayFragment fragment) {
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).playFragment == fragment) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One list row; type decides which fields are used: name and iconResId for placeholder and
     * title rows, playFragment for fragment rows.
     */
    private class ItemData {
        int type;
        HDPlayFragment playFragment;
        String name;
        int iconResId = 0;
    }
}
