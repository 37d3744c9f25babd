/*
 * Search screen for exclusive goods. An opening animation on the search box reveals the search
 * icon and confirm button. Up to five saved queries from preferences are listed, and tapping one
 * copies it into the box. Confirm is enabled only for non-blank text. It saves the query, hides
 * the history and keyboard, and shows an ExclusiveResultListFragment with type "search". Clear
 * empties the saved list and redraws the history.
 */
package com.zenbetra.taste.app.exclusive;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.exclusive.base.ExclusiveResultListFragment;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ExclusiveSearchActivity extends TBaseActivity {

    @AutoInjector.ViewInject(R.id.search_condition)
    private EditText searchCondition;

    @AutoInjector.ViewInject(R.id.search_history_page)
    private LinearLayout searchHistoryPage;

    @AutoInjector.ViewInject(R.id.search_history_1)
    private TextView searchHistory1;

    @AutoInjector.ViewInject(R.id.search_history_2)
    private TextView searchHistory2;

    @AutoInjector.ViewInject(R.id.search_history_3)
    private TextView searchHistory3;

    @AutoInjector.ViewInject(R.id.search_history_4)
    private TextView searchHistory4;

    @AutoInjector.ViewInject(R.id.search_history_5)
    private TextView searchHistory5;


    @AutoInjector.ViewInject(R.id.confirm)
    private TextView confirm;

    /**
     * Filled from the five injected views in initSearchCondition, so slot i shows history entry i.
     */
    private TextView[] searchHistoryArray = new TextView[5];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_search, false);

        init();
    }

    private void init() {

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.horizontal_spread);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The search icon and confirm button appear only after the spread animation ends.
                searchCondition.setCompoundDrawablesWithIntrinsicBounds(R.drawable.exclusive_icon_search, 0, 0, 0);
                confirm.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        searchCondition.startAnimation(animation);


        initSearchCondition();

        searchCondition.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so text of spaces only keeps confirm disabled.
                String trimCondition = searchCondition.getText().toString().trim();
                if (TextUtils.isEmpty(trimCondition)) {
                    confirm.setEnabled(false);
                } else {
                    confirm.setEnabled(true);
                }

            }
        });

    }

    private void initSearchCondition() {

        searchHistoryArray[0] = searchHistory1;
        searchHistoryArray[1] = searchHistory2;
        searchHistoryArray[2] = searchHistory3;
        searchHistoryArray[3] = searchHistory4;
        searchHistoryArray[4] = searchHistory5;

        List<String> list = TSharedPreferences.getSearchHistoryList(this);

        // The whole history block hides when there is nothing saved, including after a clear.
        if (list == null || list.isEmpty()) {
            searchHistoryPage.setVisibility(View.GONE);
        } else {
            searchHistoryPage.setVisibility(View.VISIBLE);
        }

        // With three saved entries, slots 0 to 2 show them and slots 3 and 4 are hidden. Entries
        // beyond five are not shown.
        for (int i = 0; i < searchHistoryArray.length; i++) {
            if (list != null && list.size() > i) {
                searchHistoryArray[i].setVisibility(View.VISIBLE);
                searchHistoryArray[i].setText(list.get(i));
                searchHistoryArray[i].setOnClickListener(clickOnSearchHistory);
            } else {
                searchHistoryArray[i].setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener clickOnSearchHistory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView textView = (TextView) v;
            String text = textView.getText().toString();

            // Only fills the box. The text watcher then enables confirm, but no search runs until
            // confirm is tapped.
            searchCondition.setText(text);
        }
    };

    @AutoInjector.ListenerInject(R.id.confirm)
    private void clickOnConfirm() {

        String condition = searchCondition.getText().toString().trim();
        // Guards the case where confirm is tapped while the text is blank.
        if (TextUtils.isEmpty(condition)) {
            return;
        }

        // Saved before the results are shown, so the next visit lists this query.
        TSharedPreferences.saveSearchCondition(this, condition);

        searchHistoryPage.setVisibility(View.GONE);

        ViewDisplayUtils.hideKeyboard(this);

        ExclusiveResultListFragment fragment = new ExclusiveResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", "search");
        bundle.putString("condition", condition);
        fragment.setArguments(bundle);
        // replace swaps out earlier results, so one result list is shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
    }

    @AutoInjector.ListenerInject(R.id.clear_search_history)
    private void clickOnClearSearchHistory() {
        TSharedPreferences.setSearchHistoryList(this, new ArrayList<String>());
        // Re-renders from the now-empty list, which hides the history block and all five slots.
        initSearchCondition();
    }
}
