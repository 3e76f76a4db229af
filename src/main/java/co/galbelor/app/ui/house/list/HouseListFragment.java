/*
 * Displays the house list screen as the passive half of an MVP pair. Lifecycle callbacks, menu
 * items, search input, swipe-to-refresh and adapter row actions are all forwarded to
 * HouseListPresenter. The presenter answers through HouseListView to swap the adapter, toggle the
 * spinner and the placeholder, show dialogs and navigate. The presenter field comes from
 * MvpFragment and is cast to HouseListPresenter at every use. Bound views exist only between
 * onCreateView and unbind, and the adapter only after the first showHouses call, so methods that
 * touch them depend on that order.
 */
package co.galbelor.app.ui.house.list;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.paging.LoadMoreListener;
import co.galbelor.app.data.datasources.base.ApiException;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.ui.dialog.DialogCallback;

import com.skydoves.balloon.Balloon;

import io.realm.OrderedRealmCollection;

import java.util.HashMap;

/**
 * Shows the list of houses.
 */
public class HouseListFragment extends MvpFragment implements HouseListView {

    @BindView(R.id.rv_housesList)
    RecyclerView mRv;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mRefresh;

    @BindView(R.id.placeholderlayout)
    View mEmptyState;

    @BindView(R.id.new_property)
    AppCompatButton newPropertyBtn;

    /**
     * Holds the last value the adapter reported through onEmptyChanged, routed in by
     * setSearchActive; it is not set from the search view.
     */
    private boolean searchActive = false;

    /**
     * Last empty flag the presenter pushed through setEmptyState; updateEmptyState combines it
     * with searchActive.
     */
    private boolean listEmpty = false;

    /**
     * Recreated on every showHouses call and null before the first one, which is why
     * setLoadMoreDisabled and onConfigurationChanged check it first.
     */
    private HouseListAdapter adapter;

    /**
     * Row callbacks handed to each new adapter in showHouses; they either update local state, open
     * a dialog or screen, or forward to the presenter.
     */
    private HouseListAdapter.OnHouseActionListener houseActionListener = new HouseListAdapter.OnHouseActionListener() {
        @Override
        public void onEmptyChanged(boolean empty) {
            // The adapter's emptiness goes into searchActive, so the placeholder appears only when
            // both the adapter and the presenter report empty.
            setSearchActive(empty);
        }

        @Override
        public void onActivationChanged(RHouse house, final boolean active) {
            // Title, message, button text and dialog id are all chosen by the same active flag, so
            // these four must stay in step.
            final int title = active ? R.string.activation_dialog_title : R.string.deactivation_dialog_title;
            final int message = active ? R.string.activation_dialog_message : R.string.deactivation_dialog_message;
            // The presenter's onActivityResult matches these ids: a confirmed 9823 calls
            // activateHouse, a confirmed 8452 calls deactivateHouse, and a cancel of either
            // redraws the rows.
            final int dialogId = active ? 9823 : 8452;
            DialogCallback callback = new DialogCallback();
            // The remote id travels inside the dialog and returns as EXTRA_DIALOG_PARAMETERS; if
            // the presenter gets no callback back, it only redraws the rows.
            callback.setHouseId(house.getRemoteID());
            final int btn = active ? R.string.activation_dialog_activate : R.string.deactivation_dialog_confirm_button;
            Navigator.showDialog(HouseListFragment.this, R.drawable.icon_warning, getString(title), getString(message), getString(btn), null, dialogId, callback);
        }

        @Override
        public void onStartTourRequested(RHouse house) {
            // The analytics event is logged first, then the house's viewer URL opens in a web view
            // titled with the house name.
            AppUtils.logEvent(getString(R.string.event_result_matterport_opd));
            Navigator.openWebView(HouseListFragment.this, house.getViewerUrl(), house.getName());
        }

        @Override
        public void onHouseSelected(RHouse house) {
            ((HouseListPresenter) presenter).onHouseClicked(house);
        }
    };

    private View.OnClickListener newPropertyClickListener = this::onNewPropertyClicked;

