/*
 * Feeds a profile RecyclerView whose first row is a three-tab radio header and whose other rows
 * show the user's articles, liked articles or liked goods, one kind at a time. Loaded pages are
 * accumulated in userArticlePage or likeGoodsPage, which the view holders read and which answer
 * hasMore and nextPage. They are also copied into list, which drives the row count and the empty
 * placeholder. reset clears everything and loads a first page, and append adds later pages; each
 * records which content type the rows use. Tab clicks in the header post ProfileTabChange on the
 * event bus.
 */
package com.zenbetra.taste.app.me.profile;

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
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.components.rpc.http.model.HDUserArticlePage;
import com.zenbetra.taste.components.rpc.http.model.HDUserCounter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class UserProfileAdapter extends RecyclerViewHeaderAdapter<TViewHolder> {

    public static final int FIRST_PAGE = 1;
    /**
     * View-type ids returned by getViewType; all content rows use whichever of the article,
     * liked-article or liked-goods types the last append recorded.
     */
    public static final int TYPE_ARTICLE = 4002;
    public static final int TYPE_NO_RESULT = 4000;
    public static final int TYPE_TAB_LAYOUT = 4001;
    public static final int TYPE_LIKE_ARTICLE = 4003;
    public static final int TYPE_LIKE_GOODS = 4004;
    UserProfileFragment mFragment;
    private Context mContext;
    /**
     * Rows after the header: page items, or a single ListNoResult placeholder when nothing was
     * loaded. bindData position p reads index p - 1.
     */
    List<Object> list = new ArrayList<>();
    private PictureService mPictureService;
    private LayoutInflater inflater;
    /**
     * Running merge of all article pages loaded since the last reset; its users map supplies
     * authors for liked-article rows.
     */
    HDUserArticlePage userArticlePage = HDUserArticlePage.empty();
    HDUserCounter count;
    HDLikeGoodsPage likeGoodsPage = HDLikeGoodsPage.empty();
    private boolean isMyProfile;
    /**
     * Content type of the last append; it decides the row type, and whether paging asks the goods
     * page or the article page.
     */
    private int type;

    /**
     * Tab checked each time the header row is bound.
     */
    private int checkTabId = R.id.profile_tab1;
    /**
     * Header group from the last TYPE_TAB_LAYOUT row created; it is null until then, so setCount
     * can relabel tabs only once the header exists.
     */
    RadioGroup mRadioGroup;

    public UserProfileAdapter(UserProfileFragment fragment) {
        super(fragment.getActivity());
        this.mFragment = fragment;
        this.mContext = fragment.getActivity();
        this.mPictureService = TApplication.getPictureService();
        this.inflater = LayoutInflater.from(mContext);
        this.isMyProfile = fragment.myProfile();
    }

    /**
     * Notifies removal starting at adapter position 2, the same offset append uses for insertion;
     * e.g. clearing 5 rows notifies removal of 5 from position 2.
     */
    public void clearData() {
        int itemCount = list.size();
        list.clear();
        notifyItemRangeRemoved(2, itemCount);
    }

    /**
     * Used for a fresh load: clears the accumulated articles, the authors and the shown rows,
     * updates the counters, then appends the page as the first one.
     */
    public void reset(HDUserArticlePage page, int type) {
        userArticlePage.getList().clear();
        userArticlePage.getUsers().clear();
        clearData();
        setCount(page.getCount());
        append(page, type);
    }

    /**
     * Copies paging state from the new page and merges its authors. It adds the items both to the
     * running page, which view holders read, and to list, which counts the rows.
     */
    public void append(HDUserArticlePage page, int type) {

        this.type = type;
        userArticlePage.setPage(page.getPage());
        userArticlePage.setPageTotal(page.getPageTotal());
        if (page.getUsers() != null && !page.getUsers().isEmpty()) {
            userArticlePage.getUsers().putAll(page.getUsers());
        }
        userArticlePage.getList().addAll(page.getList());
        int start = list.size();
        list.addAll(page.getList());
        // A placeholder is added only when nothing at all has been loaded. For articles the owner
        // sees a text-only prompt (resID 0) and others see an image with a message; liked articles
        // get their own image and message; other types add none.
        if (list.size() == 0) {
            if (type == TYPE_ARTICLE) {
                if (isMyProfile) {
                    list.add(new ListNoResult(0, "达人自荐"));
                } else {
                    list.add(new ListNoResult(R.drawable.list_empty_user_profile, "还没有发布过攻略"));
                }
            } else if (type == TYPE_LIKE_ARTICLE) {
                list.add(new ListNoResult(R.drawable.list_empty_user_profile_like, "还没有喜欢的文章"));
            }
        }
        // E.g. with 4 rows already shown and a page of 3, start is 4, itemCount is 3, and
        // insertion is notified at 6. An empty first page yields one placeholder row notified at
        // 2.
        int itemCount = list.size() - start;
        notifyItemRangeInserted(start + 2, itemCount);
    }

    /**
     * Same as the article reset but for liked goods; goods keep no author map.
     */
    public void reset(HDLikeGoodsPage page) {
        likeGoodsPage.getList().clear();
        clearData();
        setCount(page.getCount());
        append(page);
    }

    /**
     * Always switches the row type to liked goods. Unlike articles, the empty placeholder is added
     * whoever's profile this is.
     */
    public void append(HDLikeGoodsPage page) {

        this.type = TYPE_LIKE_GOODS;
        likeGoodsPage.setPage(page.getPage());
        likeGoodsPage.setPageTotal(page.getPageTotal());
        likeGoodsPage.getList().addAll(page.getList());
        int start = list.size();
        list.addAll(page.getList());
        if (list.size() == 0) {

            list.add(new ListNoResult(R.drawable.list_empty_user_wanna_go, "还没有想去的餐厅或活动"));
        }
        int itemCount = list.size() - start;
        notifyItemRangeInserted(start + 2, itemCount);
    }

    /**
     * One extra for the header row at position 0.
     */
    @Override
    public int getCount() {
        return list.size() + 1;
    }

    /**
     * Null counters are ignored and the previous values stay. New counters are stored for later
     * header binds and applied at once if the header group already exists.
     */
    public void setCount(HDUserCounter count) {
        if (null != count) {
            this.count = count;
            if (null != mRadioGroup) {
                RadioButton tab1 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab1);
                RadioButton tab2 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab2);
                RadioButton tab3 = (RadioButton) mRadioGroup.findViewById(R.id.profile_tab3);
                tab1.setText("攻略 " + count.getArticleCount() + "篇");
                tab2.setText("喜欢 " + count.getLikeArticleCount() + "篇");
                tab3.setText("想去 " + count.getLikeGoodsCount() + "个");
            }

        }

    }

    /**
     * Inflates the layout for each view type; an unrecognised type returns null. Creating the
     * header also stores its group in mRadioGroup for setCount.
     */
    @Override
    public TViewHolder onCreateContentView(ViewGroup parent, int viewType) {
        int layoutId;
        TViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case TYPE_ARTICLE:
                layoutId = R.layout.list_item_profile_article;
                view = inflater.inflate(layoutId, parent, false);
                viewHolder = new UserProfileArticleViewHolder(view);
                break;
            case TYPE_LIKE_ARTICLE:
                layoutId = R.layout.list_item_profile_like_article;
                view = inflater.inflate(layoutId, parent, false);
                viewHolder = new UserProfileLikeArticleViewHolder(view);
                break;
            case TYPE_TAB_LAYOUT:
                layoutId = R.layout.list_item_profile_header;
                mRadioGroup = (RadioGroup) inflater.inflate(layoutId, parent, false);
                viewHolder = new UserProfileHeaderViewHolder(mRadioGroup);
                break;
            case TYPE_NO_RESULT:
                layoutId = R.layout.list_item_profile_no_result;
                view = inflater.inflate(layoutId, parent, false);
                viewHolder = new UserProfileNoResultViewHolder(view);
                break;
            case TYPE_LIKE_GOODS:
                layoutId = R.layout.list_item_profile_like_goods;
                view = inflater.inflate(layoutId, parent, false);
                viewHolder = new UserProfileLikeGoodsViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindView(TViewHolder view, int position) {
        view.bindData(position);
    }

    // Position 0 is the tab header; a lone ListNoResult entry shows the empty view.
    @Override
    public int getViewType(int position) {
        return position == 0 ? TYPE_TAB_LAYOUT : (list.size() == 1 && list.get(0) instanceof ListNoResult) ? TYPE_NO_RESULT : this.type;
    }

    /**
     * Affects only the next header bind; a header that is already bound is not rechecked here.
     */
    public void setCheckTabId(int checkTabId) {
        this.checkTabId = checkTabId;
    }

    /**
     * Renders the ListNoResult placeholder found at list index position - 1.
     */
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
            ListNoResult listNoResult = (ListNoResult) list.get(position - 1);
            // resID 0 marks the owner's prompt: only the tappable text shows, and tapping it opens
            // the contribute screen.
            if (0 == listNoResult.resID) {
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
     * Binds the tab header; its checked tab comes from checkTabId and its labels from count.
     */
    class UserProfileHeaderViewHolder extends TViewHolder implements RadioGroup.OnCheckedChangeListener {

        RadioGroup mRadioGroup;
        @AutoInjector.ViewInject(R.id.profile_tab1)
        RadioButton tab1;
        @AutoInjector.ViewInject(R.id.profile_tab2)
        RadioButton tab2;
        @AutoInjector.ViewInject(R.id.profile_tab3)
        RadioButton tab3;

        public UserProfileHeaderViewHolder(View itemView) {
            super(itemView);
            mRadioGroup = (RadioGroup) itemView;
        }

        @Override
        public void bindData(int position) {
            // Detaching the listener while restoring checkTabId stops a rebind, such as after
            // scrolling back, from posting a ProfileTabChange.
            mRadioGroup.setOnCheckedChangeListener(null);
            mRadioGroup.check(checkTabId);
            mRadioGroup.setOnCheckedChangeListener(this);
            // Without counters, every label shows zero.
            if (count != null) {
                tab1.setText("攻略 " + count.getArticleCount() + "篇");
                tab2.setText("喜欢 " + count.getLikeArticleCount() + "篇");
                tab3.setText("想去 " + count.getLikeGoodsCount() + "个");
            } else {
                tab1.setText("攻略 " + 0 + "篇");
                tab2.setText("喜欢 " + 0 + "篇");
                tab3.setText("想去 " + 0 + "个");
            }
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Posts the same event as the activity's tab group, so a click in either group reaches
            // all subscribers.
            TApplication.getEventBus().post(new ProfileTabChange(0, checkedId));
        }
    }

    class UserProfileArticleViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.tag)
        private TextView tag;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;
        @AutoInjector.ViewInject(R.id.desc)
        private TextView desc;
        @AutoInjector.ViewInject(R.id.video_tag)
        private ImageView videoTag;
        HDArticle article;

        public UserProfileArticleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // The first content row (position 1) loses its top padding but keeps its bottom
            // padding.
            if (position - 1 == 0) {
                getContentView().setPadding(0, 0, 0, getContentView().getPaddingBottom());
            }
            // Reads the running article page, not list, so position p is page item p - 1. This row
            // type is used only when list is not the lone placeholder.
            article = (HDArticle) userArticlePage.getList().get(position - 1);
            setOnClickListener(this);
            if (article != null) {
                String uri = article.getBanner();
                ViewDisplayUtils.displayImage(mPictureService, uri, image, "article", 101);
                title.setText(article.getTitle());
                // An empty tag string is shown as is; a non-empty one gets a leading '#', e.g.
                // "food" becomes "#food".
                if (TextUtils.isEmpty(article.getTags())) {
                    tag.setText(article.getTags());
                } else {
                    tag.setText("#" + article.getTags());
                }
                desc.setText(article.getDescrip());
            }
            // Rows are recycled, so the video badge and its click handler are set in both branches
            // on every bind.
            if (TextUtils.isEmpty(article.getVideo())) {
                videoTag.setVisibility(View.GONE);
                videoTag.setClickable(false);
                videoTag.setOnClickListener(null);
            } else {
                videoTag.setVisibility(View.VISIBLE);
                videoTag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        String strPath = article.getVideo();
                        TActivityNavigation.startVideoActivity(mContext, strPath);
                    }
                });
            }
        }

        /**
         * Opens the article currently bound; article is replaced on each bind, so a recycled row
         * opens its latest item.
         */
        @Override
        public void onClick(View v) {
            TActivityNavigation.startArticleDetailActivity(mContext, article);
        }

    }

    class UserProfileLikeArticleViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;
        @AutoInjector.ViewInject(R.id.tags)
        private TextView tags;
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.user_name)
        private TextView userName;
        HDArticle article;

        public UserProfileLikeArticleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Liked articles come from the same running article page that holds the user's own
            // articles.
            article = (HDArticle) userArticlePage.getList().get(position - 1);
            String articleImageUrl = article.getBanner();
            ViewDisplayUtils.displayImage(mPictureService, articleImageUrl, image, "article", 103);
            title.setText(article.getTitle());
            if (TextUtils.isEmpty(article.getTags())) {
                tags.setText(article.getTags());
            } else {
                tags.setText("#" + article.getTags());
            }
            // The author comes from the users merged across all loaded pages. When absent, head
            // and name are hidden.
            HDUser user = userArticlePage.getUsers().get(article.getUserID());
            if (user != null) {
                head.setVisibility(View.VISIBLE);
                userName.setVisibility(View.VISIBLE);
                String url = user.getHeadImgURL();
                ViewDisplayUtils.displayImage(mPictureService, url, head);
                userName.setText(user.getNickName());
            } else {
                head.setVisibility(View.GONE);
                userName.setVisibility(View.GONE);
            }
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startArticleDetailActivity(mContext, article);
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

        /**
         * Reads the running goods page at index position - 1. The discount price combines the
         * current price with the consumer count and unit; the original price uses the original
         * price alone.
         */
        @Override
        public void bindData(int position) {
            goods = (HDGoods) likeGoodsPage.getList().get(position - 1);
            String url = goods.getImgURL();
            ViewDisplayUtils.displayImage(mPictureService, url, image, "goods", 103);
            theme.setText(goods.getTheme());
            SpannableString dPrice = ViewDisplayUtils.getPriceString(goods.getNowPrice(), goods.getConsumerCount(), goods.getConsumerUnit());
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

    /**
     * Placeholder row: resID is a drawable id, or 0 for the text-only owner prompt; hint is the
     * message shown.
     */
    class ListNoResult {

        int resID;
        String hint;

        private ListNoResult(int resID, String hint) {
            this.resID = resID;
            this.hint = hint;
        }

    }

    /**
     * Paging follows the last appended type: liked goods use the goods page, and anything else
     * uses the article page.
     */
    public boolean hasMore() {
        return type == TYPE_LIKE_GOODS ? likeGoodsPage.hasMore() : userArticlePage.hasMore();
    }

    /**
     * Page number to request next, taken from the same page object that hasMore consults.
     */
    public int nextPage() {
        return type == TYPE_LIKE_GOODS ? likeGoodsPage.nextPage() : userArticlePage.nextPage();
    }

}
