/*
 * Keeps one accumulated choice page as the adapter's backing data and shows one row per choice,
 * each with an article's banner image and title. reset and append copy paging info and merge
 * incoming collections into that page before notifying the view, while the item count comes from
 * the choice list alone. Each view holder resolves its choice to an article through the choice's
 * first id, then to the article's author, and on click passes both to the article detail screen.
 * hasMore and nextPage read paging state back from the same page.
 */
package com.zenbetra.taste.app.recommend.collections.article;

import android.content.Context;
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
import com.zenbetra.taste.components.rpc.http.model.HDChoice;
import com.zenbetra.taste.components.rpc.http.model.HDChoicePage;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class ArticleAdapter extends TRecyclerAdapter<HDChoicePage> {

    public static final int FIRST_PAGE = 1;
    private Context mContext;
    private LayoutInflater inflater;
    private PictureService mPictureService;
    /**
     * Starts as an empty page so counts and lookups work before the first load; it is never
     * reassigned, only cleared and appended to, so every holder reads the same instance.
     */
    private HDChoicePage choicePage = HDChoicePage.empty();

    public ArticleAdapter(Context context) {
        this.mContext = context;
        this.mPictureService = TApplication.getPictureService();
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public void reset(HDChoicePage data) {
        // Only the choice list and the users are cleared before appending; the other collections
        // keep entries from earlier loads and receive the new ones through append.
        choicePage.getList().clear();
        choicePage.getUsers().clear();
        append(data);
    }

    @Override
    public void append(HDChoicePage data) {
        // Page number and total are overwritten by each response rather than merged, so hasMore
        // and nextPage reflect the most recently loaded page.
        choicePage.setPage(data.getPage());
        choicePage.setPageTotal(data.getPageTotal());

        appendAll(choicePage.getList(), data.getList());
        appendAll(choicePage.getSubjects(), data.getSubjects());
        appendAll(choicePage.getSubjectCounters(), data.getSubjectCounters());
        appendAll(choicePage.getArticles(), data.getArticles());
        appendAll(choicePage.getGoods(), data.getGoods());
        appendAll(choicePage.getAreas(), data.getAreas());
        appendAll(choicePage.getUsers(), data.getUsers());
        appendAll(choicePage.getFollowUsers(), data.getFollowUsers());

        // A full refresh rather than a range insert, so every visible row rebinds after each page.
        notifyDataSetChanged();
    }

    @Override
    public boolean hasMore() {
        return choicePage.hasMore();
    }

    @Override
    public int nextPage() {
        return choicePage.nextPage();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and viewType is ignored.
        View convertView = inflater.inflate(R.layout.list_item_subject_article, parent, false);
        return new ArticleViewHolder(convertView);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return choicePage.getList().size();
    }

    public class ArticleViewHolder extends TViewHolder implements View.OnClickListener {

        @AutoInjector.ViewInject(R.id.image)
        private TImageView image;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;

        HDArticle article;
        HDUser user;

        public ArticleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // The holder is its own click listener and records the article and user during
            // binding, so onClick opens whatever was last bound to this row.
            this.setOnClickListener(this);

            HDChoice choice = choicePage.getList().get(position);
            // Only the first id of the choice is used as the key into the articles, so a choice
            // with no ids throws here.
            article = choicePage.getArticles().get(choice.getIds()[0]);

            String articleImageUrl = article.getBanner();
            ViewDisplayUtils.displayImage(mPictureService, articleImageUrl, image, "article", 121);
            title.setText(article.getTitle());

            // The author is looked up by the article's user id and kept so the detail screen
            // receives it alongside the article.
            user = choicePage.getUsers().get(article.getUserID());
        }

        @Override
        public void onClick(View v) {
            HDArticleDetails articleDetails = new HDArticleDetails();
            articleDetails.setArticle(article);
            articleDetails.setUser(user);
            TActivityNavigation.startArticleDetailActivity(mContext, articleDetails);
        }
    }
}
