/*
 * Shows a home feed as a RecyclerView list, grouping subjects and articles under day headers, with
 * an optional advertisement row at the top. Server pages arrive through reset or append; each
 * page's subjects, articles, counters, users and follow ids are merged into one accumulated
 * HDChoicePage. Each page's day entries are then turned into the flat row list that the adapter
 * methods read. getTItemViewType picks a holder type from the class of each row object, and each
 * holder's bindData reads its row straight from that list. The follow button posts to the server
 * and, on success, updates the shared follow set and rebinds every row.
 */
package com.zenbetra.taste.app.choice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Request;
import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.exclusive.base.GoodsBaseHolder;
import com.zenbetra.taste.app.model.HomePageAD;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDChoice;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDGoods;
import com.zenbetra.taste.components.rpc.http.model.HDSubject;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectCounter;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.dialog.TAlertDialog;
import com.zenbetra.taste.ui.dialog.TDialogHelper;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页列表的数据适配器
 */
public class ChoiceAdapter extends TRecyclerAdapter<HDChoicePage> {

    /**
     * View type ids returned by getTItemViewType and switched on in onCreateTViewHolder. A row
     * whose class matches none of the checks gets VIEW_TYPE_TAG, which falls to the default branch
     * and inflates the tag layout.
     */
    private static final int VIEW_TYPE_AD = 100;
    private static final int VIEW_TYPE_SUBJECTS = 101;
    private static final int VIEW_TYPE_ARTICLE = 102;
    private static final int VIEW_TYPE_GOODS = 103;
    private static final int VIEW_TYPE_TAG = 104;
    private static final int VIEW_TYPE_END = 99;
    private LayoutInflater inflater;
    private Context mContext;
    private PictureService mPictureService;

    /**
     * Accumulated data from every page loaded so far. Its lookup collections keep growing across
     * pages, so an id on a later page can still resolve to an entry sent with an earlier one; it
     * also holds the page counters used by hasMore and nextPage.
     */
    private HDChoicePage data = HDChoicePage.empty();
    /**
     * Flat rows as displayed: an optional HomePageAD at index 0, then for each day a ChoiceTag
     * header followed by the subjects and articles listed for that day.
     */
    private List<ChoiceObject> list = new ArrayList<>();

    public ChoiceAdapter(Context context) {
        this.mContext = context;
        this.mPictureService = TApplication.getPictureService();
        this.inflater = LayoutInflater.from(context);
    }

    public interface ChoiceObject {

        ChoiceObject setTagName(String tagName);

        String getTagName();
    }

    /**
     * Day header row. setTagName returns this, so a header can be built and added to the list in
     * one expression.
     */
    private class ChoiceTag implements ChoiceObject {

        String tagName;

        @Override
        public ChoiceTag setTagName(String tagName) {
            this.tagName = tagName;
            return this;
        }

        @Override
        public String getTagName() {
            return tagName;
        }
    }

    /**
     * Row type that maps to VIEW_TYPE_END; its getTagName returns an empty string, so the
     * fragment's title text goes blank while it is the first visible row.
     */
    private class EndTag implements ChoiceObject {

        @Override
        public ChoiceObject setTagName(String tagName) {
            return null;
        }

        @Override
        public String getTagName() {
            return "";
        }
    }

    /**
     * Replaces everything with a fresh first page. The merged collections are cleared first so
     * stale entries cannot resolve ids from the new page. The ad check runs last, so an ad row
     * lands at index 0 ahead of the new rows.
     */
    @Override
    public void reset(HDChoicePage data) {
        this.data.getList().clear();
        this.data.getSubjects().clear();
        this.data.getSubjectCounters().clear();
        this.data.getArticles().clear();
        this.data.getGoods().clear();
        this.data.getAreas().clear();
        this.data.getUsers().clear();
        this.data.getFollowUsers().clear();

        // The row count is read before clearing, because notifyItemRangeRemoved must report how
        // many rows the view was showing.
        int itemCount = list.size();
        list.clear();
        notifyItemRangeRemoved(0, itemCount);

        this.append(data);

        resetAD();
    }

