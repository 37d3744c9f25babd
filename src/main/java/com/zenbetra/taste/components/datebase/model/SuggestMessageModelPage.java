/*
 * One page of stored messages; history stays true until a short page clears it.
 */
package com.zenbetra.taste.components.datebase.model;

import java.util.List;

public class SuggestMessageModelPage {

    public boolean history;
    public List<SuggestMessageModel> list;

    public SuggestMessageModelPage() {
        history = true;
    }
}
