/*
 * RecyclerView adapter over a Realm collection that adds paging. When a downward scroll brings the
 * last item into view, it shows a loading footer row and calls the LoadMoreListener. The single
 * flag loadingFooterShown both adds the footer row to the count and blocks further requests until
 * the caller invokes hideLoadingFooter after its load. Subclasses supply the real rows through
 * createItemViewHolder and bindItem, and the adapter handles the footer.
 */
package co.galbelor.app.paging;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmModel;

import java.util.List;

public abstract class RealmLoadMoreAdapter<T extends RealmModel > extends RealmRecyclerViewAdapter<T, RecyclerView.ViewHolder> {

    /**
     * Holder for the footer row; its progress bar spins indeterminately while more data loads.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pBarLoading);
        }
    }

    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    /**
     * The same collection given to the superclass, kept here to count items and to find the footer
     * position.
     */
    private List<T> items;
    private LoadMoreListener loadMoreListener;

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    private boolean hasData;
    private boolean loadingFooterShown;
    private boolean loadMoreDisabled;

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int position);
    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent);

    public RealmLoadMoreAdapter(@Nullable OrderedRealmCollection<T> items, @NonNull RecyclerView recyclerView) {
        // true turns on Realm auto-updates, so the superclass reports collection changes to the
        // RecyclerView.
        super(items, true);
        this.items = items;
        // With a null collection, scrolling never asks for more until setHasData(true) is called.
        this.hasData = items != null;
        this.loadMoreDisabled = false;

        // Load-more paging works only with linear and grid layout managers.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager || recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // GridLayoutManager extends LinearLayoutManager, so the linear test already matches
            // grids; with any other manager no scroll listener is added.
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    super.onScrolled(view, dx, dy);
                    if (!hasData)
                        return;

                    // Only downward scrolls (positive dy) count, so scrolling back up near the end
                    // asks for nothing.
                    if (!loadMoreDisabled && dy > 0) {
                        visibleItemCount = layoutManager.getChildCount();
                        totalItemCount = layoutManager.getItemCount();
                        if (layoutManager instanceof GridLayoutManager)
                            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        else
                            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();

                        // Fires when the visible window reaches the end; for example, 10 children
                        // shown from position 40 out of 50 gives 50 >= 50.
                        if (!loadingFooterShown && (visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            if (loadMoreListener != null) {
                                // Notify an item was inserted so the loading footer shows at the bottom of the feed
                                view.post(() -> notifyLastItemInserted());
                                loadMoreListener.onLoadMore();
                            }
                            // The flag is set even when no listener is registered, which blocks
                            // new triggers until hideLoadingFooter.
                            loadingFooterShown = true;
                        }
                    }
                }

                private void notifyLastItemInserted() {
                    // The footer sits at index items.size(), just past the last real item.
                    notifyItemInserted(items.size());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows only need their bar set to indeterminate; every other holder is bound by the
        // subclass.
        if (holder instanceof RealmLoadMoreAdapter.LoadingViewHolder) {
            RealmLoadMoreAdapter.LoadingViewHolder loadingViewHolder = (RealmLoadMoreAdapter.LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
        else {
            bindItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type gets the loading footer layout.
        if (viewType == VIEW_TYPE_ITEM)
            return createItemViewHolder(parent);

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_footer, parent, false);
        return new LoadingViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last item, that is the footer at items.size(), use the loading view
        // type.
        return position < items.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        if (items == null)
            return 0;

        // One extra row is reported while the footer is shown.
        return loadingFooterShown ? items.size() + 1 : items.size();
    }

    protected List<T> getItems() {
        return items;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * While disabled, scroll events trigger neither the footer nor the listener.
     */
    public void setLoadMoreDisabled(boolean loadMoreDisabled) {
        this.loadMoreDisabled = loadMoreDisabled;
    }

    /**
     * Removes the footer row at index items.size() only if it was shown; with no footer, this only
     * leaves the flag false. Afterwards, the next scroll to the end can start another load.
     */
    public void hideLoadingFooter() {
        if (loadingFooterShown) {
            notifyItemRemoved(items.size());
        }

        loadingFooterShown = false;
    }
}
