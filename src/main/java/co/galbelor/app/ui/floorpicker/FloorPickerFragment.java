/*
 * Lists a house's floors and lets the user pick one, cancel, or open the screen for adding a
 * floor. Each action goes to FloorPickerPresenter, which answers through the FloorPickerView
 * methods. The floors are reloaded on every resume from the house id in "ARG_VIEW_ID". A floor
 * picked from the list, or one returned by the add screen through onActivityResult, ends the
 * activity with its local id under "EXTRA_LOCAL_ID".
 */
package co.galbelor.app.ui.floorpicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

import io.realm.OrderedRealmCollection;

public class FloorPickerFragment extends MvpFragment implements FloorPickerView {
    @BindView(R.id.recycler_view)
    RecyclerView mRv;
    @BindView(R.id.cancel_image_view)
    ImageView cancelImageView;
    @BindView(R.id.add_layout)
    RelativeLayout addLayout;

    /**
     * Replaced by every showFloors call, and one such call follows each resume.
     */
    private FloorsListAdapter adapter;

    /**
     * The floor listener is handed to each new adapter; the other two are attached in
     * onViewCreated.
     */
    private FloorsListAdapter.FloorClickListener floorClickListener = floor -> onFloorClick(floor);
    private View.OnClickListener cancelClickListener = view -> onCancelClick(view);
    private View.OnClickListener addClickListener = view -> onAddClick(view);

    private void onFloorClick(RFloor floor) {
        ((FloorPickerPresenter) presenter).onFloorSelected(floor);
    }

    private void onCancelClick(View view) {
        ((FloorPickerPresenter) presenter).onCancel();
    }

    private void onAddClick(View view) {
        ((FloorPickerPresenter) presenter).onAddClick();
    }

    public static FloorPickerFragment newInstance(String houseViewId) {
        FloorPickerFragment fragment = new FloorPickerFragment();
        Bundle args = new Bundle();
        args.putString("ARG_VIEW_ID", houseViewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showFloors(OrderedRealmCollection<RFloor> floors) {
        // The collection comes from the repository's getFloorsLive. A fresh adapter replaces the
        // previous one on each call, so returning to this screen rebinds the list to the newly
        // supplied collection.
        adapter = new FloorsListAdapter(floors, mRv, getActivity(), floorClickListener);
        mRv.setAdapter(adapter);
        adapter.setHasData(false);
    }

    @Override
    public void close() {
        requireActivity().finish();
    }

    @Override
    public void showFloorAdd(String houseId) {
        Navigator.openFloorAdd(this, houseId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // null means no id when the returned intent is null or lacks the extra.
        String roomId = null;
        if (data != null) {
            // "EXTRA_MESSAGE" is the key FloorAddFragment.finishWithResult writes the new floor's
            // id under; the presenter uses the request and result codes to decide whether to act
            // on it.
            roomId = data.getStringExtra("EXTRA_MESSAGE");
        }

        ((FloorPickerPresenter) presenter).onActivityResult(requestCode, resultCode, roomId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(2131427386, container, false);
        unbinder = ButterKnife.bind(this, view);

        // configure recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mRv.setLayoutManager(layoutManager);
        // setHasFixedSize tells RecyclerView that changes to its items do not change its own size,
        // so it can skip a full layout pass.
        mRv.setHasFixedSize(true);

        // The dividers follow the layout manager's vertical orientation and use a drawable taken
        // from resources.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRv.getContext(),
                layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), 2131165287));
        mRv.addItemDecoration(dividerItemDecoration);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(2131689626));

        // Because floors load on resume, the list is set up again whenever the screen comes back
        // to the foreground, including after the add screen closes.
        if (getArguments() != null) {
            String houseId = getArguments().getString("ARG_VIEW_ID");
            ((FloorPickerPresenter) presenter).loadFloors(houseId);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cancelImageView.setOnClickListener(cancelClickListener);
        addLayout.setOnClickListener(addClickListener);
    }

    @Override
    protected MvpView getPresenterView() {
        return getViewContract();
    }

    @Override
    public void finishWithResult(String localId) {
        Bundle bundle = new Bundle();
        // requireActivity throws if the fragment is not attached, rather than returning null.
        Activity activity = requireActivity();
        // The launching intent is reused as the result data, so its existing extras go back along
        // with the chosen floor's id.
        Intent intent = activity.getIntent();
        activity.setResult(Activity.RESULT_OK, intent);
        bundle.putString("EXTRA_LOCAL_ID", localId);
        intent.putExtras(bundle);
        activity.finish();
    }

    protected FloorPickerView getViewContract() {
        return this;
    }
}
