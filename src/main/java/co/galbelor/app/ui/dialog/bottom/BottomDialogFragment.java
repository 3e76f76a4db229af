/*
 * Reuses the centred dialog's views and answer path, adding only its own injection and an optional
 * background on the negative button.
 */
package co.galbelor.app.ui.dialog.bottom;

import android.os.Bundle;
import android.view.View;

import co.galbelor.app.R;
import co.galbelor.app.ui.dialog.DialogFragment;

/**
 * The dialog shown at the bottom of the screen; its negative button may carry a background.
 */
public class BottomDialogFragment extends DialogFragment {

    public static BottomDialogFragment newInstance(Bundle arguments) {
        BottomDialogFragment fragment = new BottomDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void inject() {
        // Injects through the component method for this type, so the presenter is wired for the
        // bottom screen.
        createComponent().inject(this);
    }

    @Override
    protected void bind(View view, Bundle arguments) {
        // The parent binds first, so the negative button already has its text, or is hidden,
        // before the background is set.
        super.bind(view, arguments);
        int negativeImage = arguments.getInt("EXTRA_NEGATIVE_IMAGE", 0);
        if (negativeImage != 0) {
            view.findViewById(R.id.dialog_negative_button).setBackgroundResource(negativeImage);
        }
    }
}
