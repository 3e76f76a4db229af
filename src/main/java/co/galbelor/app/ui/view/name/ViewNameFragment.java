/*
 * Shows the form for naming a new picture view and implements ViewNameView, so ViewNamePresenter
 * drives what it displays. Button clicks and activity results are forwarded to the presenter. Each
 * resume with arguments requests storage and location permissions and then calls the presenter's
 * init with the house id, floor id and category slug. The gallery button ends in saveView(), which
 * stores the typed name and opens the image picker. The camera button goes through the presenter's
 * name check and ends in openTakePict. onViewSaved either finishes the activity with a
 * "closeWizard" result or shows a dialog with id 9878; when that dialog is closed with OK, the
 * presenter turns it back into onViewSaved(true).
 */
package co.galbelor.app.ui.view.name;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.GlideApp;
import co.galbelor.app.R;
import co.galbelor.app.RoomImageConfig;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.navigation.Navigator;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Every presenter call casts the inherited presenter field to ViewNamePresenter, so the injected
 * presenter must be that type.
 */
public class ViewNameFragment extends MvpFragment implements ViewNameView {
    @BindView(R.id.view_name_layout)
    TextInputLayout viewNameLayout;
    @BindView(R.id.view_name_edit_text)
    TextInputEditText viewNameEditText;

    @BindView(R.id.floor_name_layout)
    RelativeLayout floorNameLayout;

    @BindView(R.id.floor_name_text_view)
    TextView floorNameTextView;

    @BindView(R.id.category_image_view)
    AppCompatImageView categoryImageView;

    @BindView(R.id.category_name_text_view)
    TextView categoryNameTextView;

    @BindView(R.id.load_pict_btn)
    AppCompatButton loadPictBtn;

    @BindView(R.id.take_pict_btn)
    AppCompatButton takePictBtn;

    private View.OnClickListener floorClickListener = view -> onFloorClicked(view);
    private View.OnClickListener loadPictClickListener = view -> onLoadPictClicked(view);
    private View.OnClickListener takePictClickListener = view -> onTakePictClicked(view);


    /**
     * ARG_ keys name entries in this fragment's arguments. EXTRA_ keys name entries in the
     * activity's intent. ViewNameActivity copies the values from one to the other.
     */
    private static final String ARG_HOUSE_ID = "ARG_HOUSE_ID";
    public static final String EXTRA_HOUSE_ID = "EXTRA_HOUSE_ID";

    private static final String ARG_FLOOR_ID = "ARG_FLOOR_ID";
    public static final String EXTRA_FLOOR_ID = "EXTRA_FLOOR_ID";

    private static final String ARG_VIEW_CATEGORY_SLUG = "ARG_VIEW_CATEGORY_SLUG";
    public static final String EXTRA_VIEW_CATEGORY_SLUG = "EXTRA_VIEW_CATEGORY_SLUG";