    /**
     * Reads the feed banner JSON from ConfigManager and makes the row at index 0 agree with it. If
     * the ad is available and index 0 holds no HomePageAD, one is inserted. If it is not available
     * and index 0 holds one, that row is removed. An empty config value, or an exception while
     * parsing, leaves the list as it was.
     */
    public void resetAD() {
        String json = ConfigManager.get().get("AD_FEED_BANNER");
        boolean empty = TextUtils.isEmpty(json);

        try {
            if (!empty) {
                boolean ad = false;
                HomePageAD homePageAD = new Gson().fromJson(json, HomePageAD.class);
                if (homePageAD != null && homePageAD.available()) {
                    ad = true;
                }

                boolean containAD = false;
                if (list != null && !list.isEmpty()) {
                    Object obj0 = list.get(0);
                    if (obj0 instanceof HomePageAD) {
                        containAD = true;
                    }
                }

                // Only a change of state notifies the view, so calling this on every fragment show
                // costs nothing when the ad row is already right.
                if (ad && !containAD) {
                    list.add(0, homePageAD);
                    notifyDataSetChanged();
                }
                else if (!ad && containAD) {
                    list.remove(0);
                    notifyDataSetChanged();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Copies the page counters, merges each incoming collection into the accumulated data, then
     * flattens the new day entries into rows. The merge must come first, because appendList
     * resolves ids against the accumulated collections.
     */
    @Override
    public void append(HDChoicePage data) {
        this.data.setPage(data.getPage());
        this.data.setPageTotal(data.getPageTotal());
        appendAll(this.data.getList(), data.getList());
        appendAll(this.data.getSubjects(), data.getSubjects());
        appendAll(this.data.getSubjectCounters(), data.getSubjectCounters());
        appendAll(this.data.getArticles(), data.getArticles());
        appendAll(this.data.getGoods(), data.getGoods());
        appendAll(this.data.getAreas(), data.getAreas());
        appendAll(this.data.getUsers(), data.getUsers());
        appendAll(this.data.getFollowUsers(), data.getFollowUsers());

        // Example: 10 rows already shown, and the page has one day with three resolvable ids.
        // appendList adds one header and three rows, so start is 10, itemCount is 4, and rows 10
        // to 13 are reported as inserted.
        int start = list.size();
        appendList(data);
        int itemCount = list.size() - start;
        notifyItemRangeInserted(start, itemCount);
    }

    /**
     * Each HDChoice yields one ChoiceTag header, then one row per id that resolves. A day with
     * null or empty ids still gets its header row.
     */
    private void appendList(HDChoicePage data) {
        if (data.getList() != null && !data.getList().isEmpty()) {
            for (HDChoice hdChoice : data.getList()) {
                list.add(new ChoiceTag().setTagName(hdChoice.getDay()));

                String[] ids = hdChoice.getIds();
                if (ids == null || ids.length == 0) {
                    continue;
                }
                for (String id : ids) {
                    ChoiceObject obj = null;
                    // The first letter of an id picks the collection: s or S for subjects, a or A
                    // for articles. An id with any other prefix stays null and is dropped below.
                    if (id.startsWith("s") || id.startsWith("S")) {
                        obj = this.data.getSubjects().get(id);
                    }
                    else if (id.startsWith("a") || id.startsWith("A")) {
                        obj = this.data.getArticles().get(id);
                    }

                    // An id missing from its collection is logged and skipped, so it adds no row
                    // and does not stop the other ids.
                    if (obj == null) {
                        Log.e("ChoiceAdapter", "append not found:" + id);
                        continue;
                    }
                    else {
                        // Stamping the day on the resolved object lets getTagName give the section
                        // day for any row, not only for headers.
                        obj.setTagName(hdChoice.getDay());
                    }
                    list.add(obj);
                }
            }
        }
    }

    /**
     * Inflates the layout that matches the type from getTItemViewType. The end row uses an
     * anonymous holder with nothing to bind, because its layout is static.
     */
    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        TViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_AD: {
                View v = inflater.inflate(R.layout.list_item_home_page_ad, parent, false);
                holder = new ChoiceADViewHolder(v);
                break;
            }
            case VIEW_TYPE_SUBJECTS: {
                View v = inflater.inflate(R.layout.list_item_subjects, parent, false);
                holder = new SubjectsHolder(v);
                break;
            }
            case VIEW_TYPE_GOODS: {
                View v = inflater.inflate(R.layout.list_item_exclusive_goods, parent, false);
                holder = new ChoiceGoodsHolder(v);
                break;
            }
            case VIEW_TYPE_ARTICLE: {
                View v = inflater.inflate(R.layout.list_item_choice_article, parent, false);
                holder = new ArticleHolder(v);
                break;
            }
            case VIEW_TYPE_END:{
                View v = inflater.inflate(R.layout.list_item_home_page_end, parent, false);
                holder = new TViewHolder(v) {
                    @Override
                    public void bindData(int position) {
                    }
                };
                break;
            }
            default: {
                View v = inflater.inflate(R.layout.list_item_choice_tag, parent, false);
                holder = new ChoiceTagViewHolder(v);
                break;
            }
        }
        return holder;
    }

    /**
     * All per-row work happens in each holder's bindData, which reads its row from list by
     * position.
     */
    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return list.size();
    }

    /**
     * Decides by runtime class, checked in order. Rows that are none of these classes, such as
     * ChoiceTag, keep the VIEW_TYPE_TAG default.
     */
    @Override
    public int getTItemViewType(int position) {
        Object obj = list.get(position);
        int viewType = VIEW_TYPE_TAG;
        if (obj instanceof HDSubject) {
            viewType = VIEW_TYPE_SUBJECTS;
        }
        else if (obj instanceof HDArticle) {
            viewType = VIEW_TYPE_ARTICLE;
        }
        else if (obj instanceof HDGoods) {
            viewType = VIEW_TYPE_GOODS;
        }
        else if (obj instanceof HomePageAD) {
            viewType = VIEW_TYPE_AD;
        }
        else if (obj instanceof EndTag) {
            viewType = VIEW_TYPE_END;
        }
        return viewType;
    }

    /**
     * Subject row showing the icon, name and like count. A click opens the article list for the
     * subject and counter kept at the last bind.
     */
    class SubjectsHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.sub_name)
        private TextView subName;
        @AutoInjector.ViewInject(R.id.like_num)
        private TextView likeNum;

