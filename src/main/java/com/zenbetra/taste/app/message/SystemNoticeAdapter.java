/*
 * Holds the system notices fetched so far in one accumulated page object and renders each as a row
 * with its creation time and title. reset and append copy the latest page number and page total
 * from each fetched page, add its items to the accumulated list and then refresh the whole view.
 * hasMore and nextPage read that accumulated page, so the list screen knows what to request next.
 * Tapping a row opens its URL in an HTML5 page when it has one.
 */
package com.zenbetra.taste.app.message;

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
import com.zenbetra.taste.components.rpc.http.model.HDNotify;
import com.zenbetra.taste.components.rpc.http.model.HDSysNotifyPage;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.util.DateUtils;

public class SystemNoticeAdapter extends TRecyclerAdapter<HDSysNotifyPage>
{
    private LayoutInflater inflater;
    private Context mContext;
    private PictureService mPictureService;
    /**
     * Starts as an empty page rather than null, so item count and paging queries work before the
     * first fetch.
     */
    private HDSysNotifyPage sysNotifyPage = HDSysNotifyPage.empty();

    public SystemNoticeAdapter(Context context)
    {
        mContext = context;
        inflater = LayoutInflater.from(context);
        mPictureService = TApplication.getPictureService();
    }

    @Override
    public void reset(HDSysNotifyPage page)
    {
        // Clears the list in place and then appends, so the same page object keeps serving the
        // view holders and the paging queries.
        sysNotifyPage.getList().clear();
        append(page);
    }

    @Override
    public void append(HDSysNotifyPage page)
    {
        // Only the page number and total of the newest page are kept, while items accumulate;
        // after pages 1 and 2 with 10 items each, the count is 20 and the stored page is 2.
        sysNotifyPage.setPage(page.getPage());
        sysNotifyPage.setPageTotal(page.getPageTotal());
        appendAll(sysNotifyPage.getList(), page.getList());
        notifyDataSetChanged();
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.list_item_notify_sys, parent, false);
        return new SystemViewHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position)
    {
        // Binding is left to the holder, which reads the item at this position from the
        // accumulated list.
        holder.bindData(position);
    }

    @Override
    public int getTItemCount()
    {
        return sysNotifyPage.getList().size();
    }

    @Override
    public boolean hasMore()
    {
        return sysNotifyPage.hasMore();
    }

    @Override
    public int nextPage()
    {
        return sysNotifyPage.nextPage();
    }

    /**
     * view holder
     */
    private class SystemViewHolder extends TViewHolder implements View.OnClickListener
    {
        @AutoInjector.ViewInject(R.id.name)
        private TextView name;
        @AutoInjector.ViewInject(R.id.content)
        private TextView content;               // title
        @AutoInjector.ViewInject(R.id.time)
        private TextView time;                  // createTime

        HDNotify notify;

        public SystemViewHolder(View itemView)
        {
            super(itemView);
        }

        @Override
        public void bindData(int position)
        {
            // Keeps the bound notice so the click handler acts on the item now shown in this
            // recycled row.
            notify = sysNotifyPage.getList().get(position);
            // The creation time is shown as text produced by DateUtils.dateDescribe, and the title
            // goes into the content view.
            String timeDecribe = DateUtils.dateDescribe(notify.getCreateTime());
            time.setText(timeDecribe);
            content.setText(notify.getTitle());
            setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            String title = notify.getTitle();
            String url = notify.getUrl();
            // A notice with a null or empty URL does nothing when tapped.
            if (!TextUtils.isEmpty(url))
            {
                TActivityNavigation.startHtml5(mContext, title, url);
            }
        }
    }
}
