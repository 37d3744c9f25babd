/*
 * Feeds a RecyclerView with tenant cards from a single HDDiscoveryFilterPage whose list grows as
 * pages arrive. reset empties that list and hands the new page to append. append copies the paging
 * fields and adds the new tenants, and each step posts a range notification for only the rows it
 * changed. hasMore and nextPage read the same accumulated page, so any page the caller loads must
 * pass through append or reset to keep the paging state current. TenantViewHolder reads its tenant
 * by position from that shared list, shows or hides each part of the card to match the data, and
 * opens the tenant's profile when tapped.
 */
package com.zenbetra.taste.app.discovery.sieve;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import cn.jiajixin.nuwa.Hack;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.components.rpc.http.model.HDDiscoveryFilterPage;
import com.zenbetra.taste.components.rpc.http.model.HDTenant;
import com.zenbetra.taste.ui.recyclerview.TRecyclerAdapter;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.zenbetra.taste.ui.view.THeadImageView;
import com.zenbetra.taste.ui.view.TImageView;
import com.zenbetra.taste.util.ViewDisplayUtils;

public class DiscoveryFilterAdapter extends TRecyclerAdapter<HDDiscoveryFilterPage> {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The only page object this adapter uses: its list is cleared and refilled in place and the
     * field is never reassigned, so holders can always index into it by position.
     */
    private HDDiscoveryFilterPage discoveryFilterPage = HDDiscoveryFilterPage.empty();
    public String selectedTagID = null;
    public String selectedAreaID = null;
    private PictureService mPictureService = TApplication.getPictureService();

