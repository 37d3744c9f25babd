/*
 * Search screen in which a text field drives both saved history and result lists. A confirm button
 * is enabled only while the field holds non-blank text. Up to five saved history entries appear as
 * tappable labels, and emptying the field redraws them. Confirming, or tapping a history entry,
 * saves the trimmed text, hides the history and keyboard, and puts a new FragmentResultList for
 * that keyword into the frame. Clearing history stores an empty list and redraws the labels.
 */
package com.zenbetra.taste.app.playing.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbetra.taste.R;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.app.base.TBaseListFragment;
import com.zenbetra.taste.util.ViewDisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearchActivity extends TBaseActivity {
    @AutoInjector.ViewInject(R.id.search_condition)
    private EditText searchCondition;

    @AutoInjector.ViewInject(R.id.confirm)
    private TextView confirm;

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

    /**
     * Five fixed slots, so at most five history entries are shown however long the saved list is.
     */
    private TextView[] searchHistoryArray = new TextView[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_search, false);
        // init() uses the views from this layout, so it runs after setContentView.
        init();
    }

    private void init() {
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
                // Trimmed check: text made only of spaces leaves confirm disabled.
                if (TextUtils.isEmpty(searchCondition.getText().toString().trim())) {
                    confirm.setEnabled(false);
                } else {
                    confirm.setEnabled(true);
                }
                // Untrimmed check: history is redrawn only when the field is fully empty, which
                // re-shows it after a search had hidden it.
                if (TextUtils.isEmpty(searchCondition.getText().toString())) {
                    initSearchCondition();
                }
            }
        });
    }

    private void initSearchCondition() {
        /** 初始化 TextView 数组 */
        searchHistoryArray[0] = searchHistory1;
        searchHistoryArray[1] = searchHistory2;
        searchHistoryArray[2] = searchHistory3;
        searchHistoryArray[3] = searchHistory4;
        searchHistoryArray[4] = searchHistory5;

        List<String> historyList = TSharedPreferences.getSearchHistoryList(this);
        // A null or empty saved list hides the whole history section.
        if (historyList == null || historyList.isEmpty()) {
            searchHistoryPage.setVisibility(View.GONE);
        } else {
            searchHistoryPage.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < searchHistoryArray.length; ++i) {
            // Example: with three saved entries, slots 0 to 2 show the first three strings and
            // slots 3 and 4 are hidden.
            if (historyList != null && historyList.size() > i) {
                searchHistoryArray[i].setVisibility(View.VISIBLE);
                searchHistoryArray[i].setText(historyList.get(i));
                searchHistoryArray[i].setOnClickListener(clickOnSearchHistory);
            } else {
                searchHistoryArray[i].setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener clickOnSearchHistory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String condition = ((TextView )v).getText().toString();
            // Setting the text fires afterTextChanged, which enables confirm before clickOnConfirm
            // reads the field.
            searchCondition.setText(condition);
            clickOnConfirm();
        }
    };

    @AutoInjector.ListenerInject(R.id.back)
    private void clickOnBack() {
        finish();
    }

    @AutoInjector.ListenerInject(R.id.confirm)
    private void clickOnConfirm() {
        // The trimmed text is what gets saved and searched, so surrounding spaces never reach
        // history or the request.
        String condition = searchCondition.getText().toString().trim();
        if (!TextUtils.isEmpty(condition)) {
            TSharedPreferences.saveSearchCondition(this, condition);
            searchHistoryPage.setVisibility(View.GONE);
            ViewDisplayUtils.hideKeyboard(this);
            TBaseListFragment fragment = FragmentResultList.newInstance(condition);
            // replace swaps out any earlier result list, so only the latest search is shown.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frame, fragment).commit();
        }
    }

    @AutoInjector.ListenerInject(R.id.clear_search_history)
    private void clickOnClearSearchHistory() {
        TSharedPreferences.setSearchHistoryList(this, new ArrayList<String>());
        // Redrawing with the now-empty list hides the history section and all five slots.
        initSearchCondition();
    }
}
