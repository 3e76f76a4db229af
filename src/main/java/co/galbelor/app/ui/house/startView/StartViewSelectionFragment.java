/*
 * Lets the user pick one view of a house floor as the start view. The floor's views appear as a
 * list or grid under a floor-name header that can be tapped. The presenter drives the screen
 * through StartViewSelectionView: it sets the floor name, the no-views flag and the live views,
 * and asks for an error dialog, a scroll or a finish. Row taps and list emptiness arrive through
 * the adapter listener. Floor picks and dialog results arrive through onActivityResult, which
 * forwards them to the presenter.
 */
package co.galbelor.app.ui.house.startView;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.ui.house.detail.views.ViewsListAdapter;

import io.realm.OrderedRealmCollection;

public class StartViewSelectionFragment extends MvpFragment implements StartViewSelectionView {

    @BindView(R.id.rv)
    RecyclerView mRv;
    @BindView(R.id.empty_state)
    View mEmptyState;
    @BindView(R.id.floor_name_relative_layout)
    RelativeLayout floorNameLayout;
    @BindView(R.id.floor_name_text_view)
    TextView floorNameTextView;

    private ViewsListAdapter adapter;

    /**
     * The empty state shows only when both are true: the adapter reports an empty list and the
     * presenter says the floor has no views. Both start false, so nothing shows before the first
     * reports.
     */
    private boolean listEmpty = false, noViews = false;

    public StartViewSelectionFragment() {
        // Required empty public constructor
    }

    public static StartViewSelectionFragment newInstance(String houseId) {
        StartViewSelectionFragment fragment = new StartViewSelectionFragment();
        Bundle args = new Bundle();
        // The house id is stored under ARG_FLOOR_ID, and onResume reads that same key back and
        // passes the value to the presenter as the house id.
        args.putString("ARG_FLOOR_ID", houseId);
        fragment.setArguments(args);
        return fragment;
    }

    private View.OnClickListener floorNameClickListener = this::onFloorNameClicked;

    private void onFloorNameClicked (View view){
        ((StartViewSelectionPresenter)presenter).onFloorNameSelected();
    }

    private void updateEmptyState(){
        boolean shouldShow = listEmpty && noViews;
        // unbind sets mEmptyState to null, so an update posted before the view was destroyed may
        // run afterwards and must skip.
        if (mEmptyState != null) {
            mEmptyState.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        }
    }

    private void scheduleEmptyStateUpdate(){
        // A zero delay still defers the update to a later pass of this thread's message loop, so
        // flags set together in one pass reach the view once, after both are set.
        Handler handler = new Handler();
        handler.postDelayed(this::updateEmptyState, 0);
    }

    public void onListEmptyChanged(boolean empty) {
        this.listEmpty = empty;
        scheduleEmptyStateUpdate();
    }

    private void setupLayoutManager(){
        // grid_span 1 or less gives a vertical single-column list; grid_span 3 gives a
        // three-column grid.
        int gridSpan = getResources().getInteger(R.integer.grid_span);
        RecyclerView.LayoutManager rvLayoutManager;
        if (gridSpan <= 1) {
            rvLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        } else {
            rvLayoutManager = new GridLayoutManager(context, gridSpan);
        }

        mRv.setLayoutManager(rvLayoutManager);
    }

    private ViewsListAdapter.Listener adapterListener = new ViewsListAdapter.Listener() {
        @Override
        public void onEmptyChanged(boolean isEmpty) {
            onListEmptyChanged(isEmpty);
        }

        // The presenter receives the tapped view's remote id and sends the start-view request for
        // the current house.
        @Override
        public void onViewSelected(RView view) {
            ((StartViewSelectionPresenter) presenter).selectStartView(view.readRemoteID());
        }
    };

    @Override
    public void showErrorDialog() {
        // The dialog id 97245 is the same value the presenter compares with EXTRA_DIALOG_ID when
        // it decides whether to finish with a result.
        Navigator.showIconDialogWithStyle(this, R.drawable.ic_error_warning, getString(R.string.cant_set_as_start_view_title),
                getString(R.string.cant_set_as_start_view_choose_another_view), null, 97245);
    }

    @Override
    public void showViews(OrderedRealmCollection<RView> views) {
        // Each call replaces the previous adapter.
        adapter = new ViewsListAdapter(views, mRv, getActivity(), adapterListener, true);
        mRv.setAdapter(adapter);
    }

    @Override
    public void finishWithResult() {
        // The activity's own launch intent is returned as the result data, so the caller gets back
        // the extras it launched with, including EXTRA_HOUSE_ID.
        Intent data = getActivity().getIntent();
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void setNoViews(boolean noViews) {
        this.noViews = noViews;
        scheduleEmptyStateUpdate();
    }

    @Override
    public void scrollToTop() {
        mRv.smoothScrollToPosition(0);
    }

    @Override
    protected MvpView getPresenterView() {
        return getSelectionView();
    }

    protected StartViewSelectionView getSelectionView() {
        return this;
    }

    @Override
    public void openFloorPicker(String houseId) {
        Navigator.openFloorPicker(this,houseId);
    }

    @Override
    public void setFloorName(String floorName) {
        // A null or empty name shows a dash placeholder. Other names are upper-cased in the
        // default locale, so "Ground floor" becomes "GROUND FLOOR".
        if(TextUtils.isEmpty(floorName)) {
            floorNameTextView.setText(" - ");
        } else {
            floorNameTextView.setText(floorName.toUpperCase());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ((StartViewSelectionPresenter) presenter).onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // grid_span is read again because its resource value can differ in the new configuration.
        // The adapter then rebinds all rows under the new layout manager.
        setupLayoutManager();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start_view_selection, container, false);
        // Binding must come before setupLayoutManager and setHasFixedSize, which both use mRv. The
        // stored unbinder later sets the bound fields back to null.
        unbinder = ButterKnife.bind(this, v);
        setupLayoutManager();
        mRv.setHasFixedSize(true);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_set_home));
        // Runs on every resume. The presenter loads the house on the first call, and later calls
        // load only if its permissionsEnabled flag has been set again.
        if (getArguments() != null) {
            String floorId = getArguments().getString("ARG_FLOOR_ID");
            ((StartViewSelectionPresenter) presenter).initWithHouseId(floorId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header taps reach the presenter, which asks this view to open the floor picker for the
        // house. The picked floor comes back through onActivityResult.
        floorNameLayout.setOnClickListener(floorNameClickListener);
    }
}