    public static ViewNameFragment newInstance(String houseId, String floorId, String viewCategorySlug) {
        ViewNameFragment fragment = new ViewNameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_HOUSE_ID, houseId);
        args.putString(ARG_FLOOR_ID, floorId);
        args.putString(ARG_VIEW_CATEGORY_SLUG, viewCategorySlug);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injects dependencies before any view callback, so they are in place by onViewCreated and
        // onResume.
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_new, container, false);
        // Until this call, and again after the stored unbinder is run, every @BindView field is
        // null.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners can only be attached here, after onCreateView has filled the bound fields.
        loadPictBtn.setOnClickListener(loadPictClickListener);
        takePictBtn.setOnClickListener(takePictClickListener);
        floorNameLayout.setOnClickListener(floorClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.setCurrentScreen(getActivity(), getString(R.string.view_name_screen));

        // This block runs on every resume, for example after returning from the picker or the
        // camera. The presenter's init keeps the arguments only while its permissionsEnabled flag
        // is set, and init clears that flag, so a floor chosen in the picker is not overwritten.
        if (getArguments() != null) {
            String houseId = getArguments().getString(ARG_HOUSE_ID);
            String floorId = getArguments().getString(ARG_FLOOR_ID);
            String viewCategorySlug = getArguments().getString(ARG_VIEW_CATEGORY_SLUG);

            // The presenter's saveView refuses both paths without WRITE_EXTERNAL_STORAGE. Location
            // is requested in the same dialog.
            List<String> perms = new ArrayList<>();
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);

            ((ViewNamePresenter) presenter).requestPermissions(getActivity(), R.drawable.ic_info_blue_24dp, perms, getString(R.string.storage_permission_rationale_message), getString(R.string.storage_permission_dialog_title), getString(R.string.next_btn_label_new_pict));

            ((ViewNamePresenter) presenter).init(houseId, floorId, viewCategorySlug);
        }
    }

    private void closeWizard(String houseId) {
        // Reuses the activity's own launching intent as the result data.
        Intent intent = getActivity().getIntent();

        Bundle bundle = new Bundle();
        // handleActivityResult checks this same EXTRA_MESSAGE value for request code 2001, so a
        // screen started from here can close this one the same way.
        bundle.putString("EXTRA_MESSAGE", "closeWizard");
        // Callers pass the presenter's localId, which comes from the floor argument or from the
        // floor picker.
        bundle.putString("EXTRA_LOCAL_ID", houseId);
        intent.putExtras(bundle);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void clearError() {
        viewNameLayout.setErrorEnabled(false);
    }

    @Override
    public void showError(@StringRes int errorResId) {
        viewNameLayout.setErrorEnabled(true);
        viewNameLayout.setError(getString(errorResId));
    }

    @Override
    public void showCategory(RCategory category) {
        categoryNameTextView.setText(category.readName().toUpperCase());

        if (TextUtils.isEmpty(category.readImage())) {
            // A category without an image URL must have its slug in ROOM_TYPE_ICONS, because the
            // looked-up value is unboxed to int.
            int imageResId = RoomImageConfig.ROOM_TYPE_ICONS.get(category.readSlug());
            categoryImageView.setImageResource(imageResId);
        } else {
            String imageUrl = category.buildIconUrl(getActivity());
            // onlyRetrieveFromCache means the icon shows only if Glide already cached that URL;
            // otherwise nothing new is loaded into the view.
            GlideApp.with(getActivity())
                    .load(imageUrl)
                    .onlyRetrieveFromCache(true)
                    .into(categoryImageView);
        }
    }

    @Override
    public void openFloorPicker(String houseId) {
        Navigator.openFloorPicker(this, houseId);
    }

    @Override
    public void setFloorName(String floorName) {
        if (TextUtils.isEmpty(floorName)) {
            // A null or empty floor name shows a dash placeholder.
            floorNameTextView.setText(" - ");
        } else {
            floorNameTextView.setText(floorName);
        }
    }

    private void onFloorClicked(View v) {
        ((ViewNamePresenter) presenter).onFloorClicked();
    }

    private void onLoadPictClicked(View v) {
        // Gallery path: the presenter returns before its empty-name check, so an empty name is not
        // rejected here.
        AppUtils.logEvent(getString(R.string.create_view_smm_360_gallery_click));

        ((ViewNamePresenter) presenter).saveView(getContext(),true, viewNameEditText.getText().toString());
    }

    private void onTakePictClicked(View v) {
        // Camera path: the presenter shows floor_name_empty_error if the name is empty.
        AppUtils.logEvent(getString(R.string.create_view_smm_360_photo_click));

        ((ViewNamePresenter) presenter).saveView(getContext(),false, viewNameEditText.getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter tells the results apart by request code (2001, 2002, 2003, 2005).
        super.onActivityResult(requestCode, resultCode, data);
        ((ViewNamePresenter) presenter).handleActivityResult(getActivity(), requestCode, resultCode, data);
    }

    /*
     * MVP related methods
     * */

    @Override
    protected MvpView getPresenterView() {
        return asPresenterView();
    }

    protected ViewNameView asPresenterView() {
        return this;
    }

    @Override
    public void saveView() {
        ((ViewNamePresenter) presenter).setViewName(viewNameEditText.getText().toString());
        // The name is stored before the picker opens because the picked images arrive later
        // through handleActivityResult. The presenter uses this name only when exactly one image
        // was picked.
        Navigator.pickImages(this);
    }

    @Override
    public void onViewSaved(boolean uploaded, String houseId) {
        // false means at least one picked image was not a 2:1 JPEG or could not be opened. The
        // dialog id 9878 is what the presenter's request 2002 branch checks before closing the
        // wizard anyway.
        if (uploaded) {
            closeWizard(houseId);
        } else {
            Navigator.showIconDialogWithStyle(this, R.drawable.ic_camera_alt_dark_gray_24dp, getString(R.string.view_saved_message), getString(R.string.dialog_button_ok_text), null, 9878);
        }
    }

    @Override
    public void openTakePict() {
        Navigator.openTakePict(this);
    }

    @Override
    public void setSuggestedName(String categoryName) {
        // Suggest only if user didn't type yet anything
        if (TextUtils.isEmpty(categoryName) || !TextUtils.isEmpty(viewNameEditText.getText().toString())) {
            return;
        }
        // Capitalises only the first character and keeps the rest, e.g. "kitchen" becomes
        // "Kitchen". The empty case returned above.
        String newName = categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1);

        viewNameEditText.setText(newName);
    }
}
