/*
 * Shows one subject's articles as a header with the subject's icon, name and like count, followed
 * by one row per article with banner, title, tags and author. Pages are merged into subjectPage:
 * reset clears articles and users, takes the counter from the new page, and then appends it, while
 * append adds further pages. After each change the whole list is redrawn. Article rows look up
 * their author in the merged users map by user id. Tapping a row opens article details with the
 * article and author that the row last bound.
 */
package com.zenbetra.taste.app.discovery.article;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDArticle;
import com.zenbetra.taste.components.rpc.http.model.HDArticleDetails;
import com.zenbetra.taste.components.rpc.http.model.HDSubject;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectCounter;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectPage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.listview.TRecyclerHeaderFooterAdapter;
import com.zenbetra.taste.ui.listview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class ArticleAdapter extends TRecyclerHeaderFooterAdapter<HDSubjectPage> {
    public static final int FIRST_PAGE = 1;
    private PictureService mPictureService;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Merged articles and users from every page since the last reset; starting empty lets reset
     * clear it without a null check.
     */
    private HDSubjectPage subjectPage = HDSubjectPage.empty();
    /**
     * Fixed at construction and read only by the header.
     */
    private HDSubject subject;
    /**
     * Null until the first reset and then replaced only by reset, so later pages never change the
     * header's like count.
     */
    private HDSubjectCounter counter;

    public ArticleAdapter(Context context, HDSubject subject) {
        this.mContext = context;
        this.mPictureService = TApplication.getPictureService();
        inflater = LayoutInflater.from(context);
        this.subject = subject;
    }

    @Override
    public void reset(HDSubjectPage obj) {
        counter = obj.getCount();
        subjectPage.getList().clear();
        subjectPage.getUsers().clear();
        append(obj);
    }

    @Override
    public void append(HDSubjectPage obj) {
        subjectPage.setPage(obj.getPage());
        subjectPage.setPageTotal(obj.getPageTotal());
        appendAll(subjectPage.getList(), obj.getList());
        appendAll(subjectPage.getUsers(), obj.getUsers());
        // The full-data notice redraws the header and every row, not just the new ones.
        notifyDataSetChanged();
    }

    @Override
    public boolean useHeader() {
        return true;
    }

    @Override
    public TViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.header_article_list, parent, false);
        return new ArticleHeaderHolder(view);
    }

    @Override
    public void onBindHeaderView(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public TViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_subject_article, parent, false);
        return new ArticleViewHolder(view);
    }

    @Override
    public void onBindBasicItemView(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    /**
     * Counts article rows only, from the merged list.
     */
    @Override
    public int getBasicItemCount() {
        return subjectPage.getList().size();
    }

    @Override
    public int getBasicItemType(int position) {
        // A single row type serves every article.
        return 0;
    }

    public class ArticleHeaderHolder extends TViewHolder{

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.sub_name)
        private TextView subName;
        @AutoInjector.ViewInject(R.id.like_num)
        private TextView likeNum;

        public ArticleHeaderHolder(View view) {
            super(view);
        }

        @Override
        public void bindData(int position) {
            String name = subject.getSubName();
            String imageUrl = subject.getSubIcon();
            ViewDisplayUtils.displayImage(mPictureService, imageUrl, image, "subject", 101);
            subName.setText(name);
            // With no counter the like text keeps whatever the layout set; a count of 8 shows
            // "8人".
            if(counter != null){
                String like = counter.getLike()+"人";
                likeNum.setText(like);
            }
        }
    }

    public class ArticleViewHolder extends TViewHolder implements View.OnClickListener{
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
        /**
         * What the holder last bound, read by onClick so a tap opens the article this row shows.
         */
        HDArticle article;
        HDUser user;

        public ArticleViewHolder(View view) {
            super(view);

        }

        @Override
        public void bindData(int position) {
            setOnClickListener(this);
            article = subjectPage.getList().get(position);
            String articleImageUrl = article.getBanner();
            ViewDisplayUtils.displayImage(mPictureService, articleImageUrl, image, "article", 103);

            title.setText(article.getTitle());
            // Empty or null tags are set as they are; otherwise a "#" is prefixed, e.g. "food"
            // becomes "#food".
            if(TextUtils.isEmpty(article.getTags())){
                tags.setText(article.getTags());
            }else{
                tags.setText("#"+article.getTags());
            }

            // The author comes from the merged users map, so an author sent on an earlier page
            // still matches; the result may be null and is kept for onClick as it is.
            user = subjectPage.getUsers().get(article.getUserID());
            // When no user matches the id, the head image and name are cleared.
            if(user != null){
                String url = user.getHeadImgURL();
                ViewDisplayUtils.displayImage(mPictureService, url, head);
                userName.setText(user.getNickName());
            }else{
                ViewDisplayUtils.displayImage(mPictureService, null, head);
                userName.setText(null);
            }
        }

        @Override
        public void onClick(View v) {
            // A new details object is built on each tap from the bound article and user.
            HDArticleDetails articleDetails = new HDArticleDetails();
            articleDetails.setArticle(article);
            articleDetails.setUser(user);
            TActivityNavigation.startArticleDetailActivity(mContext, articleDetails);
        }
    }

    @Override
    public boolean hasMore() {
        // Paging state comes from the most recently appended page.
        return subjectPage.hasMore();
    }

    @Override
    public int nextPage() {
        return subjectPage.nextPage();
    }
}
