/*
 * Shows one house's photos in a three-column staggered grid, with the house name, photo count,
 * reference status and buttons for a new photo, an upload and a reference retry. The house id
 * comes from the arguments set by newInstance and is handed to the presenter in onViewCreated. The
 * presenter then pushes house updates and a live photo collection back through the PhotosView
 * methods. Button and grid taps go to the presenter, which picks the dialog or screen to show. The
 * empty-state view depends on two flags, one set by the adapter and one by the presenter, and is
 * refreshed by a posted message after either changes.
 */
package co.galbelor.app.ui.house.detail.photos;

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
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarBaseActivity;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.navigation.Navigator;
import co.galbelor.app.ui.category.CategoryCallback;
import co.galbelor.app.ui.dialog.DialogCallback;
import co.galbelor.app.util.ErrorUiHelper;

import com.google.android.material.button.MaterialButton;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;

import io.realm.OrderedRealmCollection;

import java.util.Locale;

public class HousePhotosFragment extends MvpFragment implements PhotosView {
    @BindView(R.id.rv)
    RecyclerView mRv;

    @BindView(R.id.v_empty_state)
    View mEmptyState;

    @BindView(R.id.tv_name)
    TextView nameTextView;

    @BindView(R.id.tv_ref)
    TextView refTextView;

    @BindView(R.id.btn_ref_error)
    Button refErrorBtn;

    @BindView(R.id.tv_photo_count)
    TextView photoCountTextView;

    @BindView(R.id.rl_photos)
    RelativeLayout bottomCardView;

    @BindView(R.id.btn_new_photo)
    AppCompatButton newPhotoBtn;

    @BindView(R.id.btn_upload_photo)
    MaterialButton uploadPhotoBtn;


    private boolean photosLoading = false;
    private boolean emptyFlag = false;

    private PhotosListAdapter adapter;

    /**
     * Adapter callbacks, each forwarded to the presenter; the presenter field is cast to
     * HousePhotosPresenter, so any other presenter type throws ClassCastException here.
     */
    private PhotosListAdapter.PhotoActionListener photoListener = new PhotosListAdapter.PhotoActionListener() {
        @Override
        public void onEmptyStateChanged(boolean isLoading) {
            // The adapter reports its loading state here, and it becomes one of the two flags that
            // updateEmptyState combines.
            setPhotoLoading(isLoading);
        }

        // A tap on the success sync control ends in the presenter's onPhotoError, which shows the
        // cannot-delete-photo dialog.
        @Override
        public void onSuccessSyncClick(RPhoto RPhoto) {
            ((HousePhotosPresenter) HousePhotosFragment.this.presenter).onPhotoError(RPhoto);
        }

        // A tap on the failure sync control asks the presenter for a delete confirmation, which
        // comes back as confirmDeletePhoto.
        @Override
        public void onFailureSyncClick(RPhoto RPhoto) {
            ((HousePhotosPresenter) HousePhotosFragment.this.presenter).requestPhotoDelete(RPhoto);
        }

        @Override
        public void onPhotoClick(RPhoto RPhoto) {
            ((HousePhotosPresenter) HousePhotosFragment.this.presenter).openPhoto(RPhoto);
        }

        // Returns the repository's category for the id directly, with no asynchronous step.
        @Override
        public RCategory getCategory(String categoryId) {
            return ((HousePhotosPresenter) HousePhotosFragment.this.presenter).getCategory(categoryId);
        }
    };

    /**
     * Listeners are kept in fields and attached in onViewCreated, after ButterKnife has bound the
     * buttons in onCreateView.
     */
    private View.OnClickListener newPhotoClickListener = v -> onNewPhotoClicked(v);


    private View.OnClickListener uploadClickListener = v -> onUploadClicked(v);
    private View.OnClickListener retryClickListener = v -> onRetryClicked(v);

    private void onNewPhotoClicked(View v){
        ((HousePhotosPresenter) presenter).onCreatePhotoWizard();
    }

    private void onUploadClicked(View v){
        ((HousePhotosPresenter) presenter).refreshHouse();
    }

    /**
     * Shows the request-sent dialog and asks the presenter to clear the house's reference error,
     * then hides the reference text and retry button at once instead of waiting for the next
     * showHouse.
     */
    private void onRetryClicked(View v){
        Navigator.showIconDialog(this, R.drawable.dialog_hourglass, getString(R.string.message_ref_sent_title),
                getString(R.string.message_ref_sent_message), null);
        ((HousePhotosPresenter) presenter).deleteRefError();
        refTextView.setVisibility(View.GONE);
        refErrorBtn.setVisibility(View.GONE);
    }

    /**
     * The empty state is visible only when both flags are true; for example photosLoading true
     * with emptyFlag false leaves it GONE.
     */
    private void updateEmptyState() {
        int visible = photosLoading && emptyFlag ? View.VISIBLE : View.GONE;
        // The view is null once bindings are cleared, and this can run from a posted message after
        // that.
        if (mEmptyState != null) {
            mEmptyState.setVisibility(visible);
        }
    }

