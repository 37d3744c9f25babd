/*
 * Runs a question-and-answer guide shown as a chat. start posts to the guide start URL. Each
 * reply's messages are saved to the local database and appended to the adapter, and its options
 * become buttons in a grid. Tapping an option adds it as the user's own message, then calls next,
 * which posts the session id, the next question id and all answers so far as JSON. Stored history
 * is read in pages of LIMIT rows: once on create, then on the executor whenever scrolling stops
 * near the top. Network failures show a retry layout that either restarts or shows the last
 * options again.
 */
package com.zenbetra.taste.app.week;

import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenbetra.taste.R;
import com.zenbetra.taste.UrlManager;
import com.zenbetra.taste.app.TSharedPreferences;
import com.zenbetra.taste.app.base.AutoInjector;
import com.zenbetra.taste.app.base.TBaseActivity;
import com.zenbetra.taste.components.datebase.DataBaseHelper;
import com.zenbetra.taste.components.datebase.model.SuggestMessageModel;
import com.zenbetra.taste.components.datebase.model.SuggestMessageModelPage;
import com.zenbetra.taste.components.rpc.http.SimpleRequest;
import com.zenbetra.taste.components.rpc.http.model.HDData;
import com.zenbetra.taste.components.rpc.http.model.HDTravelGuideResp;
import com.zenbetra.taste.components.rpc.http.model.HDUser;
import com.zenbetra.taste.ui.view.GridViewController;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConditionallySuggestActivity extends TBaseActivity {
    /**
     * Number of rows each history query asks for.
     */
    private static final int LIMIT = 20;
    @AutoInjector.ViewInject(R.id.conditions)
    private GridLayout conditions;
    @AutoInjector.ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @AutoInjector.ViewInject(R.id.retry_layout)
    private FrameLayout retryLayout;

    private ConditionsController conditionsController;

    private LinearLayoutManager linearLayoutManager;

    private MessageAdapter adapter;
    private HDUser user;

    /**
     * Set by onScrolled and read when scrolling stops.
     */
    private boolean topItemVisible = true;
    /**
     * Guards against a second history load starting while one is still running.
     */
    private boolean topItemVisibleRefresh = false;

    // loading history
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int topVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // Near the top means the first fully visible item is at position 0 or 1 and the last
            // scroll step did not move down (dy <= 0). For example, position 1 with dy -12 gives
            // true, and position 1 with dy 5 gives false.
            topItemVisible = topVisibleItem <= 1 && dy <=0;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    // Loads only when scrolling is idle, the view is near the top, no load is
                    // running, and older rows are still expected.
                    if (topItemVisible && !topItemVisibleRefresh && history) {
                        topItemVisibleRefresh = true;
                        adapter.setLoading(true);

                        final long start = System.currentTimeMillis();

                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                final SuggestMessageModelPage page = getHistoryData(historyStart);
                                long takeTimeMillis = System.currentTimeMillis() - start;
                                // Pads the load to at least 500 ms so the loading state stays on
                                // screen. A query taking 120 ms then sleeps another 380 ms.
                                if (takeTimeMillis < 500) {
                                    try {
                                        Thread.sleep(500 - takeTimeMillis);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The results are posted through handler so the adapter and layout
                                // manager change outside the executor thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (page != null && !page.list.isEmpty()) {
                                            // Moves the offset past the rows just received, so the
                                            // next query continues from there.
                                            historyStart += page.list.size();
                                            history = page.history;
                                            adapter.addHistory(page.list, false, history);
                                            // Scrolls to the row just after the inserted block, 50
                                            // pixels from the top, so the view stays near where
                                            // the user was instead of jumping to the oldest row.
                                            linearLayoutManager.scrollToPositionWithOffset(page.list.size() + 1,50);
                                        } else {
                                            // An empty page or a failed query stops any further
                                            // history loads on this screen.
                                            history = false;
                                        }
                                        // Cleared in both branches so a later idle scroll can
                                        // start another load.
                                        topItemVisibleRefresh = false;
                                        adapter.setLoading(false);
                                    }
                                });
                            }
                        });
                        break;
                    }
            }
        }
    };

    /**
     * Offset for the next history query. It grows with each history page and with each message
     * that addMessage stores.
     */
    private int historyStart = 0;
    /**
     * Becomes false once a page reports no older rows or a query returns nothing.
     */
    private boolean history = true;

    /**
     * Maps each answered question id to its answer id for the current session. The whole map is
     * sent with every next request, and start clears it.
     */
    Map<String, String> questionAndAnswers = new HashMap<>();
    private String sessionID = null;
    private String currentQuestionID = null;
    /**
     * Null until a reply with options arrives after the last start. clickOnRetry uses this to
     * choose between restarting and showing the options again.
     */
    List<HDTravelGuideResp.Option> lastOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conditionally_suggest);

        conditionsController = new ConditionsController(conditions);
        user = HDUser.fakeUser();
        adapter = new MessageAdapter(this, user.getId());

        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        //load history

        SuggestMessageModelPage page = getHistoryData(historyStart);
        // The nick name saved by the last start reply titles the screen until the new reply
        // replaces it.
        String nikeName = TSharedPreferences.getLastTimeSuggestUserNickName(this);
        setCustomTitleText(nikeName);

        if (page != null && !page.list.isEmpty()) {
            historyStart += page.list.size();
            history = page.history;
            adapter.addHistory(page.list , true, history);
            scrollToBottom();
        } else {
            // With no stored rows, the scroll listener never tries to load history.
            history = false;
        }

        recyclerView.addOnScrollListener(onScrollListener);

        // A new session starts on every create, after the history is shown.
        start();
    }

    private void scrollToBottom() {
        linearLayoutManager.scrollToPositionWithOffset(adapter.getItemCount() - 1, 0);
    }

    /**
     * Returns null when the query throws SQLException, and callers treat that the same as an empty
     * page.
     */
    private SuggestMessageModelPage getHistoryData(int start){
        SuggestMessageModelPage page = null;
        try {
            page = DataBaseHelper.getInstance().getHistoryData(start,LIMIT);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return page;
    }

    private void start() {
        adapter.editing();
        scrollToBottom();

        // Reset so a restart does not send answers from an earlier session, and so retry knows no
        // options have arrived yet.
        questionAndAnswers.clear();
        lastOptions = null;

        String url = UrlManager.getTravelGuideStart();
        Type classType = new TypeToken<HDData<HDTravelGuideResp>>() {}.getType();
        // Posts with an empty parameter map.
        new SimpleRequest<HDData<HDTravelGuideResp>>(classType, Request.Method.POST, url, new HashMap<String, String>()) {
            @Override
            public void onSuccess(final HDData<HDTravelGuideResp> resp) {
                // The reply is handled 500 ms after success, so the new messages appear half a
                // second later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HDTravelGuideResp travelGuideResp = resp.getData();
                        if (travelGuideResp != null) {
                            // Saving the nick name lets the next launch title the screen before
                            // the network answers.
                            String nickName = travelGuideResp.from.getNickName();
                            setCustomTitleText(nickName);
                            TSharedPreferences.setLastTimeSuggestUserNickName(ConditionallySuggestActivity.this, nickName);

                            // These two values are what the next option tap sends.
                            sessionID = travelGuideResp.sessionID;
                            currentQuestionID = travelGuideResp.questionID;

                            List<SuggestMessageModel> list = SuggestMessageModel.fromGuideResp(travelGuideResp);
                            setOptions(travelGuideResp);
                            addMessages(list);
                        }
                    }
                }, 500);
            }

            @Override
            public void onException(VolleyError error) {
                // Every request failure goes to noInternet, whatever the error.
                noInternet();
            }
        } ;
    }

    private void noInternet() {
        retryLayout.setVisibility(View.VISIBLE);
        adapter.noInternet();
        // An empty list removes the option buttons while the retry layout is shown.
        conditionsController.refresh(new ArrayList<HDTravelGuideResp.Option>());
    }

    @AutoInjector.ListenerInject({R.id.retry_layout})
    private void clickOnRetry() {
        // If no options were received since the last start, the start request is sent again. Otherwise the last
        // options are shown again locally with no request, and picking one sends a fresh answer.
        if (lastOptions == null) {
           start();
        } else {
            retryLayout.setVisibility(View.GONE);
            conditions.setVisibility(View.VISIBLE);
            conditionsController.refresh(lastOptions);
        }
    }

    /**
     * questionID is the question being answered and becomes the key in questionAndAnswers.
     * NextQuestionID is what gets sent as "questionID".
     */
    private void next(final String sessionID, final String questionID, final String answerID, final String NextQuestionID) {
        adapter.editing();
        scrollToBottom();

        // Answering the same question again overwrites the earlier answer.
        questionAndAnswers.put(questionID, answerID);

        String url = UrlManager.getTravelGuideNext();
        Type classType = new TypeToken<HDData<HDTravelGuideResp>>() {}.getType();
        Map<String, String> params = new HashMap<>();
        params.put("sessionID", sessionID);
        params.put("questionID", NextQuestionID);
        // Gson turns the map into a JSON object of question id to answer id, for example
        // {"q1":"a2"}.
        params.put("params", new Gson().toJson(questionAndAnswers));

        // Unlike start, this reply is handled at once with no delay.
        new SimpleRequest<HDData<HDTravelGuideResp>>(classType, Request.Method.POST, url, params) {
            @Override
            public void onSuccess(HDData<HDTravelGuideResp> resp) {
                HDTravelGuideResp travelGuideResp = resp.getData();
                if (travelGuideResp != null) {
                    // Qualified with the class name because the sessionID parameter hides the
                    // field.
                    ConditionallySuggestActivity.this.sessionID = travelGuideResp.sessionID;
                    currentQuestionID = travelGuideResp.questionID;

                    List<SuggestMessageModel> list = SuggestMessageModel.fromGuideResp(travelGuideResp);
                    setOptions(travelGuideResp);
                    addMessages(list);
                }
            }

            @Override
            public void onException(VolleyError error) {
                noInternet();
            }
        } ;

    }

    public void addMessages(List<SuggestMessageModel> list) {

        for (SuggestMessageModel model : list) {
            addMessage(model);
        }
    }

    public void addMessage(SuggestMessageModel model) {
        try {
            // The database insert comes first. If it throws, the message is neither shown nor
            // counted.
            DataBaseHelper.getInstance().insertMessage(model);
            adapter.addNewMessage(model);
            scrollToBottom();
            // Counting each stored message moves the next history offset past it as well.
            historyStart ++;
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void setOptions(HDTravelGuideResp travelGuideResp) {

        // When the guide ends, the grid is hidden and lastOptions keeps the options from the
        // previous question.
        if (travelGuideResp.isEnd()) {
            conditions.setVisibility(View.INVISIBLE);
        } else {
            retryLayout.setVisibility(View.GONE);
            conditions.setVisibility(View.VISIBLE);

            // Kept so clickOnRetry can show these options again without a request.
            lastOptions = travelGuideResp.options;
            conditionsController.refresh(lastOptions);
        }

    }

    private class ConditionsController extends GridViewController {
        /**
         * Replaced as a whole by refresh, and getCount treats null as zero.
         */
        private List<HDTravelGuideResp.Option> list = new ArrayList<>();
        private int dp10;
        private int dp5;

        public ConditionsController(GridLayout gridLayout) {
            super(gridLayout);
            this.status = 1;
            dp10 = (int)mDip.$10;
            dp5 = (int)mDip.$5;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getControlView(int index) {
            return null;
        }

        @Override
        public View getView(int position) {
            final HDTravelGuideResp.Option option = list.get(position);
            TextView textView = new TextView(ConditionallySuggestActivity.this);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getColour(R.color.app_font_color1));
            textView.setBackgroundResource(R.drawable.condition_message_bg);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The option id "RESTART" starts a new session instead of sending an answer.
                    if (TextUtils.equals(option.id, "RESTART")) {
                        start();
                    } else {
                        // The tapped option is first stored and shown as the user's message. Then
                        // it is sent as the answer to currentQuestionID, with option.next as the
                        // question to ask for.
                        final SuggestMessageModel model = new SuggestMessageModel(user, option.name, sessionID);
                        addMessage(model);
                        next(sessionID, currentQuestionID, option.id, option.next);
                    }
                }
            });
            textView.setText(option.name);
            return textView;
        }

        @Override
        public GridLayout.LayoutParams params(int position) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = GridLayout.LayoutParams.WRAP_CONTENT;
            params.height = (int)mDip.$50;

            // Columns repeat with position. With 3 columns, position 4 goes to column 1. A weight
            // of 1.0 makes the columns share extra width equally.
            params.columnSpec = GridLayout.spec(position % mColumnCount, 1.0F);
            params.topMargin = dp10;

            params.leftMargin = dp5;
            params.rightMargin = dp5;
            return params;
        }

        public void refresh(List<HDTravelGuideResp.Option> options) {
            // Stores the new list, then the base refresh rebuilds the grid through getCount and
            // getView.
            this.list = options;
            super.refresh();
        }
    }
}
