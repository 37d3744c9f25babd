/*
 * Shows two grids of checkable tags, taste and interest, built from config entries, and keeps the
 * ids of the checked tags in two sets. The intent's "type" extra picks the mode. The introduced
 * mode has a skip action and a bottom start button, and it opens the main activity when finishing.
 * The update mode starts from the user's saved tags, hides the bottom bar, and its save action
 * also commits the tags through LoginFinish. Each grid controller builds one CheckBox per tag, and
 * its checked listener adds or removes that tag's id. Saving writes both sets to shared
 * preferences and finishes.
 */
package com.zenbetra.taste.app.user;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.zenbetra.taste.ConfigManager;
import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TActivityNavigation;
import com.zenbetra.taste.app.TApplication;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.frame.login.LoginFinish;
import com.zenbetra.taste.ui.view.GridViewController;
import com.zenbetra.taste.util.CommonMethod;
import com.google.gson.reflect.TypeToken;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InterestTagListActivity extends TBaseActivity{
    @AutoInjector.ViewInject(R.id.food_interest_layout)
    private GridLayout foodGridLayout;
    @AutoInjector.ViewInject(R.id.active_interest_layout)
    private GridLayout activeGridLayout;
    @AutoInjector.ViewInject(R.id.bottom)
    private RelativeLayout bottomLayout;

    private TasteTagController foodController;
    private InterestTagController interestTagController;
    /**
     * These sets hold tag ids, not names. In update mode init replaces them before the controllers
     * are built, because getView reads them to set each box's initial checked state.
     */
    private Set<String> tasteSelectedSet = new HashSet<>();
    private Set<String> interestSelectedSet = new HashSet<>();
    /**
     * Holds the default until init reads the intent extra; finish checks it again later.
     */
    private int type = TYPE_INTRODUCED; //1表示兴趣编辑
    public static final int TYPE_INTRODUCED = 0;
    public static final int TYPE_USER_INFO_UPDATE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interest_tags);
        init();
    }

    @AutoInjector.ListenerInject(R.id.start)
    private void clickOnStartUse(){
        // The start button needs at least one tag chosen across the two grids; otherwise it only
        // shows a toast.
        if(tasteSelectedSet.isEmpty() && interestSelectedSet.isEmpty()){
            CommonMethod.showToast("你还未选择兴趣标签哦");
        }else{
            save();
        }
    }

    private void save(){
        TSharedPreferences.setTasteTags(InterestTagListActivity.this, tasteSelectedSet);
        TSharedPreferences.setInterestTags(InterestTagListActivity.this, interestSelectedSet);

        // This calls the overridden finish below, so in introduced mode saving also leads to the
        // main activity.
        finish();
    }

    private void init(){
        // A missing extra falls back to the introduced mode. A value other than 0 or 1 matches
        // neither branch: no title or right action is set, the bottom layout keeps its layout
        // visibility, and both sets stay empty.
        type = getIntent().getIntExtra("type", TYPE_INTRODUCED);

        if(type == TYPE_INTRODUCED){
            setCustomTitleText(R.string.interest_tag_title1);
            // Skipping only finishes, and the finish override still opens the main activity, so no
            // tags are written.
            setCustomTitleRightText("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            getCustomTitleRightText().setTextColor(getResources().getColor(R.color.app_font_color3));
            bottomLayout.setVisibility(View.VISIBLE);
        }else if(type == TYPE_USER_INFO_UPDATE){
            setCustomTitleText(R.string.interest_tag_title2);
            setCustomTitleRightText("保存", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tags are committed first, and save then stores them locally and
                    // finishes.
                    LoginFinish.commitUserTags(tasteSelectedSet, interestSelectedSet);
                    save();
                }
            });
            bottomLayout.setVisibility(View.GONE);

            tasteSelectedSet = TApplication.getMyInfo().getDetail().getTagsTaste();
            // A profile without taste tags falls back to an empty set so that the contains and add
            // calls in getView never see null.
            if(tasteSelectedSet == null){
                tasteSelectedSet = new HashSet<String>();
            }

            interestSelectedSet = TApplication.getMyInfo().getDetail().getTagsInterest();
            if(interestSelectedSet == null){
                interestSelectedSet = new HashSet<String>();
            }
        }

        // The controllers are created only after both sets are final, since each CheckBox's
        // listener and checked state refer to the set fields.
        foodController = new TasteTagController(foodGridLayout);
        // Each grid's tag list comes from a config key, turned into typed objects through the Gson
        // TypeToken.
        List<TasteTag> tasteTagList = ConfigManager.get().get("USER_TAGS_TASTE", new TypeToken<List<TasteTag>>(){});
        foodController.init(tasteTagList);

        interestTagController = new InterestTagController(activeGridLayout);
        List<InterestTag> interestTagList = ConfigManager.get().get("USER_TAGS_INTEREST", new TypeToken<List<InterestTag>>(){});
        interestTagController.init(interestTagList);
    }


    @Override
    public void finish() {
        super.finish();
        if(type == TYPE_INTRODUCED){
            TActivityNavigation.startMainActivity(this);
        }
    }

    /**
     * A holder for one taste tag from config: id is what the selection set stores, and name is the
     * label on its CheckBox.
     */
    private class TasteTag{
        private String id;
        private String name;
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * The same shape as TasteTag, but a separate type for the interest config list.
     */
    private class InterestTag{
        private String id;
        private String name;
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }
    }

    private class TasteTagController extends GridViewController{
        List<TasteTag> list;

        /**
         * Pixel sizes for 6, 8 and 15 dp, found as density times dp and cut to an int; for
         * example, density 2.75 gives 16, 22 and 41.
         */
        int $6dp = 0;
        int $8dp = 0;
        int $15dp = 0;

        public TasteTagController(GridLayout gridLayout) {
            super(gridLayout);
            status = 1;

            $6dp = (int) (gridLayout.getContext().getResources().getDisplayMetrics().density * 6);
            $8dp = (int) (gridLayout.getContext().getResources().getDisplayMetrics().density * 8);
            $15dp = (int) (gridLayout.getContext().getResources().getDisplayMetrics().density * 15);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position) {
            final TasteTag tasteTag = list.get(position);
            String name = tasteTag.getName();
            final CheckBox textView = new CheckBox(mContext);
            // The transparent button drawable hides the check mark, so the checked state shows
            // only through the background selector and the color state list.
            textView.setButtonDrawable(R.color.transparent);

            ColorStateList csl = mContext.getResources().getColorStateList(R.color.color_selector_check);
            textView.setTextColor(csl);
            textView.setBackgroundResource(R.drawable.selector_interest_tag_border);

            textView.setText(name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding($6dp, $6dp, $6dp, $6dp);

            // The listener is set before setChecked, so the initial setChecked call also fires it.
            // Adding an id that is already in the set, or removing one that is absent, leaves the
            // set unchanged.
            textView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        tasteSelectedSet.add(tasteTag.getId());
                    }else{
                        tasteSelectedSet.remove(tasteTag.getId());
                    }
                }
            });

            if(tasteSelectedSet.contains(tasteTag.getId())){
                textView.setChecked(true);
            }else{
                textView.setChecked(false);
            }
            return textView;
        }

        @Override
        public View getControlView(int position) {
            return null;
        }

        @Override
        public GridLayout.LayoutParams params(int position) {
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A zero width with a column weight of 1 makes the columns share the grid width
            // equally. position % mColumnCount picks the column; for example, with 4 columns
            // position 5 goes to column 1.
            params.width = 0;
            final GridLayout.Spec columnSpec = GridLayout.spec(position % mColumnCount, 1f);
            params.columnSpec = columnSpec;
            // The top margin separates the rows, and the left and right margins together leave
            // 16dp between neighbouring tags.
            params.topMargin = $15dp;
            params.leftMargin = $8dp;
            params.rightMargin = $8dp;
            return params;
        }

        public void init(List<TasteTag> list) {
            // The list is stored before refresh() so that getCount and getView read the new tags.
            this.list = list;
            refresh();
        }
    }

    /**
     * Mirrors TasteTagController but builds the interest grid, and its boxes read and write
     * interestSelectedSet.
     */
    private class InterestTagController extends GridViewController{
        List<InterestTag> list;

        int $6dp = 0;
        int $8dp = 0;
        int $15dp = 0;

        public InterestTagController(GridLayout gridLayout) {
            super(gridLayout);
            status = 1;

            $6dp = (int) (gridLayout.getContext().getResources().getDisplayMetrics().density * 6);
            $8dp = (int) (gridLayout.getContext().getResources().getDisplayMetrics().density * 8);
            $15dp = (int) (gridLayout.getContext().getResources().getDisplayMetrics().density * 15);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(int position) {
            final InterestTag interestTag = list.get(position);
            String name = interestTag.getName();
            final CheckBox textView = new CheckBox(mContext);
            textView.setButtonDrawable(R.color.transparent);

            ColorStateList csl = mContext.getResources().getColorStateList(R.color.color_selector_check);
            textView.setTextColor(csl);
            textView.setBackgroundResource(R.drawable.selector_interest_tag_border);

            textView.setText(name);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding($6dp, $6dp, $6dp, $6dp);

            // As in the taste grid, the listener is attached before setChecked, so the initial
            // state also passes through it.
            textView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        interestSelectedSet.add(interestTag.getId());
                    }else{
                        interestSelectedSet.remove(interestTag.getId());
                    }
                }
            });

            if(interestSelectedSet.contains(interestTag.getId())){
                textView.setChecked(true);
            }else{
                textView.setChecked(false);
            }

            return textView;
        }

        @Override
        public View getControlView(int position) {
            return null;
        }

        @Override
        public GridLayout.LayoutParams params(int position) {
            final GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = 0;
            // The same equal-width column placement as the taste grid, with the column again given
            // by position % mColumnCount.
            final GridLayout.Spec columnSpec = GridLayout.spec(position % mColumnCount, 1f);
            params.columnSpec = columnSpec;
            params.topMargin = $15dp;
            params.leftMargin = $8dp;
            params.rightMargin = $8dp;
            return params;
        }

        public void init(List<InterestTag> list) {
            // Stores the interest list before refresh() so the grid is rebuilt from it.
            this.list = list;
            refresh();
        }
    }
}