    public DiscoveryFilterAdapter(Context context) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        Class<Hack> c = Hack.class;
    }

    @Override
    public void reset(HDDiscoveryFilterPage page) {
        // The old size must be read before clearing, so that the removal notification covers the
        // old rows; with 20 rows it calls notifyItemRangeRemoved(0, 20).
        int itemCount = discoveryFilterPage.getList().size();
        discoveryFilterPage.getList().clear();
        notifyItemRangeRemoved(0, itemCount);
        // The list is now empty, so append inserts the new page's rows starting at position 0.
        append(page);
    }

    @Override
    public void append(HDDiscoveryFilterPage page) {
        // The latest page overwrites the paging fields, so hasMore and nextPage follow the last
        // page received rather than the first.
        discoveryFilterPage.setPage(page.getPage());
        discoveryFilterPage.setPageTotal(page.getPageTotal());
        // The insert range is the size difference measured around appendAll; with 10 rows and 5
        // new tenants it calls notifyItemRangeInserted(10, 5), so the count stays right however
        // many rows appendAll actually adds.
        int start = discoveryFilterPage.getList().size();
        appendAll(discoveryFilterPage.getList(), page.getList());
        int itemCount = discoveryFilterPage.getList().size() - start;
        notifyItemRangeInserted(start, itemCount);
    }

    @Override
    public TViewHolder onCreateTViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_discovery_tenant, null);

        return new TenantViewHolder(view);
    }

    @Override
    public void onBindTViewHolder(TViewHolder holder, int position) {
        // The holder reads its own tenant from the shared page list by this position.
        holder.bindData(position);
    }

    @Override
    public int getTItemCount() {
        return discoveryFilterPage.getList().size();
    }

    @Override
    public boolean hasMore() {
        return discoveryFilterPage.hasMore();
    }

    @Override
    public int nextPage() {
        return discoveryFilterPage.nextPage();
    }

    class TenantViewHolder extends TViewHolder implements View.OnClickListener {
        @AutoInjector.ViewInject(R.id.head)
        private THeadImageView head;
        @AutoInjector.ViewInject(R.id.name)
        private TextView name;
        @AutoInjector.ViewInject(R.id.exclusive)
        private View exclusive;
        @AutoInjector.ViewInject(R.id.area_name)
        private TextView areaName;
        @AutoInjector.ViewInject(R.id.tag)
        private TextView tag;
        @AutoInjector.ViewInject(R.id.dividing_point)
        private View dividingPoint;
        @AutoInjector.ViewInject(R.id.avg_price)
        private TextView avgPrice;
        @AutoInjector.ViewInject(R.id.distance)
        private TextView distance;
        @AutoInjector.ViewInject(R.id.image_frame)
        private FrameLayout imageFrame;
        @AutoInjector.ViewInject(R.id.highlight1)
        private TextView highlight1;
        @AutoInjector.ViewInject(R.id.highlight2)
        private TextView highlight2;
        @AutoInjector.ViewInject(R.id.highlight3)
        private TextView highlight3;

        /**
         * Replaced on every bind, so a tap opens whichever tenant this recycled holder is showing
         * at that moment.
         */
        HDTenant tenant;

        public TenantViewHolder(View itemView) {
            super(itemView);
            setOnClickListener(this);
            Class<Hack> c = Hack.class;
        }

        @Override
        public void bindData(int position) {
            tenant = discoveryFilterPage.getList().get(position);

            // When the tenant has no logo, the head image falls back to the tenant's first tag
            // image.
            if (!TextUtils.isEmpty(tenant.logo)) {
                ViewDisplayUtils.displayImage(mPictureService, tenant.logo, head);
            } else {
                String url = tenant.getFirstTagImageUrl(mContext);
                ViewDisplayUtils.displayImage(mPictureService, url, head);
            }

            String tenantName = tenant.name;
            name.setText(tenantName);

            // Only the value 1 shows the exclusive badge; any other value hides it.
            if (tenant.haveGoods == 1) {
                exclusive.setVisibility(View.VISIBLE);
            } else {
                exclusive.setVisibility(View.GONE);
            }

            ViewDisplayUtils.renderTextOrHide(areaName, tenant.areaName);

            ViewDisplayUtils.renderTextOrHide(tag, tenant.getFirstTagName());

            // This check must run after the two renderTextOrHide calls: the separator dot appears
            // only when both the area and the tag are still visible.
            if (areaName.getVisibility() == View.GONE || tag.getVisibility() == View.GONE) {
                dividingPoint.setVisibility(View.GONE);
            } else {
                dividingPoint.setVisibility(View.VISIBLE);
            }

            // A price of zero or below hides the field; a positive price is formatted and shown
            // with a per-person suffix.
            if (tenant.avgPrice > 0) {
                avgPrice.setVisibility(View.VISIBLE);
                String avg = ViewDisplayUtils.removePointZero((float) tenant.avgPrice);
                avg = avg + "元/人";
                avgPrice.setText(avg);
            } else {
                avgPrice.setVisibility(View.GONE);
            }

            // A distance of zero or below counts as unknown and hides the field.
            if (tenant.distance <= 0) {
                distance.setVisibility(View.GONE);
            } else {
                distance.setVisibility(View.VISIBLE);
                distance.setText(ViewDisplayUtils.distanceString(tenant.distance));
            }

            String urlString = tenant.imgs;
            // The imgs field holds comma-separated image URLs; an empty or null value hides the
            // whole image area.
            if (TextUtils.isEmpty(urlString)) {
                imageFrame.setVisibility(View.GONE);
            } else {
                imageFrame.setVisibility(View.VISIBLE);
                // Holders are recycled, and inflating with a root attaches a new layout to the
                // frame, so the previous image layout must be removed first or the layouts would
                // stack.
                imageFrame.removeAllViews();
                String[] urls = urlString.split(",");
                int length = urls.length;
                // split drops trailing empty strings, so "," gives zero URLs and the frame is
                // hidden by the else branch, while "a," gives one URL.
                if (length > 0) {
                    if (length == 1) {
                        LayoutInflater inflater = mInflater;
                        // Because imageFrame is passed as the root, inflate attaches the layout
                        // and returns imageFrame itself, so findViewById searches inside the
                        // frame.
                        View top = inflater.inflate(R.layout.view_discovery_card_image_1, imageFrame);
                        TImageView image1 = (TImageView) top.findViewById(R.id.image1);
                        ViewDisplayUtils.displayImage(mPictureService, urls[0], image1
                                , "tenant", 115);
                    } else if (length == 2) {
                        LayoutInflater inflater = mInflater;
                        View top = inflater.inflate(R.layout.view_discovery_card_image_2, imageFrame);
                        TImageView image1 = (TImageView) top.findViewById(R.id.image1);
                        TImageView image2 = (TImageView) top.findViewById(R.id.image2);
                        ViewDisplayUtils.displayImage(mPictureService, urls[0], image1
                                , "tenant", 116);
                        ViewDisplayUtils.displayImage(mPictureService, urls[1], image2
                                , "tenant", 116);
                    } else {
                        // Three or more URLs use the three-image layout; with four URLs only the
                        // first three are shown.
                        LayoutInflater inflater = mInflater;
                        View top = inflater.inflate(R.layout.view_discovery_card_image_3, imageFrame);
                        TImageView image1 = (TImageView) top.findViewById(R.id.image1);
                        TImageView image2 = (TImageView) top.findViewById(R.id.image2);
                        TImageView image3 = (TImageView) top.findViewById(R.id.image3);
                        ViewDisplayUtils.displayImage(mPictureService, urls[0], image1
                                , "tenant", 117);
                        ViewDisplayUtils.displayImage(mPictureService, urls[1], image2
                                , "tenant", 118);
                        ViewDisplayUtils.displayImage(mPictureService, urls[2], image3
                                , "tenant", 118);
                    }
                } else {
                    imageFrame.setVisibility(View.GONE);
                }
            }

            String[] brightPoints;
            if (TextUtils.isEmpty(tenant.brightPoints)) {
                brightPoints = new String[]{};
            } else {
                // Highlights are separated by the literal sequence _|_, and the pipe is escaped
                // because split takes a regex; "fresh_|_quiet" gives two highlights.
                brightPoints = tenant.brightPoints.split("_\\|_");
            }

            // Each highlight is made visible before it is indexed; when the index is past the end
            // of the array, the exception is caught and the view is hidden again, so two
            // highlights leave highlight3 hidden.
            try {
                highlight1.setVisibility(View.VISIBLE);
                highlight1.setText(brightPoints[0]);
            } catch (Exception e) {
                highlight1.setVisibility(View.GONE);
            }

            try {
                highlight2.setVisibility(View.VISIBLE);
                highlight2.setText(brightPoints[1]);
            } catch (Exception e) {
                highlight2.setVisibility(View.GONE);
            }

            try {
                highlight3.setVisibility(View.VISIBLE);
                highlight3.setText(brightPoints[2]);
            } catch (Exception e) {
                highlight3.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            TActivityNavigation.startTenantProfileActivity(mContext, tenant);
        }
    }
}
