/*
 * Lets the user pick a star sign from a list of all twelve and saves the choice to the server.
 * onCreate maps the cached user detail's star sign code to a Constellation and stores its ordinal
 * as selectedPosition, the state the adapter and its rows share. Tapping a row moves the highlight
 * at once and builds a POST request carrying the new code. Only its onSuccess writes the code into
 * the cached profile, saves it to shared preferences, sets RESULT_OK, posts UserInfoChanged and
 * closes the screen.
 */
package com.zenbetra.taste.app.user;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenbetra.com.pictureservice.PictureService;

import com.android.volley.Request;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.model.MyInfo;
import com.zenbetra.taste.components.event.UserInfoChanged;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDUserDetail;
import com.zenbetra.taste.components.rpc.http.model.HDprofile;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ConstellationListActivity extends TBaseActivity {
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;

    private ConstellationAdapter mAdapter;
    /**
     * Index into Constellation.values() of the highlighted row; -1 means none.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constellation);
        setCustomTitleText(R.string.edit_constellation);

        MyInfo myInfo = TApplication.getMyInfo();
        HDUserDetail detail = myInfo.getDetail();
        // A code outside 1 to 12 gives null, leaving selectedPosition at -1 so no row is
        // highlighted.
        Constellation constellation = Constellation.fromCode(detail.getStarSign());
        if (constellation != null) {
            selectedPosition = constellation.ordinal();
        }
        mAdapter = new ConstellationAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Declaration order matters: the adapter lists values() in this order and row positions equal
     * ordinals, so each code is its ordinal plus one, e.g. Pisces is position 1 with code 2.
     */
    public enum Constellation {
        Aquarius("水瓶座", 1),
        Pisces("双鱼座", 2),
        Aries("白羊座", 3),
        Taurus("金牛座", 4),
        Gemini("双子座", 5),
        Cancer("巨蟹座", 6),
        Leo("狮子座", 7),
        Virgo("处女座", 8),
        Libra("天平座", 9),
        Scorpio("天蝎座", 10),
        Sagittarius("射手座", 11),
        Capricorn("摩羯座", 12);

        public String name;
        public int code;

        Constellation(String name, int code) {
            this.name = name;
            this.code = code;
        }

        /**
         * Linear scan by code; returns null when no constant has it.
         */
        public static Constellation fromCode(int code) {
            for (Constellation constellation : Constellation.values()) {
                if (code == constellation.code) {
                    return constellation;
                }
            }
            return null;
        }
    }

    class ConstellationAdapter extends RecyclerView.Adapter<TViewHolder> {
        LayoutInflater mInflater;
        Context mContext;

        public ConstellationAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mPictureService = TApplication.getPictureService();
        }

        PictureService mPictureService;
        /**
         * Row count and row labels both come from this array, so position i always shows the ith
         * declared constant.
         */
        Constellation constellations[] = Constellation.values();

        @Override
        public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.list_item_constellation, parent, false);
            return new ConstellationHolder(view);
        }

        @Override
        public void onBindViewHolder(TViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return constellations.length;
        }

        /**
         * Both the old row, if any, and the new row are notified so they rebind against the new
         * selectedPosition; tapping the already selected row notifies it twice.
         */
        public void setSelectedPosition(final int position) {
            int lastPosition = selectedPosition;
            selectedPosition = position;
            if (lastPosition != -1)
                notifyItemChanged(lastPosition);
            notifyItemChanged(selectedPosition);

            // Only the starSign field is sent, holding the chosen constellation's numeric code,
            // e.g. 5 for Gemini; the writing string resource is passed to the request with the
            // activity.
            final Constellation constellation = constellations[position];
            String url = UrlManager.getEditUser();
            Type type = new TypeToken<HDData<HDprofile>>() {
            }.getType();
            Map<String, String> valuesMap = new HashMap<String, String>();
            valuesMap.put("starSign", String.valueOf(constellation.code));
            new SimpleRequest<HDData<HDprofile>>(type, ConstellationListActivity.this,
                    Request.Method.POST, url, ConstellationListActivity.this.getString(R.string.writing), valuesMap) {

                @Override
                public void onSuccess(HDData<HDprofile> resp) {
                    // Updates the cached detail in place and persists the whole MyInfo, so a
                    // reopened screen reads the new code in onCreate; RESULT_OK and the
                    // UserInfoChanged event let the caller and other listeners refresh before
                    // finish closes the screen.
                    MyInfo myInfo = TApplication.getMyInfo();
                    HDUserDetail detail = myInfo.getDetail();
                    detail.setStarSign(constellation.code);
                    TSharedPreferences.setMyInfo(TApplication.getContext(), myInfo);
                    ConstellationListActivity.this.setResult(RESULT_OK);
                    TApplication.getEventBus().post(new UserInfoChanged());
                    ConstellationListActivity.this.finish();
                }
            };
        }

        class ConstellationHolder extends TViewHolder implements View.OnClickListener {
            @AutoInjector.ViewInject(R.id.name)
            private TextView name;

            /**
             * Captured at bind time so a click selects the row this holder currently shows.
             */
            int position = 0;

            public ConstellationHolder(View itemView) {
                super(itemView);
                setOnClickListener(this);
            }

            @Override
            public void bindData(int position) {
                this.position = position;
                name.setText(constellations[position].name);

                // Both branches set color and drawable, so a recycled holder never keeps the
                // previous row's highlight.
                if (selectedPosition == position) {
                    name.setTextColor(mContext.getResources().getColor(R.color.app_font_color_orange));
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.app_item_selected, 0);
                } else {
                    name.setTextColor(mContext.getResources().getColor(R.color.app_font_color1));
                    name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }

            @Override
            public void onClick(View v) {
                setSelectedPosition(position);
            }
        }
    }
}
