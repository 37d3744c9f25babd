/*
 * Backs a chat-style RecyclerView with one flat list of ItemData rows, each tagged with a
 * view-type code that getItemViewType returns unchanged. The public mutators (addHistory, editing,
 * noInternet, addNewMessage) edit dataList and then send the matching notify call.
 * onCreateViewHolder maps each code to a layout and a holder, and each holder's bindData reads its
 * row straight from dataList by position. Messages whose user id equals the adapter's userID are
 * shown on the right; all others go on the left, as plain text or as fragment cards. The loading
 * flag and topViewHolder let setLoading reach either a live loading header or the next one bound.
 */
package com.zenbetra.taste.app.week;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.datebase.model.SuggestMessageModel;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentDetail;
import com.zenbetra.taste.components.rpc.http.model.HDFragmentSearchPage;
import com.zenbetra.taste.components.rpc.http.model.HDPlayFragment;
import com.zenbetra.taste.components.rpc.http.model.HDPoi;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<TViewHolder> {
    /**
     * View-type codes must stay distinct, because onCreateViewHolder switches on them and
     * getItemViewType returns ItemData.type as is.
     */
    private static final int TYPE_MSG_RIGHT_TEXT = 1001;
    private static final int TYPE_MSG_LEFT_TEXT = 1002;
    private static final int TYPE_MSG_LEFT_FRAGMENTS = 1003;
    private static final int TYPE_MSG_LEFT_EDITING = 1004;
    private static final int TYPE_MSG_LEFT_NO_INTERNET = 404404404;

    private static final int TYPE_HISTORY_LOADING = 999;
    private static final int TYPE_HISTORY_DIVIDER = 1000;

    /**
     * Row order: an optional loading header at index 0, then history pages, then rows appended
     * live at the end.
     */
    private List<ItemData> dataList = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;
    private PictureService pictureService;

    private CommonDip dip;
    private String userID;

    /**
     * userID is compared with each message's user id in toItemData to choose right-side or
     * left-side rows.
     */
    public MessageAdapter(Context context, String userID) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        pictureService = TApplication.getPictureService();
        dip = new CommonDip(context.getResources());
        this.userID = userID;
    }

    /**
     * Prepends one page of older history; when hasMore is true it ends with a divider row carrying
     * the label text.
     */
    public void addHistory(List<SuggestMessageModel> historyList, boolean hasMore, boolean needScroll) {
        // An empty page returns at once, so no header or divider is added and no notify is sent.
        if (historyList.isEmpty()) {
            return;
        }
        List<ItemData> appendList = new ArrayList<>();
        // The loading header is added only when more pages exist and the caller asks for
        // scroll-triggered loading.
        if (hasMore && needScroll) {
            ItemData data1 = new ItemData();
            data1.type = TYPE_HISTORY_LOADING;
            appendList.add(data1);
        }
        // Sorts the caller's list in place using SuggestMessageModel's natural ordering.
        Collections.sort(historyList);
        for (SuggestMessageModel item: historyList) {
            ItemData data = toItemData(item);
            appendList.add(data);
        }
        if (hasMore) {
            ItemData data2 = new ItemData();
            data2.type = TYPE_HISTORY_DIVIDER;
            data2.tagText = "新消息";
            appendList.add(data2);
        }
        // If index 0 already holds a loading header, the page goes in after it so the header stays
        // first. Example: with [loading, a, b] and a page of [x, y] with both flags false, the
        // result is [loading, x, y, a, b].
        if (dataList.isEmpty() || dataList.get(0).type != TYPE_HISTORY_LOADING) {
            dataList.addAll(0, appendList);
        } else {
            dataList.addAll(1, appendList);
        }
        // A full refresh is used because inserting at the front shifts the position of every
        // existing row.
        notifyDataSetChanged();
    }

    /**
     * Appends a typing-indicator row; noInternet and addNewMessage replace it if it is still the
     * last row.
     */
    public void editing() {
        ItemData data = new ItemData();
        data.type = TYPE_MSG_LEFT_EDITING;
        dataList.add(data);
        notifyItemInserted(dataList.size() - 1);
    }

    /**
     * When the last row is an editing row, it is removed and the new row takes its index, so the
     * size is unchanged and a change is reported. Example: size 5 with an editing row last gives 4
     * after removal and 5 after the add, then notifyItemChanged(4). Otherwise the row is reported
     * as inserted.
     */
    public void noInternet() {
        boolean removeEditingData = !dataList.isEmpty()
                && dataList.get(dataList.size() - 1).type == TYPE_MSG_LEFT_EDITING;
        if (removeEditingData) {
            dataList.remove(dataList.size() - 1);
        }
        ItemData data = new ItemData();
        data.tagText = "亲爱的，你的网有点弱";
        data.type = TYPE_MSG_LEFT_NO_INTERNET;
        dataList.add(data);
        if (removeEditingData) {
            notifyItemChanged(dataList.size() - 1);
        } else {
            notifyItemInserted(dataList.size() - 1);
        }
    }

    /**
     * Uses the same replace-or-append rule as noInternet, but the row is built from the message by
     * toItemData.
     */
    public void addNewMessage(SuggestMessageModel m) {
        boolean removeEditingData = !dataList.isEmpty()
                && dataList.get(dataList.size() - 1).type == TYPE_MSG_LEFT_EDITING;
        if (removeEditingData) {
            dataList.remove(dataList.size() - 1);
        }
        ItemData data = toItemData(m);
        dataList.add(data);
        if (removeEditingData) {
            notifyItemChanged(dataList.size() - 1);
        } else {
            notifyItemInserted(dataList.size() - 1);
        }
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null message user id with a null userID
     * also gives a right-side row. Left-side messages with a non-empty fragments string become
     * card rows.
     */
    private ItemData toItemData(SuggestMessageModel m) {
        ItemData data = new ItemData();
        data.suggestMessageModel = m;

        if (TextUtils.equals(m.getUserID(), userID)) {
            data.type = TYPE_MSG_RIGHT_TEXT;
        } else {
            if (TextUtils.isEmpty(m.getFragments())) {
                data.type = TYPE_MSG_LEFT_TEXT;
            } else {
                data.type = TYPE_MSG_LEFT_FRAGMENTS;
            }
        }
        return data;
    }


    /**
     * Any code not listed in this switch leaves holder null.
     */
    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder holder = null;
        switch (viewType) {
            case TYPE_HISTORY_DIVIDER:
                View view1 = inflater.inflate(R.layout.list_item_message_history_divider, parent, false);
                holder = new HistoryDividerViewHolder(view1);
                break;
            case TYPE_HISTORY_LOADING:
                View view2 = inflater.inflate(R.layout.list_item_base_loading, parent, false);
                // The loading holder is also kept in topViewHolder, so setLoading can update its
                // progress bar without a rebind.
                topViewHolder = new TopViewHolder(view2);
                holder = topViewHolder;
                break;
            case TYPE_MSG_RIGHT_TEXT:
                View view3 = inflater.inflate(R.layout.list_item_message_right_text, parent, false);
                holder = new RightTextViewHolder(view3);
                break;
            case TYPE_MSG_LEFT_TEXT:
                View view4 = inflater.inflate(R.layout.list_item_message_left_text, parent, false);
                holder = new LeftTextViewHolder(view4);
                break;
            case TYPE_MSG_LEFT_FRAGMENTS:
                View view5 = inflater.inflate(R.layout.list_item_message_left_fragments, parent, false);
                holder = new LeftFragmentsViewHolder(view5);
                break;
            case TYPE_MSG_LEFT_EDITING:
                View view6 = inflater.inflate(R.layout.list_item_message_left_editing, parent, false);
                holder = new EditingViewHolder(view6);
                break;
            case TYPE_MSG_LEFT_NO_INTERNET:
                // The no-internet row reuses the left text layout, but its holder fills the row
                // from tagText and fixed resources.
                View view7 = inflater.inflate(R.layout.list_item_message_left_text, parent, false);
                holder = new LeftTextNoInternetViewHolder(view7);
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        // Each holder looks up its own row in dataList, so bindData must run against the current
        // list.
        holder.bindData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).type;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Remembered so that a loading header bound later shows the current state in
     * TopViewHolder.bindData.
     */
    private boolean loading = false;
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (topViewHolder != null) {
            topViewHolder.setLoading(loading);
        }
    }

    /**
     * tagText is set only for divider and no-internet rows, and suggestMessageModel only for
     * message rows; other rows leave them null.
     */
    private class ItemData {
        int type;
        String tagText;
        SuggestMessageModel suggestMessageModel;
    }

    /**
     * Holds the most recently created loading holder; creating another one replaces it.
     */
    TopViewHolder topViewHolder = null;
    class TopViewHolder extends TViewHolder {
        @AutoInjector.ViewInject(R.id.progressBar)
        private ProgressBar progressBar;

        public TopViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Applies the adapter-level flag, so a recycled or newly bound header matches the last
            // setLoading call.
            setLoading(loading);
        }

        public void setLoading(boolean isLoading) {
            if ( isLoading ) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the header collapses to the rest of its layout
                // while idle.
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Animates three dots on a background thread that runs only while the row's view is attached
     * to a window.
     */
    class EditingViewHolder extends BaseViewHolder implements View.OnAttachStateChangeListener, Runnable {
        @AutoInjector.ViewInject(R.id.point_1)
        private View point1;
        @AutoInjector.ViewInject(R.id.point_2)
        private View point2;
        @AutoInjector.ViewInject(R.id.point_3)
        private View point3;

        /**
         * Volatile because the main thread writes these fields and the animation thread reads them
         * in its loop.
         */
        volatile boolean onAttached = false;

        public EditingViewHolder(View itemView) {
            super(itemView);
            itemView.addOnAttachStateChangeListener(this);
        }

        @Override
        public void bindData(int position) {
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            onAttached = true;
            // Each attach starts a fresh thread; an older thread still running sees that
            // animationThread no longer equals itself and leaves its loop.
            animationThread = new Thread(this);
            animationThread.start();
        }

        volatile Thread animationThread = null;
        @Override
        public void onViewDetachedFromWindow(View v) {
            onAttached = false;
            // Clearing the reference stops the loop at its next check, which can come up to one
            // sleep of 200 ms later.
            animationThread = null;
        }

        @Override
        public void run() {
            int step = 0;
            // The loop exits when the view detaches or when a newer thread has replaced this one.
            while (onAttached && animationThread == Thread.currentThread()) {
                setStep(step);
                step++;
                // step cycles through 0 to 5. The sleep uses the value after the increment, so
                // step 0 is shown for 200 ms, step 1 for 100 ms, and so on: even steps stay up 200
                // ms, odd steps 100 ms, and one cycle takes 900 ms.
                step = step % 6;
                try {
                    if (step %2 == 0 ) {
                        Thread.sleep(100);
                    } else {
                        Thread.sleep(200);
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop goes on and re-checks its exit
                    // condition.
                    e.printStackTrace();
                }
            }
        }

        /**
         * The UI change is posted to the view so it runs on the main thread; with no content view
         * the step is skipped.
         */
        private void setStep(final int step) {
            View view = getContentView();
            if (view == null) {
                return;
            }
            view.post(new Runnable() {
                @Override
                public void run() {
                    point1.setVisibility(View.VISIBLE);
                    point2.setVisibility(View.VISIBLE);
                    point3.setVisibility(View.VISIBLE);
                    // Steps 0–1 drive point1, 2–3 drive point2 and 4–5 drive point3. On the even
                    // step of a pair the point is visible at half alpha, and on the odd step it is
                    // hidden at full alpha.
                    if (step <= 1) {
                        setInvisible(point1, step == 0);
                    } else if (step <= 3) {
                        setInvisible(point2, step == 2);
                    } else {
                        setInvisible(point3, step == 4);
                    }
                }

                // True keeps the point visible at 0.5 alpha; false hides it and restores alpha 1.0
                // so it is opaque when shown again.
                private void setInvisible(View point, boolean b) {
                    if (b) {
                        point.setVisibility(View.VISIBLE);
                        point.setAlpha(0.5F);
                    } else {
                        point.setVisibility(View.INVISIBLE);
                        point.setAlpha(1.0F);
                    }
                }
            });
        }
    }

    class HistoryDividerViewHolder extends TViewHolder {
        @AutoInjector.ViewInject(R.id.textView)
        private TextView textView;

        public HistoryDividerViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData data = dataList.get(position);
            // Shows the label stored on the divider row by addHistory.
            textView.setText(data.tagText);
        }
    }

    class BaseViewHolder extends TViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Applies the extra dip.$15 top and dip.$7 bottom padding only to the row at position
            // 0.
            if (position == 0) {
                getContentView().setPadding(0, (int) dip.$15, 0, (int) dip.$7);
            }
        }
    }

    class RightTextViewHolder extends BaseViewHolder {
        @AutoInjector.ViewInject(R.id.text)
        private TextView text;

        public RightTextViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData data = dataList.get(position);
            SuggestMessageModel m = data.suggestMessageModel;
            // Right-side rows show only the message content, with no avatar.
            text.setText(m.getContent());
        }
    }

    class LeftTextViewHolder extends BaseViewHolder {
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.text)
        private TextView text;

        public LeftTextViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData data = dataList.get(position);
            SuggestMessageModel m = data.suggestMessageModel;

            final String headImgUrl = m.getHeadImgURL();
            // The avatar URL is passed to the helper even when it is empty.
            ViewDisplayUtils.displayHeadImage(pictureService, headImgUrl, head);

            text.setText(m.getContent());
        }
    }

    class LeftTextNoInternetViewHolder extends BaseViewHolder {
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.text)
        private TextView text;

        public LeftTextNoInternetViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData data = dataList.get(position);
            // Shows a fixed bundled image instead of a message avatar, because this row has no
            // SuggestMessageModel.
            ViewDisplayUtils.displayImage(pictureService, "res://com.zenbetra.taste/2130837730", head);
            text.setText(data.tagText);

            CommonDip d = new CommonDip(context.getResources());
            text.setCompoundDrawablePadding((int) d.$5);
            // Adds the no-internet drawable to the right of the text, spaced by d.$5.
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.condition_message_no_internet, 0);
        }
    }

    class LeftFragmentsViewHolder extends BaseViewHolder {
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.fragments_layout)
        private LinearLayout fragmentsLayout;

        public LeftFragmentsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ItemData data = dataList.get(position);
            SuggestMessageModel m = data.suggestMessageModel;

            final String headImgUrl = m.getHeadImgURL();
            // Falls back to the same bundled image as the no-internet row when the message has no
            // avatar URL.
            if (!TextUtils.isEmpty(headImgUrl)) {
                ViewDisplayUtils.displayHeadImage(pictureService, headImgUrl, head);
            } else {
                ViewDisplayUtils.displayImage(pictureService, "res://com.zenbetra.taste/2130837730", head);
            }

            // Clears cards left from the previous message this recycled holder showed; without
            // this, cards would pile up.
            fragmentsLayout.removeAllViews();

            final HDFragmentSearchPage page = m.getPlayFragmentPage();
            // With no page or no list, the row shows only the avatar.
            if (page == null || page.list == null) {
                return;
            }
            for (int i = 0; i < page.list.size(); i++) {
                final HDPlayFragment fragment = page.list.get(i);
                // Inflated without a parent; width and height come from the layout params given to
                // addView below, with each card dip.$145 wide.
                View child = inflater.inflate(R.layout.view_chat_playing_card, null);

                TImageView fragmentImageView = (TImageView) child.findViewById(R.id.image);
                ViewDisplayUtils.displayFragmentImage(pictureService, fragment.imgURL, fragmentImageView, 124);

                TextView name = (TextView) child.findViewById(R.id.name);
                name.setText(fragment.name);

                TextView poi = (TextView) child.findViewById(R.id.poi);
                String poiID = fragment.poiID;
                // The place name is looked up in the page's poi map by the card's poiID. A missing
                // entry or empty name hides the label with INVISIBLE, which keeps its space so
                // cards stay aligned.
                HDPoi poiInfo = page.poi.get(poiID);
                if (poiInfo == null || TextUtils.isEmpty(poiInfo.name)) {
                    poi.setVisibility(View.INVISIBLE);
                } else {
                    String poi_distance = poiInfo.name;
                    poi.setVisibility(View.VISIBLE);
                    poi.setText(poi_distance);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) dip.$145, LinearLayout.LayoutParams.WRAP_CONTENT);
                fragmentsLayout.addView(child, params);
                // Captures the card's position so the detail screen opens at this card.
                final int index = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail list is built at click time from the whole page, pairing each
                        // fragment with its poi entry in page order, so index lines up with the
                        // tapped card.
                        ArrayList<HDFragmentDetail> list = new ArrayList<>();
                        for (HDPlayFragment f : page.list) {
                            HDFragmentDetail e = new HDFragmentDetail();
                            e.suggestData = f;
                            e.poi = page.poi.get(f.poiID);
                            list.add(e);
                        }
                        TActivityNavigation.startFragmentDetailActivity(view, context, " ", list, index);
                    }
                });
            }
        }
    }

}
