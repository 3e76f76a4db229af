/*
 * Renders a dialog from the extras bundle its host activity passes as arguments and turns button
 * taps into the host's activity result. Clicks go to the injected presenter, which calls close;
 * close writes the result through answer and finishes the host. onCreate writes a cancelled result
 * first, so leaving any other way still answers. The bottom dialog subclass reuses this path,
 * overriding only inject and bind.
 */
package co.galbelor.app.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.MvpFragment;
import co.galbelor.app.base.mvp.MvpView;

/**
 * Shows the image, title, message and buttons from its arguments and answers the host's caller.
 */
public class DialogFragment extends MvpFragment implements DialogView {

    public static DialogFragment newInstance(Bundle arguments) {
        DialogFragment fragment = new DialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected MvpView getPresenterView() {
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any click, since the button listeners cast and call the injected
        // presenter.
        inject();
        // Back and a touch outside finish the screen with this answer.
        answer(false);
    }

    /**
     * Overridable so a subclass injects itself through its own component method.
     */
    protected void inject() {
        createComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bind(view, getArguments());
    }

    /**
     * Fills the views from the arguments; a positive button without a text says OK, a negative one
     * is hidden.
     */
    protected void bind(View view, Bundle arguments) {
        // A missing image defaults to -1; only positive ids are shown, so -1 and 0 both hide the
        // view.
        int image = arguments.getInt("EXTRA_IMAGE", -1);
        ImageView imageView = view.findViewById(R.id.dialog_image);
        if (image > 0) {
            imageView.setImageResource(image);
        } else {
            imageView.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.dialog_title)).setText(arguments.getString("EXTRA_TITLE"));
        ((TextView) view.findViewById(R.id.dialog_message)).setText(arguments.getString("EXTRA_MESSAGE"));
        String positive = arguments.getString("EXTRA_POSITIVE");
        // The cast needs the injected presenter to be a DialogPresenter or a subclass of it;
        // BottomDialogPresenter extends it, so both screens work.
        bindButton(view.findViewById(R.id.dialog_positive_button), TextUtils.isEmpty(positive) ? getString(R.string.dialog_button_ok_text) : positive, v -> ((DialogPresenter) presenter).onPositive());
        bindButton(view.findViewById(R.id.dialog_negative_button), arguments.getString("EXTRA_NEGATIVE"), v -> ((DialogPresenter) presenter).onNegative());
    }

    /**
     * Null and empty text both hide the button and attach no listener, so a hidden button can
     * never answer.
     */
    private void bindButton(Button button, String text, View.OnClickListener listener) {
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }

    @Override
    public void close(boolean confirmed) {
        // setResult has to come before finish for the caller to receive this result instead of the
        // cancelled default.
        answer(confirmed);
        requireActivity().finish();
    }

    private void answer(boolean confirmed) {
        Intent data = new Intent();
        // Echoes the caller's id (0 when absent) and its callback (null when none was given), so
        // the caller can tell which dialog and which house or item the answer is for.
        data.putExtra("EXTRA_DIALOG_ID", getArguments().getInt("EXTRA_DIALOG_ID", 0));
        data.putExtra("EXTRA_DIALOG_PARAMETERS", getArguments().getSerializable("EXTRA_DIALOG_PARAMETERS"));
        requireActivity().setResult(confirmed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }
}
