package com.drariza.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its top, where older rows are added. A
 * new request waits until the list has grown since the last one, or until reset.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
	/** Rows left above the first visible one that trigger the next page. */
	private int visibleThreshold = 5;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = true;

	private LinearLayoutManager mLinearLayoutManager;

	public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
		this.mLinearLayoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView view, int dx, int dy) {
		int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
		int totalItemCount = mLinearLayoutManager.getItemCount();

		// the list shrank: count again from here
		if (totalItemCount < previousTotalItemCount) {
			previousTotalItemCount = totalItemCount;
		}
		// the requested rows have arrived
		if (loading && totalItemCount > previousTotalItemCount) {
			loading = false;
			previousTotalItemCount = totalItemCount;
		}
		if (!loading && firstVisibleItem >= 0 && firstVisibleItem <= visibleThreshold) {
			currentPage++;
			loading = true;
			onLoadMore(currentPage);
		}
	}

	/**
	 * Starts counting again from the given page. With loading true, the next request waits until
	 * the list has rows.
	 */
	public void reset(int page, boolean loading) {
		this.currentPage = page;
		this.previousTotalItemCount = 0;
		this.loading = loading;
	}

	public abstract void onLoadMore(int page);
}