        HDSubject subject;
        HDSubjectCounter counter;

        public SubjectsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(final int position) {

            subject = (HDSubject) list.get(position);
            // The counter may be absent. In that case the like count text is cleared here.
            counter = data.getSubjectCounters().get(subject.getId());
            String name = subject.getName();
            String imageUrl = subject.getSubIcon();
            ViewDisplayUtils.displayImage(mPictureService, imageUrl, image, "subject", 100);
            subName.setText(name);
            if (counter != null) {
                // A like count of 12, for example, is shown as "12人".
                String like = counter.getLike() + "人";
                likeNum.setText(like);
            }
            else {
                likeNum.setText("");
            }
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startArticleListActivity(mContext, subject, counter);
        }
    }

    /**
     * Banner row for the HomePageAD at index 0. Its image is sized from the ad's own width and
     * height.
     */
    class ChoiceADViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;

        HomePageAD ad;

        public ChoiceADViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            ad = (HomePageAD) list.get(position);
            float w = ad.getWidth();
            float h = ad.getHeight();
            // Example: an ad of 750 by 300 gives an aspect ratio of 2.5.
            image.setAspectRatio(w / h);
            mPictureService.displayImage(ad.getImgURL(), image);

            // The row is clickable only when the ad has both a title and a URL, since the click
            // opens an HTML5 page with those two values.
            if (TextUtils.isEmpty(ad.getTitle()) || TextUtils.isEmpty(ad.getUrl())) {
                setOnClickListener(null);
            } else setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // An ad with needLogin equal to 1 opens only once isLogin reports a signed-in user;
            // any other needLogin value opens it straight away.
            if (ad.getNeedLogin() != 1 || ViewDisplayUtils.isLogin(mContext)) {
                String title = ad.getTitle();
                String url = ad.getUrl();
                TActivityNavigation.startHtml5(mContext, title, url);
            }
        }
    }

    /**
     * Day header row. It is created for every row that matches no other type, and it casts that
     * row to ChoiceTag.
     */
    class ChoiceTagViewHolder extends TViewHolder {

        @AutoInjector.ViewInject(R.id.text)
        private TextView textView;

        public ChoiceTagViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(int position) {
            ChoiceTag choiceTag = (ChoiceTag) list.get(position);
            textView.setText(choiceTag.tagName);
        }
    }

    class ChoiceGoodsHolder extends GoodsBaseHolder {

        public ChoiceGoodsHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(int position) {
            mContext = ChoiceAdapter.this.mContext;
        }
    }

    /**
     * Article row: the banner, title, tags, description, a video marker and, when the author is
     * known, an author block with a follow button. Clicking the row opens the article detail
     * screen.
     */
    class ArticleHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.user_info_layout)
        private View userInfoLayout;
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.user_name)
        private TextView userName;
        @AutoInjector.ViewInject(R.id.user_tag)
        private TextView userTag;
        @AutoInjector.ViewInject(R.id.follow)
        private TextView follow;
        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;
        @AutoInjector.ViewInject(R.id.tags)
        private TextView tags;
        @AutoInjector.ViewInject(R.id.desc)
        private TextView desc;
        @AutoInjector.ViewInject(R.id.video_tag)
        private ImageView videoTag;


        HDArticle article;
        HDUser user;

        public ArticleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(final int position) {
            // The row click is set before the null check on the article, so the row is clickable
            // in every case.
            setOnClickListener(this);

            article = (HDArticle) list.get(position);
            if (article != null) {
                // The author is looked up by the article's userID in the merged users. A miss
                // leaves user null and hides the author block further down.
                user = data.getUsers().get(article.getUserID());
                String banner = article.getBanner();

                ViewDisplayUtils.displayImage(mPictureService, banner, image, "article", 101);
                title.setText(article.getTitle());

                if (TextUtils.isEmpty(article.getTags())) {
                    tags.setVisibility(View.GONE);
                }
                else {
                    tags.setVisibility(View.VISIBLE);
                    // Tags are prefixed with a hash sign, so "dessert" is shown as "#dessert".
                    tags.setText("#"+article.getTags());
                }

                if (TextUtils.isEmpty(article.getDescrip())) {
                    desc.setVisibility(View.GONE);
                }
                else {
                    desc.setVisibility(View.VISIBLE);
                    desc.setText(article.getDescrip());
                }
                // The video marker is shown, and becomes clickable, only when the article has a
                // video path; a click passes that path to the video screen.
                if (TextUtils.isEmpty(article.getVideo())) {
                    videoTag.setVisibility(View.GONE);
                    videoTag.setClickable(false);
                    videoTag.setOnClickListener(null);
                }
                else {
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
            if (user != null) {
                userInfoLayout.setVisibility(View.VISIBLE);
                follow.setVisibility(View.VISIBLE);
                String headImgURL = user.getHeadImgURL();
                ViewDisplayUtils.displayImage(mPictureService, headImgURL, head);
                String name = user.getNickName();
                userName.setText(name);
                String tag = user.getTags();
                if (TextUtils.isEmpty(tag)) {
                    userTag.setVisibility(View.GONE);
                }
                else {
                    userTag.setVisibility(View.VISIBLE);
                    userTag.setText(tag);
                }
                userInfoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TActivityNavigation.startUserProfileActivity(mContext, user, 0);
                    }
                });
                // Button text and colours come from whether the author's id is in the shared
                // follow set at bind time.
                boolean followed = data.getFollowUsers().contains(user.getId());
                if (followed) {
                    follow.setText("已关注");
                    follow.setBackgroundResource(R.drawable.selector_secondary_inverse_rounded_rectangle);
                    ColorStateList csl = mContext.getResources().getColorStateList(R.color
                            .color_selector_secondary_inverse);
                    follow.setTextColor(csl);
                }
                else {
                    follow.setText("关注");
                    follow.setBackgroundResource(R.drawable.selector_secondary_rounded_rectangle);
                    ColorStateList csl = mContext.getResources().getColorStateList(R.color
                            .color_selector_secondary);
                    follow.setTextColor(csl);
                }
                follow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing happens until the user is signed in. The follow state is read
                        // again here, not taken from bind time, so a change made since the last
                        // bind is respected.
                        if (ViewDisplayUtils.isLogin(mContext)) {
                            final boolean followed = data.getFollowUsers().contains(user.getId());
                            if (followed) {
                                // Unfollowing asks for confirmation first; following goes ahead
                                // without a dialog.
                                TAlertDialog.Builder alertDialogBuilder = TDialogHelper
                                        .getAlertDialogBuilder(mContext);
                                alertDialogBuilder.setMessage(mContext.getString(R.string.are_you_sure_not_follow));
                                alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        follow(followed, position);
                                    }
                                });
                                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                                alertDialogBuilder.show();

                            }
                            else {
                                follow(followed, position);
                            }
                        }
                    }
                });
            }
            else {
                userInfoLayout.setVisibility(View.GONE);
                follow.setVisibility(View.GONE);
                userInfoLayout.setOnClickListener(null);
                follow.setOnClickListener(null);
            }
        }


        /**
         * Posts userID to the follow or unfollow URL. Only on success is the local follow state
         * toggled and the list rebound, so the button text and colours match the server.
         */
        private void follow(final boolean followed, final int position) {
            Type classType = new TypeToken<HDData<String>>() {}.getType();
            String url;
            if (followed) {
                url = UrlManager.getunFollowUserUrl();
            }
            else {
                url = UrlManager.getFollowUserUrl();
            }

            Map<String, String> valueMap = new HashMap<>();
            // The id is captured in a final local, so the success callback updates the follow set
            // for this author even if the holder has since been rebound to another row.
            final String userId = user.getId();
            valueMap.put("userID", userId);

            new SimpleRequest<HDData<String>>(classType, Request.Method.POST, url, valueMap) {
                @Override
                public void onSuccess(HDData<String> resp) {
                    if (followed) {
                        data.getFollowUsers().remove(userId);
                    } else {
                        data.getFollowUsers().add(userId);
                    }
                    // Rebinds every row, so each row by this user shows the new state.
                    notifyDataSetChanged();
                }
            };
        }

        @Override
        public void onClick(View v) {

            // Passes the article, its author and a follow flag (1 if the author's id is in the
            // follow set, else 0) to the detail screen. With no author the flag is 0.
            HDArticleDetails articleDetails = new HDArticleDetails();
            articleDetails.setArticle(article);
            articleDetails.setUser(user);
            articleDetails.setFollow(user != null && data.getFollowUsers().contains(user.getId()) ? 1 : 0);

            TActivityNavigation.startArticleDetailActivity(mContext, articleDetails);
        }
    }

    /**
     * Day label for a row, used by the fragment for its title. Any exception, such as a position
     * outside the list, is logged and gives an empty string.
     */
    public String getTagName(int position) {
        String tag = "";
        try {
            tag = list.get(position).getTagName();
        } catch (Exception e) {
            Log.e("ChoiceAdapter", "getTagName position:" + position, e);
        }
        return tag;
    }

    /**
     * Both paging answers come from the counters that append copied from the most recent page.
     */
    @Override
    public boolean hasMore() {
        return data.hasMore();
    }

    @Override
    public int nextPage() {
        return data.nextPage();
    }
}
