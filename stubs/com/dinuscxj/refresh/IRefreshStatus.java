// Stand-in for RecyclerRefreshLayout's IRefreshStatus: what a refresh view is told by RecyclerRefreshLayout.
package com.dinuscxj.refresh;

public interface IRefreshStatus {
    /** Back at rest: no pull, no refresh. */
    void reset();

    /** The refresh has started. */
    void refreshing();

    /** Pulled, but not far enough: letting go now refreshes nothing. */
    void pullToRefresh();

    /** Pulled far enough: letting go now starts a refresh. */
    void releaseToRefresh();

    /** The pull so far, in pixels and as a fraction of the distance that starts a refresh. */
    void pullProgress(float pullDistance, float pullProgress);
}
