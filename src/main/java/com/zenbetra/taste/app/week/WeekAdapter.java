/*
 * Backs a two-column grid of trip-plan articles with a full-width header first, a full-width
 * loading footer last, and optionally a "no result" row. Each server page is merged into one
 * accumulated HDChoicePage. The page's choices are then flattened into ItemData rows, one per
 * article id that resolves in the accumulated article map. View holders read those rows back by
 * position. setLoading reaches the footer holder directly when one exists, and otherwise leaves
 * the flag for its next bind.
 */
package com.zenbetra.taste.app.week;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDChoice;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeekAdapter extends RecyclerView.Adapter<TViewHolder> {
    private static final int TYPE_TRIP_PLAN_HEADER = 999;
    public static final int TYPE_TRIP_PLAN = 1000;
    private static final int TYPE_END = 5001;
    public static final int TYPE_NO_RESULT = 4040404;

    /**
     * Inflater, picture service, dip helper and context are all taken from the constructor's
     * context and reused for every holder.
     */
    private LayoutInflater inflater;
    private PictureService mPictureService;
    private CommonDip mDip;
    private Context mContext;
    /**
     * Accumulates every page received since the last reset, so later pages can resolve articles
     * and users delivered earlier.
     */
    private HDChoicePage choicePage = HDChoicePage.empty();
    /**
     * Rows shown before the footer; clearData always leaves the header row at index 0.
     */
    private List<ItemData> dataList = new ArrayList<>();

    private boolean isVisibleToUser = true;
    private boolean loading = false;
    /**
     * Kept from onCreateViewHolder so setLoading can toggle the spinner without a rebind.
     */
    EndViewHolder endViewHolder = null;

    public WeekAdapter(Context context) {
        mContext = context;
        mPictureService = TApplication.getPictureService();
        inflater = LayoutInflater.from(context);
        mDip = new CommonDip(mContext.getResources());

        // Seeds the header row, so the list is never empty and getItemCount already counts header
        // plus footer.
        clearData();
    }

    public void clearData(){
        dataList.clear();
        ItemData headerItemData = new ItemData();
        headerItemData.type = TYPE_TRIP_PLAN_HEADER;
        dataList.add(headerItemData);
    }

    /**
     * Replaces every row after the header with a single row carrying an icon and a hint text, then
     * redraws.
     */
    private void setNoResult(int resid, String hint){
        clearData();

        ItemData itemData = new ItemData();
        itemData.type = TYPE_NO_RESULT;
        itemData.resId = resid;
        itemData.hint = hint;
        dataList.add(itemData);
        notifyDataSetChanged();
    }
    public void setInternetError(){
        setNoResult(R.drawable.app_icon_network_error, ConfigManager.get().get("MSG_COMMON_NO_WIFI"));
    }

    /**
     * The accumulated collections are cleared one by one, since the stored page object itself is
     * kept and only its contents change. Then rows are rebuilt from the header, and the new page
     * goes through the same merge path as later pages.
     */
    public void reset(HDChoicePage choicePage) {
        this.choicePage.getList().clear();
        this.choicePage.getSubjects().clear();
        this.choicePage.getSubjectCounters().clear();
        this.choicePage.getArticles().clear();
        this.choicePage.getGoods().clear();
        this.choicePage.getAreas().clear();
        this.choicePage.getUsers().clear();
        this.choicePage.getFollowUsers().clear();

        clearData();
        append(choicePage);
    }

    public void append(HDChoicePage choicePage) {
        // Page number and total come from the newest response and drive hasMore and nextPage.
        this.choicePage.setPage(choicePage.getPage());
        this.choicePage.setPageTotal(choicePage.getPageTotal());

        appendAll(this.choicePage.getList(), choicePage.getList());
        appendAll(this.choicePage.getSubjects(), choicePage.getSubjects());
        appendAll(this.choicePage.getSubjectCounters(), choicePage.getSubjectCounters());
        // Articles must be merged before appendList runs, because appendList looks ids up in the
        // accumulated map, not in the incoming page.
        appendAll(this.choicePage.getArticles(), choicePage.getArticles());
        appendAll(this.choicePage.getGoods(), choicePage.getGoods());
        appendAll(this.choicePage.getAreas(), choicePage.getAreas());
        appendAll(this.choicePage.getUsers(), choicePage.getUsers());
        appendAll(this.choicePage.getFollowUsers(), choicePage.getFollowUsers());
        
        // Only the incoming page's choices become new rows, so earlier rows are not duplicated.
        appendList(choicePage);
        
        notifyDataSetChanged();
    }

    /**
     * Shared merge helpers: a null or empty source is skipped, and the target must be non-null.
     * For maps, a repeated key takes the newer value.
     */
    public <T> void appendAll(List<T> list1, List<T> list2) {
        if (list2 != null && !list2.isEmpty()) {
            list1.addAll(list2);
        }
    }

    public <K, V> void appendAll(Map<K, V> map1, Map<K, V> map2) {
        if (map2 != null && !map2.isEmpty()) {
            map1.putAll(map2);
        }
    }

    public <W> void appendAll(Set<W> set1, Set<W> set2) {
        if (set2 != null && !set2.isEmpty()) {
            set1.addAll(set2);
        }
    }

    /**
     * Each choice lists article ids. An id becomes a row only if the accumulated article map holds
     * it, so choices without ids and unknown ids add nothing.
     */
    private void appendList(HDChoicePage page) {
        if (page.getList() != null && !page.getList().isEmpty()) {
            for (HDChoice choice : page.getList()) {
                String[] ids = choice.getIds();
                if (ids == null || ids.length == 0) {
                    continue;
                }

                for (String id : ids) {
                    HDArticle article = choicePage.getArticles().get(id);
                    if (article != null) {

                        ItemData itemData = new ItemData();
                        itemData.type = TYPE_TRIP_PLAN;
                        itemData.article = article;
                        dataList.add(itemData);
                    }
                }
            }
        }
    }

    @Override
    public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder holder = null;
        View view = null;

        // A view type outside the four constants leaves the holder null.
        switch (viewType) {
            case TYPE_TRIP_PLAN_HEADER:
                view = inflater.inflate(R.layout.header_trip_plan, parent, false);
                holder = new HeaderViewHolder(view);
                break;
            case TYPE_TRIP_PLAN:
                view = inflater.inflate(R.layout.list_item_trip_plan_article, parent, false);
                holder = new ArticleHolder(view);
                break;
            case TYPE_END:
                view = inflater.inflate(R.layout.list_item_base_loading, parent, false);
                // The footer holder is remembered; if it is recreated, the newest one replaces the
                // reference.
                endViewHolder = new EndViewHolder(view);
                holder = endViewHolder;
                break;
            case TYPE_NO_RESULT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_base_no_result, parent, false);
                holder = new TBaseNoResultHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the rows is the footer. For example, header plus four articles
        // gives a size of 5, so position 5 is TYPE_END.
        return position == dataList.size() ? TYPE_END : dataList.get(position).type;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer. With the header always present this is rows + 1, e.g. 6
        // for five rows.
        return dataList.isEmpty() ? 0 : dataList.size() + 1;
    }

    public boolean hasMore() {
        return choicePage.hasMore();
    }

    public int nextPage() {
        return choicePage.nextPage();
    }

    /**
     * Footer row whose progress bar mirrors the adapter's loading flag.
     */
    class EndViewHolder extends TViewHolder {
        @AutoInjector.ViewInject(R.id.progressBar)
        private ProgressBar progressBar;

        public EndViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Reads the outer flag, so a footer bound after setLoading still shows the right
            // state.
            setLoading(loading);
        }

        public void setLoading(boolean loading) {
            if (loading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the footer's height steady between loads.
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    private class TBaseNoResultHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.icon)
        private ImageView icon;

        @AutoInjector.ViewInject(R.id.text)
        private TextView text;

        public TBaseNoResultHolder(View itemView) {
            super(itemView);

        }

        @Override
        public void bindData(int position) {
            // Position indexes dataList directly; this holder is only created for TYPE_NO_RESULT
            // rows.
            ItemData itemData = dataList.get(position);
            if (itemData != null) {
                icon.setImageResource(itemData.resId);
                text.setText(itemData.hint);
            }
        }


    }

    /**
     * Full-width header whose single click target opens the suggestion screen.
     */
    private class HeaderViewHolder extends TViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {

        }

        @AutoInjector.ListenerInject(R.id.trip_plan_suggest)
        private void clickOnWeekSuggest() {
            TActivityNavigation.startConditionallySuggestActivity(mContext);
        }
    }

    class ArticleHolder extends TViewHolder implements View.OnClickListener {
        HDArticle article;
        HDUser user;
        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;

        @AutoInjector.ViewInject(R.id.title)
        private TextView title;

        @AutoInjector.ViewInject(R.id.sub_title)
        private TextView subTitle;

        public ArticleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {

            // The header sits at position 0, so the first article (position 1, odd) falls in the
            // left column and gets the wider left inset. Position 2 (even) is in the right column
            // and gets the wider right inset, giving equal outer margins.
            if (position % 2 == 0) {
                getContentView().setPadding((int) mDip.$5, 0, (int) mDip.$10, (int) mDip.$20);
            } else {
                getContentView().setPadding((int) mDip.$10, 0, (int) mDip.$5, (int) mDip.$20);
            }

            setOnClickListener(this);

            article = dataList.get(position).article;

            if (article != null) {
                // The author is resolved from the accumulated user map, so it may come from an
                // earlier page.
                user = choicePage.getUsers().get(article.getUserID());
                setOnClickListener(this);

                String url = article.getBanner();

                ViewDisplayUtils.displayImage(mPictureService, url, image, "article", 123);
                title.setText(article.getTitle());

                if (!TextUtils.isEmpty(article.getDescrip())) {
                    subTitle.setVisibility(View.VISIBLE);
                    subTitle.setText(article.getDescrip());
                } else {
                    // INVISIBLE keeps the cell height the same whether or not a description
                    // exists.
                    subTitle.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Bundles the bound article and its author so the detail screen has both.
            HDArticleDetails articleDetails = new HDArticleDetails();
            articleDetails.setArticle(article);
            articleDetails.setUser(user);
            
            TActivityNavigation.startArticleDetailActivity(mContext, articleDetails);
        }
    }

    /**
     * Row model: type selects the holder. Article is used only by TYPE_TRIP_PLAN rows, and hint
     * and resId only by TYPE_NO_RESULT rows.
     */
    class ItemData {
        int type;
        HDArticle article;
        String hint;
        int resId;
    }

    /**
     * Stores the flag for later binds and updates the current footer immediately if one was
     * created.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (endViewHolder != null) {
            endViewHolder.setLoading(loading);
        }
    }
}
