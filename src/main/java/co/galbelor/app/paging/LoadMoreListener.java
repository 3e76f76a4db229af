/*
 * Callback that RealmLoadMoreAdapter invokes when a downward scroll reaches the last loaded item.
 */
package co.galbelor.app.paging;

public interface LoadMoreListener {
    void onLoadMore();
}
