/*
 * Shows one house in two parts: header views with its counts, status, reference code and floor
 * name, and a RecyclerView listing its RView items with pull-to-refresh. Clicks and refresh
 * gestures go to the presenter, which calls back through the HouseDetailView methods such as
 * showHouse, showViews and setFloorName. The house id travels in the arguments set by newInstance
 * and is handed to the presenter in onViewCreated; onResume then asks it to refresh from the
 * database. The empty state view depends on two flags, one reported by the adapter and one set by
 * the presenter, and is updated on a posted message.
 */
package co.galbelor.app.ui.house.detail.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.HouseStatus;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.navigation.Navigator;

import io.realm.OrderedRealmCollection;

/**
 * Fragment that shows the details of a house with the list of its views.
 */
public class HouseDetailFragment extends MvpFragment implements HouseDetailView {

    //arguments
    private static final String ARG_HOUSE_ID = "ARG_HOUSE_ID";

    /**
     * Replaced on each showViews call and null until the first one, which onConfigurationChanged
     * checks before notifying it.
     */
    private ViewsListAdapter adapter;

    /**
     * If list is empty or not.
     */
    private boolean listEmpty = false;

    /**
     * Whether to show an empty state view when list is empty or not.
     */
    private boolean emptyStateEnabled = false;

    /**
     * Listener for adapter events.
     */
    private ViewsListAdapter.Listener viewsListener = new ViewsListAdapter.Listener() {
        // Called from the adapter's getItemCount, so it can arrive many times with the same value;
        // onListEmptyChanged defers the visible work.
        @Override
        public void onEmptyChanged(boolean isEmpty) {
            onListEmptyChanged(isEmpty);
        }

        // Hands the clicked item and the current context to the presenter; the fragment itself
        // takes no other action.
        @Override
        public void onViewSelected(RView view) {
            ((HouseDetailPresenter) presenter).onViewClick(getContext(), view);
        }
    };

    /**
     * Listener for {@link SwipeRefreshLayout} events.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = this::onRefreshRequested;

    /**
     * Each listener below forwards to its matching on...Clicked method and is attached to its view
     * in onViewCreated.
     */
    private View.OnClickListener floorClickListener = this::onFloorClicked;
    private View.OnClickListener newViewClickListener = this::onNewViewClicked;
    private View.OnClickListener selectStartClickListener = this::onSelectStartClicked;
    private View.OnClickListener updateDraftClickListener = this::onUpdateDraftClicked;
    private View.OnClickListener refErrorClickListener = this::onRefErrorClicked;

    /**
     * Posts the empty state update to the handler.
     */
    private void postEmptyStateUpdate() {
        // new Handler() uses the calling thread's looper; a zero delay still defers
        // applyEmptyState until the current message has finished, for example a layout pass that
        // called getItemCount.
        new Handler().postDelayed(this::applyEmptyState, 0);
    }