    /**
     * new Handler() uses the calling thread's Looper, so the update runs on that thread after the
     * current message finishes rather than inside the caller; each call posts its own update.
     */
    private void scheduleEmptyStateUpdate() {
        Handler handler = new Handler();
        handler.postDelayed(() -> updateEmptyState(), 0);
    }

    private void setupRecyclerView() {
        // A new three-span vertical layout manager is set on every call, which
        // onConfigurationChanged relies on to redo the layout.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mRv.setLayoutManager(layoutManager);
        // The decoration is added only when none exists, so calling this again on a configuration
        // change does not stack extra spacing; the 16 is used as pixels by SpacingItemDecoration.
        if (mRv.getItemDecorationCount() == 0) {
            SpacingItemDecoration gridSpacingItemDecoration = new SpacingItemDecoration(16);
            mRv.addItemDecoration(gridSpacingItemDecoration);
        }
    }

    @Override
    public void showPhotoDetail(String localId) {
        Navigator.openPhotoDetail(this, localId);
    }

    @Override
    public void showDeleteConfirmation() {
        Navigator.showSimpleDialog(this, R.drawable.dialog_error, getString(R.string.cannot_delete_photo),
                getString(R.string.cant_delete_photo_existing_remote));
    }

    @Override
    public void showUploadSuccess() {
        Navigator.showIconDialog(this, R.drawable.dialog_check, getString(R.string.title_photos_uploaded),
                getString(R.string.message_photos_uploaded), null);
    }

    @Override
    public void showRequestSent() {
        Navigator.showIconDialog(this, R.drawable.dialog_check, getString(R.string.request_sent_message_title),
                getString(R.string.retrieve_photo_request_sent), null);
    }