    private void onNewPropertyClicked(View view) {
        ((HouseListPresenter) presenter).onNewPropertyRequested();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> HouseListFragment.this.onRefresh();

    private void onRefresh() {
        ((HouseListPresenter) presenter).reloadHouses();
    }

    private void showLoginTooltip() {
        // Looked up through the activity rather than this fragment's layout. The item survives
        // onCreateOptionsMenu only for guests, and the presenter uses the view only for guests.
        View view = requireActivity().findViewById(R.id.menu_close);
        ((HouseListPresenter) presenter).showLoginTooltip(view);
    }

    private void showRefreshing() {
        mRefresh.setRefreshing(true);
    }

    /**
     * Creates new instance of {@link HouseListFragment}
     *
     * @return a new instance of house list fragment
     */
    public static HouseListFragment newInstance() {
        return new HouseListFragment();
    }

    private void updateEmptyState() {
        // Example: searchActive true and listEmpty false keeps the placeholder GONE; only when
        // both are true does it become VISIBLE.
        boolean showEmpty = searchActive && listEmpty;
        // mEmptyState is null before binding and after unbind, so presenter calls outside the
        // view's lifetime change nothing.
        if (mEmptyState != null) {
            mEmptyState.setVisibility(showEmpty ? View.VISIBLE : View.GONE);
        }
    }

    private void setupLayoutManager() {
        // Example: a value of 1 gives a vertical list and 3 gives a three-column grid; zero or
        // negative values also fall back to the list.
        int columnCount = getResources().getInteger(R.integer.grid_column_count);
        RecyclerView.LayoutManager lm;
        if (columnCount <= 1) {
            lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        } else {
            lm = new GridLayoutManager(context, columnCount);
        }

        mRv.setLayoutManager(lm);
    }

    @Override
    public void setLoadMoreDisabled(boolean loadMoreDisabled) {
        // This is ignored until showHouses has created the adapter. The footer is hidden first,
        // then the adapter's setLoadMoreDisabled gets the same flag: true stops paging, false lets
        // scrolling load the next page.
        if (adapter != null) {
            adapter.hideLoadingFooter();
            adapter.setLoadMoreDisabled(loadMoreDisabled);
        }
    }

    @Override
    public void showConfirmDialog() {
        // Dialog id 5145 comes back in the presenter's onActivityResult, which opens Wi-Fi
        // settings when the dialog is confirmed.
        Navigator.showDialogWithFlag(this, R.drawable.icon_warning, getString(R.string.confirm_delete_dialog_title), getString(R.string.confirm_delete_dialog_message), getString(R.string.confirm), null, 5145, true);
    }

    @Override
    public void showLoadError() {
        Navigator.showIconDialog(this, R.drawable.icon_warning, getString(R.string.error_open_house_dialog_title), getString(R.string.error_open_house_dialog_message), null);
    }

    @Override
    public void openHouse(String houseId) {
        // Opening without extras takes the same navigation path with a null map.
        openHouseWithExtras(houseId, null);
    }

    @Override
    public void openHouseWithExtras(String houseId, HashMap<String, Object> extras) {
        Navigator.openHouseDetail(this, houseId, extras);
    }

    @Override
    public void openPropertyWizard() {
        Navigator.openHouseCreationStep0(this);
    }

    @Override
    public void showHouses(OrderedRealmCollection<RHouse> results) {
        // Each call builds a new adapter over the given live Realm results, so a search change or
        // rebind always starts from a fresh adapter and fresh callbacks.
        adapter = new HouseListAdapter(results, mRv, getActivity(), houseActionListener);
        mRv.setAdapter(adapter);
        // The presenter implements LoadMoreListener, so reaching the end of the list calls its
        // onLoadMore, which advances the page before fetching.
        adapter.setLoadMoreListener((LoadMoreListener) presenter);
    }

    @Override
    public void closeScreen() {
        // Login is started before the hosting activity finishes, so the list screen does not stay
        // behind it.
        Navigator.openLogin(this);
        requireActivity().finish();
    }

    @Override
    public void showError(Throwable throwable) {
        adapter.hideLoadingFooter();
        // Non-API failures and API failures with status 404 end paging without a message; any
        // other status, or a null throwable, goes to the base handler. Example: a 404 while
        // loading page 3 just disables load-more, while a 500 is shown by super.showError.
        if (throwable != null && (!(throwable instanceof ApiException) || ((ApiException) throwable).getStatusCode() == 404)) {
            adapter.setLoadMoreDisabled(true);
        } else {
            super.showError(throwable);
        }
    }

    @Override
    public void setEmptyState(boolean empty) {
        listEmpty = empty;
        updateEmptyState();
    }

    @Override
    public void showSyncError() {
        Navigator.showIconDialog(this, R.drawable.icon_warning, getString(R.string.sync_error_dialog_title), getString(R.string.sync_error_dialog_message), null);
    }

    @Override
    public void scrollToTop() {
        mRv.smoothScrollToPosition(0);
    }

    @Override
    protected MvpView getPresenterView() {
        return asView();
    }

    @Override
    public void openWifiSettings() {
        Navigator.openWifiSettings(this);
    }

    @Override
    public void showBalloon(View view) {
        // Skipped once the view is detached, since the presenter delivers this after a delayed
        // stream.
        if (isViewAttached()) {
            // Tied to this fragment's lifecycle through setLifecycleOwner. Showing it again
            // dismisses the earlier copy, and touches outside it do not close it.
            Balloon balloon = new Balloon.Builder(requireContext())
                    .setArrowSize(10)
                    .setArrowOrientation(com.skydoves.balloon.ArrowOrientation.TOP)
                    .setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR)
                    .setIsVisibleArrow(true)
                    .setTextSize(15f)
                    .setPadding(4)
                    .setCornerRadius(4f)
                    .setAlpha(0.95f)
                    .setText(getString(R.string.map_text_edit_balloon))
                    .setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorRed))
                    .setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.FADE)
                    .setLifecycleOwner(this)
                    .setDismissWhenShowAgain(true)
                    .setDismissWhenTouchOutside(false)
                    .setMarginLeft(14).setMarginRight(14)
                    .build();
            // Anchored below the given view, with the arrow on top pointing up at it.
            balloon.showAlignBottom(view);
        }
    }

    @Override
    public void hideRefreshing() {
        mRefresh.setRefreshing(false);
    }

    @Override
    public void startRefreshing() {
        // Posted to the SwipeRefreshLayout's message queue rather than set directly, so the
        // spinner turns on on the UI thread after work already queued for that view.
        mRefresh.post(this::showRefreshing);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling runs first; the presenter then dispatches on request code and dialog
        // id.
        super.onActivityResult(requestCode, resultCode, data);
        ((HouseListPresenter) presenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count resource can resolve differently for the new configuration, so the
        // layout manager is rebuilt and the rows redrawn.
        setupLayoutManager();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        // Component injection runs before the menu and view callbacks that use the presenter.
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_options_menu, menu);
        Activity activity = requireActivity();
        // Items kept: guests keep menu_close only, non-guests whose session.isLocked() is false
        // keep neither, and everyone else keeps sync_detail only.
        if (((HouseListPresenter) presenter).isGuest()) {
            menu.removeItem(R.id.sync_detail);
        } else if (!((HouseListPresenter) presenter).hasCachedHouses()) {
            menu.removeItem(R.id.sync_detail);
            menu.removeItem(R.id.menu_close);
        } else {
            menu.removeItem(R.id.menu_close);
        }

        SearchView searchView;
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        // The action view may be null if the search item has none, and then all search wiring is
        // skipped.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.search_hint));
            // The searchable configuration is taken from the hosting activity's component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    ((HouseListPresenter) presenter).onSearchQueryChanged(newText);
                    // Returning true marks the change as handled; the presenter only re-filters
                    // local live results here.
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(final String query) {
                    // Focus is cleared before the presenter starts the page-1 server reload.
                    searchView.clearFocus();
                    ((HouseListPresenter) presenter).onSearchSubmitted();
                    // The submitted query is sent as the text parameter of the analytics event.
                    AppUtils.logEventWithParams(getString(R.string.event_list_query_search), new HashMap<String, String>() {{
                        put("text", query);
                    }});
                    return true;
                }
            });

            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menu_search),
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            return true;  // Return true to expand action view
                        }

                        // Collapsing hands off to the presenter, which clears the query, rebinds
                        // the full list and reloads from page 1.
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            ((HouseListPresenter) presenter).onSearchCollapsed();
                            return true;  // Return true to collapse action view
                        }
                    });
        }

        // Posted so showLoginTooltip runs after this method returns and the menu just built can be
        // found; new Handler() uses the current thread's looper.
        Handler handler = new Handler();
        handler.post(this::showLoginTooltip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_list, container, false);
        // ButterKnife fills the four bound fields here and the base fragment keeps the unbinder,
        // so anything touching those fields must run after this line.
        unbinder = ButterKnife.bind(this, view);
        setupLayoutManager();
        // Tells RecyclerView that adapter changes do not change its own size.
        mRv.setHasFixedSize(true);
        mRefresh.setOnRefreshListener(refreshListener);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Both known items are forwarded to the presenter and the base result is still returned;
        // other ids reach only the base.
        switch (id) {
            case R.id.sync_detail: {
                ((HouseListPresenter) presenter).checkHasHouseSync();
                break;
            }
            case R.id.menu_close: {
                ((HouseListPresenter) presenter).onCloseClicked();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen name is reported before the presenter decides whether to reload.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_property_list));
        ((HouseListPresenter) presenter).onResumeRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has bound newPropertyBtn.
        newPropertyBtn.setOnClickListener(newPropertyClickListener);
    }

    @Override
    public void showWizardDialog() {
        // Dialog id 9876 is handled in the presenter's onActivityResult, which opens the sync
        // screen when the dialog is confirmed.
        Navigator.showIconDialogWithStyle(this, R.drawable.icon_warning, getString(R.string.no_sync_dialog_title), getString(R.string.no_sync_dialog_message), getString(R.string.no_sync_dialog_button), 9876);
    }

    @Override
    public void showRefreshError() {
        Navigator.showIconDialog(this, R.drawable.icon_warning, getString(R.string.error_refresh_house_dialog_title), getString(R.string.error_refresh_house_dialog_message), null);
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void openSync() {
        Navigator.openSync(this);
    }

    public void setSearchActive(boolean active) {
        searchActive = active;
        updateEmptyState();
    }

    @Override
    public void showMessage() {
        // The presenter calls this when a load fails with NO_NETWORK.
        showMessageRes(R.string.search_message_offline);
    }

    /**
     * Supplies this fragment as the presenter's view through getPresenterView. Subclasses can override it.
     */
    protected HouseListView asView() {
        return this;
    }
}
