/*
 * Shows house categories as a list or grid, lets the user pick one and start a photo capture. User
 * events go to CategoryPresenter, reached by casting the base presenter field. The fragment
 * implements CategoryView so the presenter can call back. onResume starts the presenter with the
 * fragment arguments, which fills the list through showCategories. Row clicks go to
 * onCategorySelected and the new view button goes to takePhoto. Activity results are forwarded,
 * and may end the screen through onWizardClosed.
 */
package co.galbelor.app.ui.category;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.navigation.Navigator;

import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.ArrowPositionRules;

import io.realm.OrderedRealmCollection;

public class CategoryFragment extends MvpFragment implements CategoryView {

    @BindView(R.id.rv) RecyclerView mRv;
    @BindView(R.id.new_view_btn) AppCompatButton newViewBtn;

    private View.OnClickListener newViewClickListener = this::onNewViewClicked;
    /**
     * countFor lets each row show its photo count by asking the presenter's repository on every
     * bind.
     */
    private CategoryListAdapter.Listener adapterListener = new CategoryListAdapter.Listener() {
        @Override
        public void onCategoryClick(RCategory category) {
            // The row's onClick has already stored the new selectedPosition, so refreshing every
            // row moves the highlight and dims the others.
            adapter.notifyDataSetChanged();
            ((CategoryPresenter) presenter).onCategorySelected(category);
        }

        @Override
        public int countFor(RCategory category) {
            return ((CategoryPresenter) presenter).countCategoryItems(category);
        }
    };
    /**
     * Replaced on each showCategories call. It stays null until the first one, which is why
     * onConfigurationChanged checks it.
     */
    private CategoryListAdapter adapter;

    /**
     * Returns the activity's own launching intent with RESULT_OK, so the caller gets back the
     * extras it sent, then closes the activity.
     */
    private void finishWithResult() {
        Activity activity = requireActivity();
        Intent intent = activity.getIntent();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * The presenter checks permissions and whether a category was chosen before anything is
     * opened.
     */
    private void onNewViewClicked(View view) {
        ((CategoryPresenter) presenter).takePhoto(getActivity());
    }

    /**
     * Floor id may be null, as CategoryActivity passes. The enum is stored as Serializable and
     * cast back in onResume.
     */
    public static CategoryFragment newInstance(String houseId, String floorId, CategoryCallback categoryType) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("ARG_HOUSE_ID", houseId);
        args.putString("ARG_FLOOR_ID", floorId);
        args.putSerializable("ARG_CATEGORY_TYPE", categoryType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The column count comes from a resource that can differ by configuration. For example, 1
     * gives a vertical list and 3 gives a 3-column grid.
     */
    private void setupLayoutManager() {
        int numColumns = getResources().getInteger(R.integer.categories_num_columns);
        RecyclerView.LayoutManager layoutManager;
        if (numColumns <= 1) {
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(context, numColumns);
        }
        mRv.setLayoutManager(layoutManager);
    }

    @Override
    public void showTutorial() {
        // Skipped when the view is detached, because the balloon anchors below newViewBtn.
        if (isViewAttached()) {
            Balloon.Builder builder = new Balloon.Builder(requireContext());
            builder.setArrowSize(10);
            builder.setArrowOrientation(com.skydoves.balloon.ArrowOrientation.BOTTOM);
            builder.setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR);
            builder.setIsVisibleArrow(true);
            builder.setTextSize(15f);
            builder.setPadding(4);
            builder.setCornerRadius(4f);
            builder.setAlpha(0.95f);
            builder.setText(getString(R.string.label_tip_capture_start_text));
            builder.setTextColor(ContextCompat.getColor(requireContext(), R.color.cardview_light_background));
            builder.setBackgroundColor(ContextCompat.getColor(requireContext(),R.color.colorPrimaryDark));
            builder.setBalloonAnimation(com.skydoves.balloon.BalloonAnimation.FADE);
            // Tying the balloon to this fragment's lifecycle dismisses it with the fragment.
            // Outside touches do not close it, and showing it again replaces the earlier one.
            builder.setLifecycleOwner(this);
            builder.setDismissWhenShowAgain(true);
            builder.setDismissWhenTouchOutside(false);
            builder.setMarginLeft(14);
            builder.setMarginRight(14);
            Balloon balloon = builder.build();
            balloon.showAlignBottom(newViewBtn);
        }
    }

    @Override
    public void startPhotoCapture(String houseId, String categoryId) {
        Navigator.openPhotoCapture(this, houseId, categoryId);
    }

    /**
     * On success the activity finishes with its result. Otherwise an icon dialog is shown with
     * request code 9878 and no button text.
     */
    @Override
    public void onWizardClosed(boolean areUploadsSuccess) {
        if (areUploadsSuccess) {
            finishWithResult();
        } else {
            Navigator.showIconDialogWithStyle(this, R.drawable.logo_transparent,
                    getString(R.string.dialog_no_more_title),
                    getString(R.string.dialog_no_more_text),
                    null, 9878);
        }
    }

    @Override
    public void showStoragePermissionDenied() {
    }

    @Override
    public void showCategories(OrderedRealmCollection<RCategory> items) {
        // The activity is passed as the adapter's context for Glide loads and colors.
        adapter = new CategoryListAdapter(items, mRv, getActivity(), adapterListener);
        mRv.setAdapter(adapter);
        // Each call builds a new adapter, so the previous adapter and its selection are dropped.
        adapter.setHasData(false);
    }

    @Override
    protected MvpView getPresenterView() {
        return asCategoryView();
    }

    @Override
    public void showCameraPermissionDenied() {
    }

    @Override
    public void showSelectCategoryError() {
        showMessageRes(R.string.err_select_category_first);
    }

    @Override
    public void launchCamera() {
        Navigator.openPhotoTutorial(this);
    }

    protected CategoryView asCategoryView() { return this; }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; the presenter refreshes the list for any result it does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
        ((CategoryPresenter) presenter).onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation or size change can change the column count, so the layout manager is rebuilt
        // and the rows rebound.
        setupLayoutManager();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so the presenter exists before onResume uses it.
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        // The unbinder is kept so the binding can be released later.
        unbinder = ButterKnife.bind(this, v);
        setupLayoutManager();
        mRv.setHasFixedSize(true);
        return v;
    }

    /**
     * Runs on every resume, so permissions are requested and the list refreshed again when
     * returning from the camera or other screens. Without arguments the presenter is never
     * started.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.name_screen_category));
        if (getArguments() != null) {
            String houseId = getArguments().getString("ARG_HOUSE_ID");
            String floorId = getArguments().getString("ARG_FLOOR_ID");
            CategoryCallback categoryType = (CategoryCallback) getArguments().getSerializable("ARG_CATEGORY_TYPE");
            ((CategoryPresenter) presenter).start(requireActivity(), houseId, floorId, categoryType);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is only bound after onCreateView, so the listener is attached here.
        newViewBtn.setOnClickListener(newViewClickListener);
    }

}
