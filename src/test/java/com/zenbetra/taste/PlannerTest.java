/*
 * Robolectric tests of the planner chat opened from the week tab. Clicking its entry opens
 * ConditionallySuggestActivity, which asks questions with answer buttons, shows pick cards that
 * open PlayFragmentDetailActivity, and pages older stored messages in when scrolled to the top.
 * Each wait pairs a view search with moveOn, so every poll also advances the clock for the chat's
 * delayed posts; the view helpers come from ArticlesTest.
 */
package com.zenbetra.taste;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenbetra.taste.app.MainActivity;
import com.zenbetra.taste.app.playing.detail.PlayFragmentDetailActivity;
import com.zenbetra.taste.app.week.ConditionallySuggestActivity;
import com.zenbetra.taste.components.datebase.DataBaseHelper;
import com.zenbetra.taste.components.datebase.model.SuggestMessageModel;
import com.zenbetra.taste.components.rpc.http.model.HDUser;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static com.zenbetra.taste.ArticlesTest.click;
import static com.zenbetra.taste.ArticlesTest.find;
import static com.zenbetra.taste.ArticlesTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The weekly planner chat of tab 1: questions, answers, pick cards and the stored history. */
public class PlannerTest extends AppTestBase {

    static ConditionallySuggestActivity planner() throws Exception {
        MainActivity main = ArticlesTest.weekTab();
        click(main, "不知道去哪玩？问问我");
        final ConditionallySuggestActivity chat = next(main, ConditionallySuggestActivity.class);
        later(600);
        // && binds before ||, so the wait ends only when both texts are found. moveOn always
        // returns false and only moves the clock on.
        waitFor(() -> find(chat, "想什么时候出门？") != null && find(chat, "晚上") != null || moveOn());
        return chat;
    }

    @Test
    public void askAnswerAndOpenPick() throws Exception {
        final ConditionallySuggestActivity chat = planner();
        assertEquals("周末小助手", chat.getCustomTitleTextView().getText().toString());
        click(chat, "晚上");
        waitFor(() -> find(chat, "想玩点什么？") != null && find(chat, "吃点好的") != null || moveOn());
        assertNotNull(find(chat, "晚上"));
        click(chat, "吃点好的");
        waitFor(() -> find(chat, "簋街麻辣小龙虾") != null);
        // Only one pick matches the two answers, so the other pick must be absent.
        assertNotNull(find(chat, "为你找到1个好去处："));
        assertNull(find(chat, "三里屯精酿酒吧"));
        click(chat, "簋街麻辣小龙虾");
        PlayFragmentDetailActivity pick = next(chat, PlayFragmentDetailActivity.class);
        assertNotNull(find(pick, "麻辣十三香，宵夜首选"));

        // 再来一次 restarts the questions, with the conditions panel shown again and its first options
        // offered.
        click(chat, "再来一次");
        waitFor(() -> chat.findViewById(R.id.conditions).getVisibility() == View.VISIBLE
                && find(chat, "上午") != null);
    }

    @Test
    public void historyPagesInOnScrollingUp() throws Exception {
        HDUser me = HDUser.fakeUser();
        for (int i = 1; i <= 25; i++) {
            // Inserts 25 stored messages, spaced 2 ms apart.
            DataBaseHelper.getInstance().insertMessage(new SuggestMessageModel(me, "旧消息" + i, "old"));
            Thread.sleep(2);
        }
        final ConditionallySuggestActivity chat = planner();
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        List<String> shown = rows(list);
        // The first page holds 20 of them, 6 to 25, at positions 1 to 20, followed by a new
        // message and the first question. Scrolling to the top loads 1 to 5 ahead of them.
        assertEquals("旧消息6", shown.get(1));
        assertEquals("新消息", shown.get(21));
        assertEquals("想什么时候出门？", shown.get(shown.size() - 1));
        list.smoothScrollToPosition(0);
        waitFor(() -> rows(list).contains("旧消息5") || moveOn());
        assertEquals(Arrays.asList("旧消息1", "旧消息2"), rows(list).subList(1, 3));
    }

    @Test
    public void offlineThenRetry() throws Exception {
        int nobody;
        // Port 0 binds any free port. Once the socket is closed nothing listens on that port, so
        // pointing http.proxyPort there makes requests fail.
        try (ServerSocket free = new ServerSocket(0)) {
            nobody = free.getLocalPort();
        }
        MainActivity main = ArticlesTest.weekTab();
        String port = System.getProperty("http.proxyPort");
        final ConditionallySuggestActivity chat;
        try {
            System.setProperty("http.proxyPort", String.valueOf(nobody)); // the network is down
            click(main, "不知道去哪玩？问问我");
            chat = next(main, ConditionallySuggestActivity.class);
            waitFor(() -> find(chat, "亲爱的，你的网有点弱") != null);
        } finally {
            // Restored before the retry, so the retry reaches the backend and the first question
            // appears.
            System.setProperty("http.proxyPort", port);
        }
        chat.findViewById(R.id.retry_layout).performClick();
        waitFor(() -> chat.findViewById(R.id.retry_layout).getVisibility() == View.GONE || moveOn());
        assertNotNull(find(chat, "想什么时候出门？"));
    }

    /** Moves the clock on while waiting, for the chat's delayed posts. */
    static boolean moveOn() {
        // Returns false so that, joined with ||, it never ends a wait by itself.
        later(100);
        return false;
    }
}
