package in.ac.lorretix.sandhan.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled down near its end. Page 1 is the initial
 * load; a new page is asked for only once the previous one has made the list grow.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    // rows left below the last visible one when the next page is asked for
    private static final int VISIBLE_THRESHOLD = 2;

    private LinearLayoutManager mLayoutManager;
    private int current_page = 1;
    private int previousTotal = 0;
    private boolean loading = false;

    public EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        // Only a LinearLayoutManager or a subclass works; any other layout manager throws
        // ClassCastException here.
        this.mLayoutManager = (LinearLayoutManager) layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        // Loading ends only once the item count has grown, so a page that adds no rows stops
        // further requests.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        // Fires only while scrolling down. With 12 items and row 9 last visible, 9 + 2 >= 11 asks
        // for the next page.
        if (!loading && dy > 0
                && mLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            previousTotal = totalItemCount;
            loading = true;
            // The first onLoadMore call gets page 2.
            current_page++;
            onLoadMore(current_page);
        }
    }

    public abstract void onLoadMore(int current_page);
}
