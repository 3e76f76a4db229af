/*
 * Shows one photo in a zoomable view, titles the toolbar with its category and offers a delete
 * menu action. The photo id travels in the arguments and is handed to the presenter on every
 * resume. The presenter then calls back into showPhoto, showDeleteDialog, showErrorDialog or
 * finishWithResult. The delete dialog's result arrives through onActivityResult and is forwarded
 * to the presenter, which checks the dialog id before deleting.
 */
package co.galbelor.app.ui.photo.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.AppUtils;
import co.galbelor.app.GlideApp;
import co.galbelor.app.GlideRequest;
import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.navigation.Navigator;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.IOException;

public class PhotoDetailFragment extends MvpFragment implements PhotoDetailView {
    private final static String TAG = PhotoDetailFragment.class.getSimpleName();

    /**
     * The id is stored in the arguments under the key that onResume reads back.
     */
    public static PhotoDetailFragment newInstance(String photoId) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle args = new Bundle();
        args.putString("ARG_PHOTO_ID", photoId);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.photo_image_view)
    PhotoView photoImageView;

    @Override
    public void finishWithResult() {
        // Sets RESULT_OK with an empty intent and then finishes the host activity, so whoever
        // started it for a result receives OK.
        Activity activity = requireActivity();
        Intent intent = new Intent();
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void showPhoto(RPhoto photo, final RCategory category) {
        if (category != null) {
            String categoryDisplayName = category.readName();
            // Upper-cases only the first letter, for example "kitchen" becomes "Kitchen"; the rest
            // keeps its case.
            categoryDisplayName = categoryDisplayName.substring(0, 1).toUpperCase() + categoryDisplayName.substring(1);
            ((ToolbarActivity) requireActivity()).setToolbarTitle(categoryDisplayName);
        } else
            ((ToolbarActivity) requireActivity()).setToolbarTitle(photo.getCategorySlug());

        GlideRequest<Drawable> glideRequest = null;

        // Source order: a photo with local changes loads from a file in the files directory,
        // otherwise from the high-quality URL if it is non-empty, otherwise from the regular image
        // URL.
        if (photo.hasLocalChanges()) {
            try {
                File file = RealisticoManager.getInstance().getFileInFilesDir(photo.getImageFileName());
                glideRequest = GlideApp.with(requireActivity()).load(file);
            } catch (Exception e) {
                AppUtils.logCrashlyticsMessage(TAG, "IOException: " + e.getLocalizedMessage());
                e.printStackTrace();
                // Returns before showLoader runs, so a failed file lookup leaves no loader showing
                // and loads nothing.
                return;
            }
        } else if (!TextUtils.isEmpty(photo.getHqImage()))
            glideRequest = GlideApp.with(requireActivity()).load(Uri.parse(photo.getHqImage()));
        else
            glideRequest = GlideApp.with(requireActivity()).load(Uri.parse(photo.getImage()));

        showLoader();

        // Both callbacks hide the loader shown just above; returning false lets Glide go on
        // handling the result for the target as usual.
        glideRequest.placeholder(R.drawable.placeholder_home).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                hideLoader();
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                hideLoader();
                return false;
            }
        }).into(photoImageView);
    }

    @Override
    public void showDeleteDialog() {
        // 9475 is the dialog id that the presenter's onActivityResult checks before deleting, so
        // the two values must stay equal.
        Navigator.showTextDialogWithStyle(this,
                getString(R.string.dialog_delete_photo_title),
                getString(R.string.dialog_delete_photo_message),
                getString(R.string.dialog_delete_photo_btn),
                getString(R.string.cancel), 9475);
    }

    @Override
    protected MvpView getPresenterView() {
        // Hands the base class this fragment as the presenter's view; the value asView returns is
        // not used.
        asView();
        return this;
    }

    @Override
    public void showErrorDialog() {
        Navigator.showTextDialog(this, getString(R.string.dialog_error_delete_photo_title), getString(R.string.dialog_error_delete_photo_message), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter is cast to DetailPresenter, so the injected presenter must be of that type
        // or this throws.
        super.onActivityResult(requestCode, resultCode, data);
        ((DetailPresenter) presenter).onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is not invoked, and the delete action never
        // appears.
        setHasOptionsMenu(true);
        createComponent().inject(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_photo_detail, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_photo_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete starts with a fresh lookup in the presenter, which then picks the confirm or the
        // error dialog; the event is still passed on to the superclass.
        if (item.getItemId() == R.id.action_delete) {
            ((DetailPresenter) presenter).requestDeletePhoto();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; the presenter's permission flag decides whether the id is actually
        // set and the photo loaded.
        Bundle args = getArguments();
        if (args != null) {
            // Despite the variable name, this holds the photo id that newInstance stored.
            String location = args.getString("ARG_PHOTO_ID");
            ((DetailPresenter) presenter).initialize(location);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected PhotoDetailView asView() {
        return this;
    }
}
