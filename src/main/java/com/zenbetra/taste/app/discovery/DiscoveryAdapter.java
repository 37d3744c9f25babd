/*
 * Shows a paged list of discovery rows, each a title over a block of subjects laid out in pairs.
 * The first page arrives through reset and later pages through append. The adapter keeps one
 * merged HDDiscoveryPage whose row list, subject map and counter map grow with every page, plus a
 * flat list that gives positions and the item count. Binding a row looks up each subject id in the
 * merged subjects map and its like count in the merged counters map. hasMore and nextPage read
 * paging state from the merged page, which is set from the most recently appended page.
 */
package com.zenbetra.taste.app.discovery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDDiscovery;
import com.zenbetra.taste.components.rpc.http.model.HDDiscoveryPage;
import com.zenbetra.taste.components.rpc.http.model.HDSubject;
import com.zenbetra.taste.components.rpc.http.model.HDSubjectCounter;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapter extends TRecyclerAdapter<HDDiscoveryPage> {
    private PictureService mPictureService;
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Rows in display order; positions index this list and its size is the item count. Entries are
     * typed Object, but append only adds HDDiscovery rows, which bindData relies on when it casts.
     */
    private List<Object> list = new ArrayList<Object>();
    /**
     * Merged state for every page since the last reset; it starts empty, so reset and append can
     * clear and extend it without a null check.
     */
    private HDDiscoveryPage discoveryPage = HDDiscoveryPage.empty();

    public DiscoveryAdapter(Context context) {
        this.mContext = context;
        this.mPictureService = TApplication.getPictureService();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void reset(HDDiscoveryPage obj) {
        // The size is read before clearing so the removal notice covers every shown row, e.g. 12
        // rows shown gives notifyItemRangeRemoved(0, 12) before the new page is appended at
        // position 0.
        int itemCount = list.size();
        discoveryPage.getList().clear();
        discoveryPage.getSubjects().clear();
        discoveryPage.getCounters().clear();
        list.clear();
        notifyItemRangeRemoved(0, itemCount);
        // Reset reuses append, so the new rows are reported as inserted starting from position 0.
        append(obj);
    }

    @Override
    public void append(HDDiscoveryPage obj) {
        // Page and total come from the latest page only, so hasMore and nextPage follow the last
        // response.
        discoveryPage.setPage(obj.getPage());
        discoveryPage.setPageTotal(obj.getPageTotal());


        // start is the first new position, e.g. 10 rows held and 5 arriving gives
        // notifyItemRangeInserted(10, 5).
        int start = list.size();
        appendAll(discoveryPage.getList(), obj.getList());
        // Rows go into both the merged page and the flat list; only the flat list drives positions
        // and the count.
        list.addAll(obj.getList());
        appendAll(discoveryPage.getSubjects(), obj.getSubjects());
        appendAll(discoveryPage.getCounters(), obj.getCounters());

        int itemCount = list.size() - start;
        notifyItemRangeInserted(start, itemCount);
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted.
        View view = inflater.inflate(R.layout.list_item_discovery, parent, false);
        return new DiscoveryHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return list.size();
    }

    class DiscoveryHolder extends TViewHolder {
        @AutoInjector.ViewInject(R.id.content_layout)
        private LinearLayout layout;
        @AutoInjector.ViewInject(R.id.title)
        private TextView title;

        public DiscoveryHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(int position) {
            // Subject ids in this row are resolved against the merged maps, not against one page.
            HDDiscovery discovery = (HDDiscovery) list.get(position);

            String name = discovery.getType().getName();
            title.setText(name);
            // Holders are recycled, so lines from an earlier binding are cleared, also for a row
            // without subjects.
            layout.removeAllViews();
            if (discovery.getSubjectList() != null) {
                // Subjects are laid out two per line
                int lines = discovery.getSubjectList().size() / 2;
                // Integer division drops an odd last id: with 5 ids, lines is 2, so ids 0 to 3 are
                // shown and the fifth is not; a single id gives no line.
                for (int i = 0; i < lines; i++) {
                    String idLeft = discovery.getSubjectList().get(2 * i);
                    String idRight = discovery.getSubjectList().get(2 * i + 1);
                    HDSubject subjectLeft = discoveryPage.getSubjects().get(idLeft);
                    HDSubject subjectRight = discoveryPage.getSubjects().get(idRight);
                    // Each line gets fresh params, full width and content height, because
                    // getLineView inflates it with no parent.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    View line = getLineView(subjectLeft, subjectRight);
                    layout.addView(line, params);
                }
            }
        }
    }

    /**
     * Builds one line with two halves. Each half shows the subject's icon and name, shows its like
     * count when positive, and opens that subject's article list when the icon is tapped.
     */
    private View getLineView(final HDSubject subjectLeft, final HDSubject subjectRight) {
        View view = inflater.inflate(R.layout.view_discovery_item_line, null);
        TImageView image1 = (TImageView) view.findViewById(R.id.image1);
        TImageView image2 = (TImageView) view.findViewById(R.id.image2);
        TextView name1 = (TextView) view.findViewById(R.id.name1);
        TextView name2 = (TextView) view.findViewById(R.id.name2);
        TextView likeNum1 = (TextView) view.findViewById(R.id.like_num1);
        TextView likeNum2 = (TextView) view.findViewById(R.id.like_num2);

        final String nameLeft = subjectLeft.getName();
        final HDSubjectCounter counterLeft = discoveryPage.getCounters().get(subjectLeft.getId());
        // The like label appears only for a positive count; a missing counter or a count of 0
        // hides it with GONE, while 12 shows "12人".
        if (counterLeft != null && counterLeft.getLike() > 0) {
            String likeLeft = counterLeft.getLike() + "人";
            likeNum1.setVisibility(View.VISIBLE);
            likeNum1.setText(likeLeft);
        } else {
            likeNum1.setVisibility(View.GONE);
        }
        name1.setText(nameLeft);
        String imageUrlLeft = subjectLeft.getIcon();
        ViewDisplayUtils.displayImage(mPictureService, imageUrlLeft, image1, "subject", 102);
        image1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is captured when the line is built, so the tap passes that counter,
                // which may be null.
                TActivityNavigation.startArticleListActivity(mContext, subjectLeft, counterLeft);
            }
        });

        // The right half repeats the left half's steps for the second subject of the pair.
        final String nameRight = subjectRight.getName();
        final HDSubjectCounter counterRight = discoveryPage.getCounters().get(subjectRight.getId());
        if (counterRight != null && counterRight.getLike() > 0) {
            String likeRight = counterRight.getLike() + "人";
            likeNum2.setVisibility(View.VISIBLE);
            likeNum2.setText(likeRight);
        } else {
            likeNum2.setVisibility(View.GONE);
        }

        name2.setText(nameRight);
        String imageUrlRight = subjectRight.getIcon();
        ViewDisplayUtils.displayImage(mPictureService, imageUrlRight, image2, "subject", 102);
        image2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TActivityNavigation.startArticleListActivity(mContext, subjectRight, counterRight);
            }
        });
        return view;
    }

    @Override
    public boolean hasMore() {
        return discoveryPage.hasMore();
    }

    @Override
    public int nextPage() {
        return discoveryPage.nextPage();
    }
}