    /**
     * Creates and sets {@link GridLayoutManager} to {@link RecyclerView} or
     * {@link LinearLayoutManager}, depending on column support of resources
     */
    private void configureLayoutManager() {
        // The column count is a resource, so it can differ by screen size or orientation: 1 gives
        // a vertical list, 3 gives a three-column grid, and any value of 1 or less, including 0,
        // falls back to the linear list.
        int columns = getResources().getInteger(R.integer.bind_code_views_columns_count);
        RecyclerView.LayoutManager layoutManager;
        if (columns <= 1) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                    false);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }
        mRv.setLayoutManager(layoutManager);
    }

    /////////LISTENERS

    /**
     * Triggered when {@link SwipeRefreshLayout} receives refresh request.
     */
    private void onRefreshRequested() {
        ((HouseDetailPresenter) presenter).reloadHouse();
    }

    /**
     * Triggered when user clicks {@link HouseDetailFragment#floorNameLayout}
     */
    private void onFloorClicked(View view) {
        ((HouseDetailPresenter) presenter).openHouseEditor();
    }

    /**
     * Triggered when user clicks {@link HouseDetailFragment#newViewBtn}
     */
    private void onNewViewClicked(View view) {
        ((HouseDetailPresenter) presenter).openFloorDetail();
    }

    /**
     * Triggered when user clicks {@link HouseDetailFragment#selectStartViewBtn}
     */
    private void onSelectStartClicked(View view) {
        ((HouseDetailPresenter) presenter).openFloorPreview();
    }

    /**
     * Triggered when user clicks {@link HouseDetailFragment#updateHouseDraftBtn}
     */
    private void onUpdateDraftClicked(View view) {
        // Only shows the dialog; the last argument is passed to Navigator unchanged, and any
        // result that reaches onActivityResult is forwarded to the presenter.
        Navigator.showIconDialogWithStyle(this, R.drawable.ic_mw_info,
                getString(R.string.menu_status_need_update),
                getString(R.string.publish_house_message),
                getString(R.string.publish_house_update_btn), 9786);
    }

    /**
     * Triggered when user clicks {@link HouseDetailFragment#refErrorBtn}
     */
    private void onRefErrorClicked(View view) {
        // The dialog, the reference deletion and the hiding of both reference views happen in one
        // click, so the header drops the reference at once instead of waiting for the next
        // showHouse.
        Navigator.showIconDialogWithFlag(this, R.drawable.ic_mw_info,
                getString(R.string.msg_ref_invalid), getString(R.string.msg_ref_invalid_detail),
                getString(R.string.msg_ok), true);
        ((HouseDetailPresenter) presenter).deleteReference();
        refTextView.setVisibility(View.GONE);
        refErrorBtn.setVisibility(View.GONE);
    }

    /////////UI

    /**
     * Shows the list and hides the empty state or vice versa, depending on
     * {@link HouseDetailFragment#listEmpty} and {@link HouseDetailFragment#emptyStateEnabled} variables.
     */
    private void applyEmptyState() {
        // Both flags must be true: an empty list with emptyStateEnabled false keeps the empty view
        // hidden. The null check covers a posted run that arrives after unbind has cleared the
        // bound views.
        boolean showEmptyState = listEmpty && emptyStateEnabled;
        if (mEmptyState != null) {
            mEmptyState.setVisibility(showEmptyState ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the item refreshing in {@link SwipeRefreshLayout}.
     */
    private void startRefreshing() {
        // Reached only through mRefresh.post in showRefreshing.
        mRefresh.setRefreshing(true);
    }

    /////////INIT

    public HouseDetailFragment() {
        //empty
    }

    /**
     * The only place the house id is put into the arguments that onViewCreated reads; a fragment
     * made with the empty constructor loads no house.
     */
    public static HouseDetailFragment newInstance(String houseId) {

        Bundle args = new Bundle();
        args.putString(ARG_HOUSE_ID, houseId);

        HouseDetailFragment fragment = new HouseDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called when list is empty or not.
     */
    public void onListEmptyChanged(boolean isEmpty) {
        // Only records the flag; the visible change waits for the posted applyEmptyState, which
        // also reads emptyStateEnabled.
        listEmpty = isEmpty;
        postEmptyStateUpdate();
    }

    /**
     * Checks changes in ref. error field and show the message.
     */
    public void updateRefError(RHouse house){
        // Needs a non-null house. Three outcomes: no error and an empty ref hides both views; no
        // error with a ref shows it formatted into msg_ref_code; any error value shows the error
        // button and replaces the text with the invalid-reference title.
        if (house.getRefErrorRaw() == null) {
            refErrorBtn.setVisibility(View.GONE);

            if (TextUtils.isEmpty(house.getRef())) {
                refTextView.setVisibility(View.GONE);
            } else {
                refTextView.setVisibility(View.VISIBLE);
                refTextView.setText(getString(R.string.msg_ref_code, house.getRef()));
            }
        } else {
            refErrorBtn.setVisibility(View.VISIBLE);

            refTextView.setVisibility(View.VISIBLE);
            refTextView.setText(getString(R.string.msg_ref_invalid_title));
        }
    }

    //////////VIEW
    @Override
    public void openStartViewSelection(String houseId, String floorId) {
        // The floorId argument is not used; only the start view selection for houseId is opened.
        Navigator.openStartViewSelection(this, houseId);
    }

    @Override
    public void openViewCategory(String houseId, String floorId) {
        Navigator.openViewCategory(this, houseId, floorId);
    }

    @Override
    public void showViews(OrderedRealmCollection<RView> views) {
        // Each call builds a new adapter over the given Realm collection and replaces the old one;
        // the false argument leaves dimInactive off, so no item is faded.
        adapter = new ViewsListAdapter(views, mRv, getActivity(), viewsListener, false);

        mRv.setAdapter(adapter);

        adapter.setHasData(false);
    }

    @Override
    public void openView360(String viewId) {
        Navigator.openView360ForCode(this, viewId);
    }

    @Override
    public void setEmptyStateEnabled(boolean enabled) {
        // Stored and applied through the same deferred path as the adapter's empty flag.
        emptyStateEnabled = enabled;
        postEmptyStateUpdate();
    }

    @Override
    public void scrollToTop() {
        mRv.smoothScrollToPosition(0);
    }

    @Override
    protected MvpView getPresenterView() {
        getDetailView();
        return this;
    }

    @Override
    public void hideRefreshing() {
        // Applied directly, unlike showRefreshing, which posts its change.
        mRefresh.setRefreshing(false);
    }

    @Override
    public void showDialog(String message, String caption) {
        // Shows the message and caption through Navigator's web view screen; the final flag is
        // passed through.
        Navigator.openWebViewWithOptions(this, message, caption, true);
    }

    @Override
    public void openFloorPicker(String houseId) {
        Navigator.openFloorPicker(this, houseId);
    }

    @Override
    public void showRefreshing() {
        // Posting to the SwipeRefreshLayout delays setRefreshing(true) until that view runs its
        // queued messages, so a call made while the view is still being set up still shows the
        // spinner.
        mRefresh.post(this::startRefreshing);
    }

    @Override
    public void setFloorName(String floorName) {
        // Null and empty names both show " - "; other names are upper-cased with the default
        // locale, for example "ground" becomes "GROUND".
        if (TextUtils.isEmpty(floorName)) {
            floorNameTextView.setText(" - ");
        } else {
            floorNameTextView.setText(floorName.toUpperCase());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to the presenter after the superclass has
        // seen it.
        super.onActivityResult(requestCode, resultCode, data);
        ((HouseDetailPresenter) presenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-reads the column count for the new configuration and installs a new layout manager;
        // the adapter is then notified so every row rebinds under it.
        configureLayoutManager();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on options menu callbacks, and the component's inject call fills dependencies
        // before any view is created.
        setHasOptionsMenu(true);
        createComponent().inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_house_detail, container, false);
        // The returned Unbinder is kept in the inherited field so the bindings can be cleared
        // later.
        unbinder = ButterKnife.bind(this, v);

        // Specify RecyclerView properties
        configureLayoutManager();
        // Declares that item changes do not change the RecyclerView's own size.
        mRv.setHasFixedSize(true);

        mRefresh.setOnRefreshListener(refreshListener);

        return v;
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one right after onViewCreated's loadHouse, so
        // the screen picks up database changes made while another screen was in front.
        super.onResume();
        ((HouseDetailPresenter) presenter).refreshFromDb();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Listeners are attached here because the bound views exist only after onCreateView.
        floorNameLayout.setOnClickListener(floorClickListener);
        newViewBtn.setOnClickListener(newViewClickListener);
        selectStartViewBtn.setOnClickListener(selectStartClickListener);
        updateHouseDraftBtn.setOnClickListener(updateDraftClickListener);
        // Both buttons start hidden; showHouse decides their visibility once a house arrives.
        updateHouseDraftBtn.setVisibility(View.GONE);
        selectStartViewBtn.setVisibility(View.GONE);

        refErrorBtn.setOnClickListener(refErrorClickListener);

        // Initial tasks
        if (getArguments() != null) {
            // Without arguments no house is loaded and the header keeps its layout defaults.
            String houseId = getArguments().getString(ARG_HOUSE_ID);
            ((HouseDetailPresenter) presenter).loadHouse(houseId);
        }
    }

    @Override
    public void showHouse(RHouse house) {
        // A null house leaves every view as it was.
        if (null != house) {
            if (house.hasLocalChanges()) {
                statusTextView.setVisibility(View.VISIBLE);
            } else {
                statusTextView.setVisibility(View.GONE);
            }

            // The start view button needs no local changes and at least one view: 3 views with no
            // local changes shows it, while local changes or 0 views hide it.
            if (!house.hasLocalChanges() && house.getTotalViewsCount() != 0) {
                selectStartViewBtn.setVisibility(View.VISIBLE);
            } else {
                selectStartViewBtn.setVisibility(View.GONE);
            }

            floorsCountTextView.setText(Integer.toString(house.getTotalFloorsCount()));
            viewsCountTextView.setText(Integer.toString(house.getTotalViewsCount()));

            //update reference
            updateRefError(house);

            // Only NEED_UPDATE shows the draft update button; PUBLISHED, WORKING and any other
            // status hide it.
            if (house.getHouseStatus() == HouseStatus.PUBLISHED) {
                updateHouseDraftBtn.setVisibility(View.GONE);
            } else if (house.getHouseStatus() == HouseStatus.NEED_UPDATE) {
                updateHouseDraftBtn.setVisibility(View.VISIBLE);
            } else if (house.getHouseStatus() == HouseStatus.WORKING) {
                updateHouseDraftBtn.setVisibility(View.GONE);
            } else {
                updateHouseDraftBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns this fragment typed as the view contract; getPresenterView calls it and then returns
     * the fragment itself.
     */
    protected HouseDetailView getDetailView() {
        return this;
    }

    //////BIND
    @BindView(R.id.r_house_views_rv)
    RecyclerView mRv;
    @BindView(R.id.r_house_views_refresh)
    SwipeRefreshLayout mRefresh;
    @BindView(R.id.view_empty)
    View mEmptyState;
    @BindView(R.id.fh_reference)
    TextView refTextView;
    @BindView(R.id.fh_reference_btn)
    Button refErrorBtn;
    @BindView(R.id.fh_status)
    TextView statusTextView;
    @BindView(R.id.fh_floor_layout)
    RelativeLayout floorNameLayout;
    @BindView(R.id.fh_floor_name)
    TextView floorNameTextView;
    @BindView(R.id.fh_floors_value)
    TextView floorsCountTextView;
    @BindView(R.id.fh_view_value)
    TextView viewsCountTextView;

    /**
     * The three buttons below are shown or hidden by onViewCreated and showHouse.
     */
    @BindView(R.id.fh_create_view)
    AppCompatButton newViewBtn;
    @BindView(R.id.fh_select_start)
    AppCompatButton selectStartViewBtn;
    @BindView(R.id.fh_update_house_draft)
    AppCompatButton updateHouseDraftBtn;
}
