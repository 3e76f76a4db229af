/*
 * Displays a 360 panorama in a GLPhotoView and forwards user actions to View360Presenter, which
 * the base class holds as presenter and this class casts. Each onResume asks the presenter to load
 * either the view named by the "ARG_VIEW_ID" argument or the local preview. The presenter answers
 * through the View360View callbacks, which feed a SceneItem to the GL view, show or hide the
 * cancel and save buttons, set the activity title, or finish the activity. The GL view and the
 * buttons start hidden and become visible only once a texture or the preview arrives.
 */
package co.galbelor.app.ui.view360;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.AppUtils;
import co.galbelor.app.GlideApp;
import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.photoUtils.glview.GLPhotoView;
import co.galbelor.app.scene.InertiaMode;
import co.galbelor.app.scene.SceneItem;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import it.elipse.elpdroid.ui.widgets.EDTextView;

public class View360Fragment extends MvpFragment implements View360View {

    @BindView(R.id.gv_panorama) GLPhotoView photoImage;
    @BindView(R.id.cancel_btn) AppCompatButton cancelBtn;
    @BindView(R.id.save_btn) AppCompatButton saveBtn;
    @BindView(R.id.top_text_view) EDTextView topTextView;

    /**
     * Rotation inertia applied to the GL view before each texture is set, in both showTexture and
     * showPanoramaUrl.
     */
    private InertiaMode inertia = InertiaMode.INERTIA_50;

    private View.OnClickListener cancelClickListener = this::onCancelClicked;
    private View.OnClickListener saveClickListener = this::onSaveClicked;

    public static View360Fragment newInstance() {
        return new View360Fragment();
    }

    public static View360Fragment newInstanceWithViewId(String viewId) {
        View360Fragment fragment = new View360Fragment();
        Bundle args = new Bundle();
        args.putString("ARG_VIEW_ID", viewId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createComponent().inject(View360Fragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_360_view, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The buttons stay hidden until the presenter calls setButtonsVisible(true), which only
        // its preview path does.
        cancelBtn.setVisibility(View.GONE);
        saveBtn.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The GL view is paused and hidden only once it has a texture; before the first texture
        // arrives there is nothing to pause.
        if (photoImage.hasTexture()) {
            photoImage.onPause();
            photoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppUtils.setCurrentScreen(getActivity(), getString(R.string.panorama_screen));

        if (photoImage.hasTexture()) {
            photoImage.onResume();
            photoImage.setVisibility(View.VISIBLE);
        }

        // The load runs on every resume, not only the first, so returning to the screen reloads
        // the view or the preview.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("ARG_VIEW_ID")) {
                String viewId = args.getString("ARG_VIEW_ID");
                ((View360Presenter) presenter).loadViewById(viewId);
            } else {
                ((View360Presenter) presenter).loadPreview();
            }
        } else {
            ((View360Presenter) presenter).loadPreview();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photoImage.setVisibility(View.GONE);

        cancelBtn.setOnClickListener(cancelClickListener);
        saveBtn.setOnClickListener(saveClickListener);

        topTextView.setVisibility(View.GONE);
    }

    private void onCancelClicked(View v) {
        ((View360Presenter) presenter).cancel();
    }

    private void onSaveClicked(View v) {
        ((View360Presenter) presenter).saveView(getContext());
    }

    @Override
    protected MvpView getPresenterView() {
        // The returned View360View is not used; the fragment itself is handed to the presenter as
        // its view.
        getView360();
        return View360Fragment.this;
    }

    protected View360View getView360() {
        return this;
    }

    @Override
    public void showPanoramaUrl(String panoramaUrl, Double heading, Double pitch, Double roll) {
        // Glide fetches the image asynchronously, and the callback runs only once the bitmap is
        // decoded; it then follows the same steps as showTexture, using the passed orientation.
        GlideApp.with(this)
                .asBitmap()
                .load(panoramaUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        SceneItem sceneItem = new SceneItem(bitmap, heading, pitch, roll);
                        photoImage.setmRotateInertia(inertia);
                        photoImage.setVisibility(View.VISIBLE);
                        photoImage.onResume();
                        photoImage.setTexture(sceneItem);
                    }
                });
    }

    @Override
    public void closeScreen(boolean success) {
        // On success the activity's own launch intent is reused as the result data, with
        // "EXTRA_MESSAGE" set to "closeWizard". On cancel no result is set, and the activity
        // finishes in both cases.
        if (success) {
            AppUtils.warmUp();
            Intent intent = getActivity().getIntent();

            Bundle bundle = new Bundle();
            bundle.putString("EXTRA_MESSAGE", "closeWizard");
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }

        getActivity().finish();
    }

    @Override
    public void setButtonsVisible(boolean isVisible) {
        if (isVisible) {
            cancelBtn.setVisibility(View.VISIBLE);
            saveBtn.setVisibility(View.VISIBLE);
        } else {
            cancelBtn.setVisibility(View.GONE);
            saveBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void showTexture(SceneItem sceneItem) {
        photoImage.setmRotateInertia(inertia);
        photoImage.setVisibility(View.VISIBLE);
        photoImage.onResume();
        photoImage.setTexture(sceneItem);
    }

    @Override
    public void showView(RView view) {
        // The cast requires the fragment to be hosted by View360Activity; any other host throws
        // ClassCastException.
        View360Activity activity = (View360Activity) getActivity();
        activity.setTitleHtml(view.readName());

        // The top text shows only when the view has a non-null local status.
        topTextView.setVisibility(view.getLocalStatus() != null ? View.VISIBLE : View.GONE);
    }
}
