/*
 * Lets the logged-in user pick a gender from a list and saves the choice at once. onCreate maps
 * the stored gender code to an enum row to preselect it. The adapter draws one row per Gender
 * value and highlights the row whose index equals the activity's selectedPosition. Tapping a row
 * moves the highlight and POSTs the new code. On success it updates the in-memory profile, writes
 * it to shared preferences, returns RESULT_OK, posts a UserInfoChanged event and closes.
 */
package com.zenbetra.taste.app.user;

import android.app.Activity;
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
import com.zenbetra.taste.components.rpc.http.model.HDprofile;
import com.zenbetra.taste.ui.recyclerview.TRecyclerView;
import com.zenbetra.taste.ui.recyclerview.TViewHolder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class GenderEditActivity extends TBaseActivity {
    @AutoInjector.ViewInject(R.id.recycler_view)
    private TRecyclerView mRecyclerView;
    private GenderAdapter mAdapter;

    /**
     * -1 means no row is selected; otherwise it is an index into Gender.values(), the same array
     * the adapter lists, so an ordinal equals a row position.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_edit);
        setCustomTitleText(R.string.edit_gender);
        MyInfo myInfo = TApplication.getMyInfo();
        // fromCode returns null for a code that no constant has, which leaves the selection at -1.
        Gender gender = Gender.fromCode(myInfo.getUser().getGender());
        if (gender != null) {
            // ordinal gives the row because rows follow values() order: MALE is row 0 and FEMALE
            // is row 1.
            selectedPosition = gender.ordinal();
        }
        mAdapter = new GenderAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
    }

    class GenderAdapter extends RecyclerView.Adapter<TViewHolder> {

        Context mContext;
        Gender[] genders;
        LayoutInflater mInflater;
        PictureService mPictureService;

        public GenderAdapter(Context context) {
            genders = Gender.values();
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mPictureService = TApplication.getPictureService();
        }

        @Override
        public TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.list_item_constellation, parent, false);
            return new ConstellationHolder(itemView);
        }

        @Override
        public void onBindViewHolder(TViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public int getItemCount() {
            return genders.length;
        }


        public void setSelectedPosition(int position) {
            // The old index is kept so that both the old row and the new row redraw; -1 is skipped
            // because no row had the highlight.
            int oldSelected = selectedPosition;
            selectedPosition = position;

            if (oldSelected != -1) {
                notifyItemChanged(oldSelected);
            }
            notifyItemChanged(selectedPosition);

            final Gender gender = genders[position];
            final String url = UrlManager.getEditUser();
            Type type = new TypeToken<HDData<HDprofile>>(){
            }.getType();
            Map<String, String> valuesMap = new HashMap<>();
            // The server receives the code as text, not the label; for example, choosing FEMALE
            // sends gender "0".
            valuesMap.put("gender", String.valueOf(gender.code));
            // This overload also takes the activity and the writing text along with the form map.
            new SimpleRequest<HDData<HDprofile>>(type, GenderEditActivity.this, Request.Method.POST, url, getString(R.string.writing), valuesMap) {
                @Override
                public void onSuccess(HDData<HDprofile> resp) {
                    //更新内存数据
                    TApplication.getMyInfo().getUser().setGender(gender.code);
                    //更新本地缓存数据
                    TSharedPreferences.setMyInfo(TApplication.getContext(), TApplication.getMyInfo());

                    // The result, the event and finish happen only inside onSuccess, so callers
                    // see RESULT_OK only after the server accepted the change.
                    setResult(Activity.RESULT_OK);
                    TApplication.getEventBus().post(new UserInfoChanged());
                    GenderEditActivity.this.finish();
                }
            };
        }

        class ConstellationHolder extends TViewHolder implements View.OnClickListener {

            @AutoInjector.ViewInject(R.id.name)
            private TextView name;
            /**
             * bindData stores the position because onClick has no position argument of its own.
             */
            int position = 0;

            public ConstellationHolder(View itemView) {
                super(itemView);
                // The listener is attached once per holder; a recycled holder keeps it and reads
                // the position from its latest bind.
                setOnClickListener(this);
            }

            @Override
            public void bindData(int position) {
                this.position = position;
                name.setText(genders[position].name);
                // The selected row gets orange text and a check drawable on the right. Other rows
                // reset both the color and the drawable, so a recycled view loses an old
                // highlight.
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

    /**
     * The declaration order sets the row order. code is the value sent to and stored from the
     * server, and name is the row label.
     */
    public enum Gender {
        MALE("男", 1),
        FEMALE("女", 0);

        public String name;
        public int code;

        Gender(String name, int code) {
            this.name = name;
            this.code = code;
        }


        /**
         * A linear scan over the constants; for example, 1 gives MALE, 0 gives FEMALE and 2 gives
         * null.
         */
        public static Gender fromCode(int code) {
            Gender[] genders = Gender.values();
            for (Gender gender : genders) {
                if (code == gender.code) {
                    return gender;
                }
            }
            return null;
        }
    }
}