    /**
     * Builds a tooltip with the new-picture message and shows it aligned to the bottom of the new
     * photo button.
     */
    @Override
    public void showNewPhotoTooltip() {
        Balloon balloon;
        Balloon.Builder builder = new Balloon.Builder(requireContext());
        builder.setArrowSize(10);
        builder.setArrowOrientation(com.skydoves.balloon.ArrowOrientation.BOTTOM);
        builder.setArrowPositionRules(com.skydoves.balloon.ArrowPositionRules.ALIGN_ANCHOR);
        builder.setIsVisibleArrow(true);
        builder.setTextSize(15f);
        builder.setPadding(4);
        builder.setCornerRadius(4f);
        builder.setAlpha(0.95f);
        builder.setText(getString(R.string.new_picture_message));
        builder.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent));
        builder.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.balloon_background));
        builder.setBalloonAnimation(BalloonAnimation.FADE);
        // Tying the balloon to this fragment's lifecycle lets the library dismiss it when the
        // fragment is destroyed.
        builder.setLifecycleOwner(this);
        // Showing it again dismisses the earlier one, while touches outside it do not dismiss it.
        builder.setDismissWhenShowAgain(true);
        builder.setDismissWhenTouchOutside(false);
        builder.setMarginLeft(14);
        builder.setMarginRight(14);

        balloon = builder.build();
        balloon.showAlignBottom(newPhotoBtn);
    }

    // region Photo Adapter
    @Override
    public void showPhotos(OrderedRealmCollection<RPhoto> photos) {
        // The adapter is built only on the first call for each view. Later calls are ignored and
        // keep the first collection.
        if (adapter == null || mRv.getAdapter() != adapter) {
            // Reaching here means no adapter exists yet or the RecyclerView holds a different one,
            // such as a freshly bound RecyclerView after the view was recreated.
            adapter = new PhotosListAdapter(photos, mRv, getActivity(), photoListener, false);
            mRv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
    //endregion


    @Override
    public void showDeleteDialog() {
        // Dialog id 9877 returns through onActivityResult, where the presenter turns it into
        // onSyncRequested and the sync screen opens.
        Navigator.showIconDialogWithStyle(this, R.drawable.dialog_hourglass, getString(R.string.title_unsupported_phone),
                getString(R.string.batch_unsupported_phone_message), getString(R.string.lbl_logout), 9877);
    }

    @Override
    public void showError(Throwable t) {
        // The throwable itself is not shown; the user sees only the generic error message.
        showMessageRes(R.string.error_generic);
    }

    @Override
    public void setEmptyStateVisible(boolean visible) {
        // Only records the presenter's flag; the view changes after the posted update, and only if
        // the adapter also reports loading.
        emptyFlag = visible;
        scheduleEmptyStateUpdate();
    }

    @Override
    public void openPhotoWizard(String houseId) {
        Navigator.openCategory(this, houseId, CategoryCallback.PHOTO);
    }

    @Override
    public void scrollToTop() {
        mRv.smoothScrollToPosition(0);
    }

    public static HousePhotosFragment newInstance(String houseId) {
        HousePhotosFragment fragment = new HousePhotosFragment();
        Bundle args = new Bundle();
        // The key must match the one read back in onViewCreated.
        args.putString("ARG_HOUSE_ID", houseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected MvpView getPresenterView() {
        return getPhotosView();
    }

    @Override
    public void confirmDeletePhoto(RPhoto photo) {
        // The callback carries the photo's local id under dialog id 9270; when that dialog returns
        // OK, the presenter reads the id back and calls syncPhoto with it.
        DialogCallback dlg = new DialogCallback();
        dlg.setItemId(photo.getLocalId());
        Navigator.showBottomDialog(this, R.drawable.dialog_delete, getString(R.string.title_delete_file),
                getString(R.string.message_delete_file), getString(R.string.lbl_yes), getString(R.string.lbl_cancel),
                9270, R.drawable.button_dark_rounded_background, dlg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter handles every request code here, including dialog results keyed by
        // EXTRA_DIALOG_ID.
        super.onActivityResult(requestCode, resultCode, data);
        ((HousePhotosPresenter) presenter).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The layout manager and spacing are reapplied and every item is rebound so the grid lays
        // out again for the new configuration.
        setupRecyclerView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Injection happens here, before onViewCreated uses the presenter.
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_house_photos, container, false);
        // The binder is stored in the inherited unbinder field; unbinding sets every bound view
        // field to null.
        unbinder = ButterKnife.bind(this, view);
        setupRecyclerView();
        // A fixed size lets RecyclerView skip re-measuring itself when its items change.
        mRv.setHasFixedSize(true);

        // With a Spanish default locale the upload button width is set to 200 dp converted to
        // pixels; other locales keep the layout's width.
        if ("es".equals(Locale.getDefault().getLanguage())) {
            uploadPhotoBtn.getLayoutParams().width = (int) ErrorUiHelper.dpToPx(200.0f, requireContext());
        }

        return view;
    }

    /**
     * The presenter's loader show and hide callbacks arrive in onLoading and onDataLoading, and
     * both do nothing here.
     */
    @Override
    public void onDataLoading() {

    }

    @Override
    public void onLoading() {

    }

    @Override
    public void onHouseSaved() {

    }

    @Override
    public void onPhotoDeleted() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this screen name, then clears the presenter's permissionsEnabled flag each time
        // the fragment resumes.
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.screen_photos));
        ((HousePhotosPresenter) presenter).resetFlag();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        newPhotoBtn.setOnClickListener(newPhotoClickListener);
        uploadPhotoBtn.setOnClickListener(uploadClickListener);
        refErrorBtn.setOnClickListener(retryClickListener);

        // Without arguments the presenter never gets a house id, so no house or photos are loaded.
        if (getArguments() != null) {
            String houseId = getArguments().getString("ARG_HOUSE_ID");
            ((HousePhotosPresenter) presenter).loadHouse(houseId);
        }
    }

    @Override
    public void onSyncRequested() {
        Navigator.openSync(this);
    }

    protected PhotosView getPhotosView() {
        return this;
    }

    @Override
    public void showHouse(RHouse house) {
        // A null house changes nothing on screen; otherwise the host activity must be a
        // ToolbarBaseActivity for the title cast to succeed.
        if (house != null) {
            ((ToolbarBaseActivity) getActivity()).setTitleHtml(house.getName());
            int count = house.getPhotos().size();
            photoCountTextView.setText(String.valueOf(count));
            // Below 10 photos is green, 10 to 19 orange, 20 or more red; for example 15 photos
            // gives orange.
            if (count < 10) {
                bottomCardView.setBackgroundResource(R.color.green);
            } else if (count < 20) {
                bottomCardView.setBackgroundResource(R.color.orange);
            } else {
                bottomCardView.setBackgroundResource(R.color.red);
            }

            // Upload is offered only when the house has at least one photo.
            if (count < 1) {
                uploadPhotoBtn.setVisibility(View.GONE);
            } else {
                uploadPhotoBtn.setVisibility(View.VISIBLE);
            }

            nameTextView.setText(house.getName());


            updateReferenceState(house);
        }
    }

    /**
     * Called through the adapter listener; see updateEmptyState for how it combines with
     * emptyFlag.
     */
    public void setPhotoLoading(boolean isLoading) {
        photosLoading = isLoading;
        scheduleEmptyStateUpdate();
    }

    /**
     * Three cases: no raw error and an empty ref hides both views; no raw error with a ref shows
     * the formatted ref text; any non-null raw error shows the error text and the retry button
     * whatever the ref is.
     */
    public void updateReferenceState(RHouse house) {
        if (house.getRefErrorRaw() == null) {
            refErrorBtn.setVisibility(View.GONE);
            if (TextUtils.isEmpty(house.getRef())) {
                refTextView.setVisibility(View.GONE);
            } else {
                refTextView.setVisibility(View.VISIBLE);
                refTextView.setText(getString(R.string.ref_description, house.getRef()));
            }
        } else {
            refErrorBtn.setVisibility(View.VISIBLE);
            refTextView.setVisibility(View.VISIBLE);
            refTextView.setText(getString(R.string.error_retrieving_reference));
        }
    }
}
