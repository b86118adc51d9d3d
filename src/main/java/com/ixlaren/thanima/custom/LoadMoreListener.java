package com.ixlaren.thanima.custom;

/**
 * Told by a list adapter when the row at the given position, the last one, is bound, so the host
 * can load the next page.
 */
public interface LoadMoreListener {
    void onBottomReached(int position);
}
