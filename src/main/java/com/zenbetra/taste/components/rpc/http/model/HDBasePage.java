package com.zenbetra.taste.components.rpc.http.model;

/**
 * Paging fields shared by every page reply. Pages count from 1; a page of 0 of 0 is the empty page
 * before the first load. Subclasses hold the lists.
 */
public class HDBasePage {

    protected int page;
    protected int pageTotal;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageTotal() {
        return pageTotal;
    }

    public void setPageTotal(int pageTotal) {
        this.pageTotal = pageTotal;
    }

    /**
     * True while the last page received is not the last one, e.g. page 2 of 3.
     */
    public boolean hasMore() {
        return page < pageTotal;
    }

    /**
     * The page to request next: page 2 after page 1.
     */
    public int nextPage() {
        return page + 1;
    }
}
