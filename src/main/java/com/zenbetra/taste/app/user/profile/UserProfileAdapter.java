/*
 * Feeds a header-backed RecyclerView for a user profile: a top block (an optional
 * recommended-article section, a favorites tag and a tab row) followed by the rows of whichever
 * favorites tab is active, which is goods, tenants or articles. Two parallel lists hold each row's
 * object and its view type, and a second pair records the active tab's rows so they can be removed
 * together. The fragment calls setMyArticle to build the top block and fix topOffset, then a reset
 * method for a tab, then append methods for later pages, with hasMore and nextPage following the
 * tab last appended. Positions passed to notify calls are shifted by one to leave room for the
 * base adapter's head.
 */
package com.zenbetra.taste.app.user.profile;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.event.ProfileTabChange;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDLikeGoodsPage;
import com.zenbetra.taste.components.rpc.http.model.HDLikeTenantPage;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserArticlePage;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.ui.CommonDip;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.recyclerview.zoom.RecyclerViewHeaderAdapter;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserProfileAdapter extends RecyclerViewHeaderAdapter<TViewHolder> {

    public static final int FIRST_PAGE = 1;

    // 标签
    private static final int TYPE_TAG = 4000;
    // 文章
    private static final int TYPE_ARTICLE = 4100;
    // tab菜单
    private static final int TYPE_TAB_LAYOUT = 4200;
    // 空列表提示
    private static final int TYPE_NO_RESULT = 4300;
    // 列表底部提示
    private static final int TYPE_NO_MORE = 4500;
    // 收藏列表
    private static final int TYPE_LIKE_GOODS = 4400;
    private static final int TYPE_LIKE_TENANT = 4401;
    private static final int TYPE_LIKE_ARTICLE = 4402;

    /**
     * Every row in display order; entries are a String tag, an HDArticle, HDGoods or HDTenant, a
     * ListNoResult, a NoMoreData, or the empty string standing for the tab row.
     */
    List<Object> list = new ArrayList<>();
    /**
     * Kept the same length as list, so index i here is the view type of list entry i, read by
     * getViewType.
     */
    List<Integer> listTypes = new ArrayList<>();

    /**
     * Rows added through tabAdd and tabAddAll for the active tab, so clearData can take them out
     * of list without touching the top block.
     */
    List<Object> currentList = new ArrayList<>();
    /**
     * View types of the rows in currentList, in the same order; clearData removes these values
     * from listTypes.
     */
    List<Integer> currentListTypes = new ArrayList<>();

    /**
     * Replaced only by setMyArticle, and only with a page that has at least one article.
     */
    HDUserArticlePage userArticlePage = HDUserArticlePage.empty();

    /**
     * Number of rows in the top block; the append methods compare list.size() with it to tell
     * whether a tab produced any rows.
     */
    int topOffset = 0;
    /**
     * Estimated pixel height of the top block: mDip.$40 per tag plus mDip.$80 + mDip.$4 + mDip.$30
     * + 1 per article row, while the tab row adds nothing. If those values were 40, 80, 4 and 30,
     * two articles would give 40 + 2 * 115 + 40 = 310.
     */
    int topOffsetPixel = 0;

    /**
     * Each page object collects every loaded page of its tab, and its page and page total drive
     * hasMore and nextPage.
     */
    HDLikeGoodsPage likeGoodsPage = HDLikeGoodsPage.empty();
    HDLikeTenantPage likeTenantPage = HDLikeTenantPage.empty();
    HDUserArticlePage likeArticlePage = HDUserArticlePage.empty();
    /**
     * Stays null until setCount receives a non-null counter; the tab row then shows zero for each
     * tab.
     */
    HDUserCounter count;

    /**
     * Set when the tab row view is created, so setCount can relabel the tabs without waiting for a
     * rebind.
     */
    RadioGroup mRadioGroup;
    /**
     * Tab that the tab row checks each time it is bound; changed through setCheckTabId.
     */
    private int checkTabId = R.id.profile_tab1;

    private Context mContext;
    private LayoutInflater inflater;
    // true 是我的档案页面  false 是他人档案
    private boolean isMyProfile;
    UserProfileFragment mFragment;
    private PictureService mPictureService;
    private CommonDip mDip;


    public int getTopOffset() {
        return topOffset;
    }

    public int getTopOffsetPixel() {
        return topOffsetPixel;
    }

    /**
     * The fragment must already have an activity, because its resources, the inflater and the
     * context used for navigation all come from it.
     */
    public UserProfileAdapter(UserProfileFragment fragment) {
        super(fragment.getActivity());
        mFragment = fragment;
        mContext = mFragment.getActivity();
        mDip = new CommonDip(mContext.getResources());
        mPictureService = TApplication.getPictureService();
        inflater = LayoutInflater.from(mContext);
        isMyProfile = fragment.myProfile();
    }

    /**
     * Inserts into both lists at the same index so list and listTypes stay aligned.
     */
    private void add(int location, Object object, int dataType) {
        list.add(location, object);
        listTypes.add(location, dataType);
    }

    /**
     * Gives each inserted element its type at location + i, so the types keep the same order as
     * the objects; an empty collection adds nothing to either list.
     */
    private void addAll(int location, Collection<?> collection, int dataType) {
        list.addAll(location, collection);
        if (collection != null && collection.size() > 0) {
            for (int i = 0; i < collection.size(); i++) {
                listTypes.add(location + i, dataType);
            }
        }
    }

    /**
     * Appends to the end of both full lists and both current-tab lists, so a tab's rows always
     * follow the top block and can later be removed as a group.
     */
    private void tabAdd(Object object, int dataType) {
        list.add(object);
        currentList.add(object);
        listTypes.add(dataType);
        currentListTypes.add(dataType);
    }

    /**
     * Same as tabAdd for a whole collection; one type entry is appended per element.
     */
    private void tabAddAll(Collection<?> collection, int dataType) {
        list.addAll(collection);
        currentList.addAll(collection);
        if (collection != null && collection.size() > 0) {
            for (int i = 0; i < collection.size(); i++) {
                listTypes.add(dataType);
                currentListTypes.add(dataType);
            }
        }
    }

    /**
     * 因为需要兼容Head，所以进行修正
     */
    private void notifyItemRangeInsertedFix(int positionStart, int itemCount) {
        // Adds one to the start position; for example, rows inserted at list indexes 0 to 4 are
        // reported as adapter positions 1 to 5.
        notifyItemRangeInserted(positionStart + 1, itemCount);
    }

    /**
     * Builds the top block from scratch. With two articles it becomes tag at 0, articles at 1 and
     * 2, favorites tag at 3 and tab row at 4, so topOffset ends at 5; with no articles only the
     * favorites tag and tab row are added and topOffset is 2.
     */
    public void setMyArticle(HDUserArticlePage articlePage) {
        this.topOffset = 0;
        this.topOffsetPixel = 0;
        if (articlePage != null && articlePage.getList() != null && !articlePage.getList().isEmpty()) {
            this.userArticlePage = articlePage;
            String tag;
            if (isMyProfile)
                tag = "我的推荐";
            else
                tag = "TA的推荐";
            add(0, tag, TYPE_TAG);
            ++topOffset;
            topOffsetPixel += mDip.$40;
            // The articles go right after the recommendation tag, at index 1.
            addAll(topOffset, this.userArticlePage.getList(), TYPE_ARTICLE);

            topOffset = topOffset + this.userArticlePage.getList().size();
            // Height of one article row before the one-pixel gap added per row below.
            int height = (int) (mDip.$80 + mDip.$4 + mDip.$30);
            topOffsetPixel += this.userArticlePage.getList().size() * (height + 1);
        }

        String tag;
        if (isMyProfile)
            tag = "我的收藏";
        else
            tag = "TA的收藏";
        add(topOffset, tag, TYPE_TAG);
        ++topOffset;
        topOffsetPixel += mDip.$40;
        // The empty string only fills the slot; the tab row holder reads its state from checkTabId
        // and count, not from list.
        add(topOffset, "", TYPE_TAB_LAYOUT);
        ++topOffset;

        // Reports the whole top block as one insertion starting from list index 0.
        notifyItemRangeInsertedFix(0, topOffset);
    }

    /**
     * 清除当前tab的列表数据，不包含头部数据
     */
    public void clearData() {
        // The number removed is found from the size difference rather than from currentList,
        // because removeAll drops every entry equal to one in currentList. Since tab rows sit at
        // the end of list, the removed range begins right after the remaining rows, plus one for
        // the head.
        int lastCount = list.size();
        list.removeAll(currentList);
        listTypes.removeAll(currentListTypes);
        int removedCount = lastCount - list.size();
        if (removedCount > 0)
            notifyItemRangeRemoved(list.size() + 1, removedCount);
    }

    /**
     * Resets the goods tab: empties the collected goods, removes the previous tab's rows,
     * refreshes the tab counters, then appends the given page as the first one.
     */
    public void resetLikeGoods(HDLikeGoodsPage page) {
        this.likeGoodsPage.getList().clear();
        clearData();
        setCount(page.getCount());
        appendLikeGoods(page);
    }

    /**
     * Makes goods the current type, so hasMore and nextPage follow this tab, merges paging state,
     * appends the rows and reports the inserted range.
     */
    public void appendLikeGoods(HDLikeGoodsPage page) {
        currentType = TYPE_LIKE_GOODS;
        this.likeGoodsPage.setPage(page.getPage());
        this.likeGoodsPage.setPageTotal(page.getPageTotal());
        this.likeGoodsPage.getList().addAll(page.getList());

        int lastCount = list.size();
        tabAddAll(page.getList(), TYPE_LIKE_GOODS);
        // No rows beyond the top block means the tab is empty, so a hint row is added. For
        // example, with topOffset 2 and a page of zero goods, list.size() is 2, one ListNoResult
        // is added and position 3 is reported. Once earlier pages added rows, an empty later page
        // adds no hint.
        if (list.size() == topOffset) {
            String hint;
            if (isMyProfile)
                hint = "还没有收藏的专享";
            else
                hint = "TA还没有收藏的专享";
            tabAdd(new ListNoResult(R.drawable.list_empty_user_wanna_go, hint), TYPE_NO_RESULT);
        }
        int addedCount = list.size() - lastCount;
        notifyItemRangeInsertedFix(lastCount, addedCount);
    }

    /**
     * Same flow as resetLikeGoods, but for tenants; the counter comes from getCounter.
     */
    public void resetLikeTenant(HDLikeTenantPage page) {
        this.likeTenantPage.getList().clear();
        clearData();
        setCount(page.getCounter());
        appendLikeTenant(page);
    }

    /**
     * Same flow as appendLikeGoods for tenants, including the empty-tab hint; no end-of-list row
     * is added here.
     */
    public void appendLikeTenant(HDLikeTenantPage page) {
        currentType = TYPE_LIKE_TENANT;
        this.likeTenantPage.setPage(page.getPage());
        this.likeTenantPage.setPageTotal(page.getPageTotal());
        this.likeTenantPage.getList().addAll(page.getList());

        int lastCount = list.size();
        tabAddAll(page.getList(), TYPE_LIKE_TENANT);
        if (list.size() == topOffset) {
            String hint;
            if (isMyProfile)
                hint = "还没有收藏的好店";
            else
                hint = "TA还没有收藏的好店";
            tabAdd(new ListNoResult(R.drawable.list_empty_user_wanna_go, hint), TYPE_NO_RESULT);
        }
        int addedCount = list.size() - lastCount;
        notifyItemRangeInsertedFix(lastCount, addedCount);
    }

    /**
     * Also clears the collected author map so authors from earlier loads are not kept.
     */
    public void resetLikeArticle(HDUserArticlePage page) {
        this.likeArticlePage.getList().clear();
        this.likeArticlePage.getUsers().clear();
        clearData();
        setCount(page.getCount());
        appendLikeArticle(page);
    }

    public void appendLikeArticle(HDUserArticlePage page) {
        currentType = TYPE_LIKE_ARTICLE;
        this.likeArticlePage.setPage(page.getPage());
        this.likeArticlePage.setPageTotal(page.getPageTotal());
        // Merges authors keyed by user ID; UserProfileLikeArticleViewHolder looks up each
        // article's author here.
        if (page.getUsers() != null && !page.getUsers().isEmpty())
            this.likeArticlePage.getUsers().putAll(page.getUsers());
        this.likeArticlePage.getList().addAll(page.getList());

        int lastCount = list.size();
        tabAddAll(page.getList(), TYPE_LIKE_ARTICLE);
        if (list.size() == topOffset) {
            String hint;
            if (isMyProfile)
                hint = "还没有收藏的文章";
            else
                hint = "TA还没有收藏的文章";
            tabAdd(new ListNoResult(R.drawable.list_empty_user_profile_like, hint), TYPE_NO_RESULT);
        } else if (!likeArticlePage.hasMore()) {
            tabAdd(new NoMoreData(), TYPE_NO_MORE);
        }
        int addedCount = list.size() - lastCount;
        notifyItemRangeInsertedFix(lastCount, addedCount);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * A null counter leaves the previous counts. The labels are written straight onto the existing
     * tab buttons because the tab row holder only updates them when it is bound again.
     */
    public void setCount(HDUserCounter count) {
        if (count != null) {
            this.count = count;
            if (mRadioGroup != null) {
                RadioButton tab1 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab1);
                RadioButton tab2 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab2);
                RadioButton tab3 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab3);

                tab1.setText("专享 " + count.getLikeGoodsCount());
                tab2.setText("好店 " + count.getLikeTenantCount());
                tab3.setText("文章 " + count.getLikeArticleCount());
            }
        }
    }

    @Override
    public TViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        TViewHolder holder = null;
        View view;
        switch (viewType) {

            case TYPE_TAG:
                view = inflater.inflate(R.layout.list_item_profile_tag, parent, false);
                holder = new TagViewHolder(view);
                break;

            case TYPE_ARTICLE:
                view = inflater.inflate(R.layout.list_item_profile_article, parent, false);
                holder = new UserProfileArticleViewHolder(view);
                break;

            case TYPE_TAB_LAYOUT:
                mRadioGroup = (RadioGroup) inflater.inflate(R.layout.list_item_profile_header, parent, false);
                holder = new UserProfileHeaderViewHolder(mRadioGroup);
                break;

            case TYPE_NO_RESULT:
                view = inflater.inflate(R.layout.list_item_profile_no_result, parent, false);
                holder = new UserProfileNoResultViewHolder(view);
                break;

            case TYPE_LIKE_GOODS:
                view = inflater.inflate(R.layout.list_item_profile_like_goods, parent, false);
                holder = new UserProfileLikeGoodsViewHolder(view);
                break;

            case TYPE_LIKE_TENANT:
                view = inflater.inflate(R.layout.list_item_profile_like_tenant, parent, false);
                holder = new UserProfileLikeTenantViewHolder(view);
                break;

            case TYPE_LIKE_ARTICLE:
                view = inflater.inflate(R.layout.list_item_profile_like_article, parent, false);
                holder = new UserProfileLikeArticleViewHolder(view);
                break;

            case TYPE_NO_MORE:
                view = inflater.inflate(R.layout.list_item_no_more, parent, false);
                holder = new UserProfileNoMoreDataView(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindView(TViewHolder view, int position) {
        // Each holder reads list at the same position to fill its views.
        view.bindData(position);
    }

    @Override
    public int getViewType(int position) {
        // The position indexes listTypes directly, so positions given here are list indexes.
        return listTypes.get(position);
    }

    class TagViewHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.tag)
        private TextView tag;

        public TagViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Tag rows always store a String, placed by setMyArticle.
            String tagString = (String) list.get(position);
            tag.setText(tagString);
        }
    }

    class UserProfileArticleViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;
        @AutoInjector.ViewInject(R.id.tenant_name)
        private TextView tenantName;

        HDArticle article;

        public UserProfileArticleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // The article is kept so onClick opens the row that was bound last.
            article = (HDArticle) list.get(position);

            String articleImageUrl = article.getBanner();
            if (!TextUtils.isEmpty(articleImageUrl)) {
                // An image request is made only when the banner URL is non-empty.
                ViewDisplayUtils.displayImage(mPictureService, articleImageUrl, image, "article", 103);
            }
            title.setText(article.getTitle());
            // Articles of type "anonymous" never show a tenant name, even when one is present.
            boolean isSubject = TextUtils.equals(article.getType(), "anonymous");
            if (!TextUtils.isEmpty(article.getDisplayTenantName()) && !isSubject) {
                tenantName.setVisibility(View.VISIBLE);
                tenantName.setText(article.getDisplayTenantName());
            } else {
                tenantName.setVisibility(View.GONE);
            }
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startArticleDetailActivity(mContext, article);
        }
    }

    class UserProfileHeaderViewHolder extends TViewHolder implements
            RadioGroup.OnCheckedChangeListener {

        @AutoInjector.ViewInject(R.id.profile_tab1)
        RadioButton tab1;
        @AutoInjector.ViewInject(R.id.profile_tab2)
        RadioButton tab2;
        @AutoInjector.ViewInject(R.id.profile_tab3)
        RadioButton tab3;

        RadioGroup mRadioGroup;

        /**
         * The tab row's item view is the RadioGroup itself, so it is cast rather than looked up.
         */
        public UserProfileHeaderViewHolder(View itemView) {
            super(itemView);
            mRadioGroup = (RadioGroup) itemView;
        }

        @Override
        public void bindData(int position) {
            // The listener is removed before check so that restoring the saved tab during binding
            // does not post a ProfileTabChange; it is set again afterwards.
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup.check(checkTabId);
            mRadioGroup.setOnCheckedChangeListener(this);

            if (count != null) {
                tab1.setText("专享 " + count.getLikeGoodsCount());
                tab2.setText("好店 " + count.getLikeTenantCount());
                tab3.setText("文章 " + count.getLikeArticleCount());
            } else {
                tab1.setText("专享 0");
                tab2.setText("好店 0");
                tab3.setText("文章 0");
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The adapter loads nothing when the tab changes; it only posts the checked button ID
            // on the application event bus.
            TApplication.getEventBus().post(new ProfileTabChange(0, checkedId));
        }

    }

    class UserProfileLikeGoodsViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.theme)
        private TextView theme;
        @AutoInjector.ViewInject(R.id.discount_price)
        private TextView discountPrice;
        @AutoInjector.ViewInject(R.id.original_price)
        private TextView originalPrice;

        HDGoods goods;

        public UserProfileLikeGoodsViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            goods = (HDGoods) list.get(position);

            String url = goods.getImgURL();
            ViewDisplayUtils.displayImage(mPictureService, url, image, "goods", 103);
            theme.setText(goods.getTheme());
            // The discounted price string combines the current price with the consumer count and
            // unit, while the original price below uses only the price.
            SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(),
                    goods.getConsumerUnit());
            discountPrice.setText(dPrice);
            SpannableString oPrice = ViewDisplayUtils.getPriceString(goods.getOrgPrice());
            originalPrice.setText(oPrice);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startGoodsDetailActivity(mContext, goods);
        }
    }

    class UserProfileLikeTenantViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.name)
        private TextView name;
        @AutoInjector.ViewInject(R.id.business_area)
        private TextView businessArea;

        HDTenant tenant;

        public UserProfileLikeTenantViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            tenant = (HDTenant) list.get(position);
            // When no tag image URL exists the drawable is cleared, so a recycled view does not
            // keep a previous tenant's image.
            String url = tenant.getFirstTagImageUrl(mContext);
            if (!TextUtils.isEmpty(url)) {
                ViewDisplayUtils.displayImage(mPictureService, url, image, "tenant", 103);
            } else {
                image.setImageDrawable(null);
            }
            name.setText(tenant.name);
            businessArea.setText(tenant.areaName);
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startTenantProfileActivity(mContext, tenant);
        }
    }

    class UserProfileLikeArticleViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.user_name)
        private TextView userName;
        @AutoInjector.ViewInject(R.id.tags)
        private TextView tags;
        @AutoInjector.ViewInject(R.id.subject_tag)
        private TextView subjectTag;

        HDArticle article;

        public UserProfileLikeArticleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            article = (HDArticle) list.get(position);
            String articleImageUrl = article.getBanner();
            ViewDisplayUtils.displayImage(mPictureService, articleImageUrl, image, "article", 103);
            title.setText(article.getTitle());

            // "anonymous" articles show the subject tag instead of an author.
            boolean isSubject = TextUtils.equals(article.getType(), "anonymous");
            if (isSubject) {
                subjectTag.setVisibility(View.VISIBLE);
                head.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
            } else {
                subjectTag.setVisibility(View.GONE);
                head.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                // The author comes from the map merged in appendLikeArticle; if the ID is missing,
                // head and name are hidden even though the article is not anonymous.
                HDUser user = likeArticlePage.getUsers().get(article.getUserID());
                if (user != null) {
                    String url = user.getHeadImgURL();
                    ViewDisplayUtils.displayHeadImage(mPictureService, url, head);
                    userName.setText(user.getNickName());
                } else {
                    head.setVisibility(View.GONE);
                    userName.setVisibility(View.GONE);
                }

            }
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startArticleDetailActivity(mContext, article);
        }
    }

    /**
     * Takes effect the next time the tab row is bound.
     */
    public void setCheckTabId(int checkTabId) {
        this.checkTabId = checkTabId;
    }

    /**
     * Last tab type set by an append method; hasMore and nextPage use it to pick the page object.
     */
    int currentType = TYPE_LIKE_GOODS;

    /**
     * Any type other than goods or tenant falls through to the article page.
     */
    public boolean hasMore() {
        return (currentType == TYPE_LIKE_GOODS ? likeGoodsPage.hasMore()
                : (currentType == TYPE_LIKE_TENANT ? likeTenantPage.hasMore()
                : likeArticlePage.hasMore()));
    }

    /**
     * Same selection as hasMore, returning that tab's next page number.
     */
    public int nextPage() {
        return (currentType == TYPE_LIKE_GOODS ? likeGoodsPage.nextPage()
                : (currentType == TYPE_LIKE_TENANT ? likeTenantPage.nextPage()
                : likeArticlePage.nextPage()));
    }

    class UserProfileNoResultViewHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.icon)
        private ImageView icon;
        @AutoInjector.ViewInject(R.id.text)
        private TextView text;
        @AutoInjector.ViewInject(R.id.text2)
        private TextView text2;

        public UserProfileNoResultViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ListNoResult listNoResult = (ListNoResult) list.get(position);
            // A zero resID selects a text-only variant whose text opens the contribute screen;
            // every ListNoResult built in this class passes a drawable, so those take the icon
            // branch.
            if (listNoResult.resID == 0) {
                icon.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                text2.setVisibility(View.VISIBLE);
                text2.setText(listNoResult.hint);
                text2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TActivityNavigation.startContributeActivity(mContext);
                    }
                });
            } else {
                icon.setVisibility(View.VISIBLE);
                icon.setImageResource(listNoResult.resID);
                text.setVisibility(View.VISIBLE);
                text.setText(listNoResult.hint);
                text2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marker object for the end-of-list row; its holder binds nothing.
     */
    class NoMoreData {
    }

    class UserProfileNoMoreDataView extends TViewHolder {

        public UserProfileNoMoreDataView(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
        }
    }

    /**
     * Empty-tab hint: a drawable resource, or zero for the text-only variant, plus the hint text.
     */
    class ListNoResult {
        int resID;
        String hint;

        private ListNoResult(int resID, String hint) {
            this.resID = resID;
            this.hint = hint;
        }

    }
}
