/*
 * Builds the intent for a centred dialog screen and shows it: every option travels as an extra,
 * and onCreate hands the whole extras bundle to a DialogFragment, which reads the options back and
 * sets the result. The key strings here must match the ones DialogFragment reads.
 */
package co.galbelor.app.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.DrawableRes;

import co.galbelor.app.base.BaseActivity;

/**
 * A dialog screen. It returns under the caller's request code with EXTRA_DIALOG_ID, the id the
 * caller gave, and EXTRA_DIALOG_PARAMETERS, its DialogCallback; RESULT_OK when confirmed.
 */
public class DialogActivity extends BaseActivity {

    public static Intent createIntent(Context context, @DrawableRes int imageRid, String title, String message, String positiveButtonText, String negativeButtonText, int dialogId, DialogCallback callback) {
        // The callback is added after the shared extras, so intents made directly by
        // createIntentWithFlag carry no EXTRA_DIALOG_PARAMETERS and answer with a null one;
        // outside touch is off here.
        Intent intent = createIntentWithFlag(context, imageRid, title, message, positiveButtonText, negativeButtonText, dialogId, false);
        intent.putExtra("EXTRA_DIALOG_PARAMETERS", callback);
        return intent;
    }

    /**
     * An imageRid of -1 or 0 shows no image; withOutsideTouch lets a tap outside dismiss it.
     */
    public static Intent createIntentWithFlag(Context context, @DrawableRes int imageRid, String title, String message, String positiveButtonText, String negativeButtonText, int dialogId, boolean withOutsideTouch) {
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("EXTRA_IMAGE", imageRid);
        intent.putExtra("EXTRA_TITLE", title);
        intent.putExtra("EXTRA_MESSAGE", message);
        intent.putExtra("EXTRA_POSITIVE", positiveButtonText);
        intent.putExtra("EXTRA_NEGATIVE", negativeButtonText);
        intent.putExtra("EXTRA_DIALOG_ID", dialogId);
        intent.putExtra("EXTRA_OUTSIDE_TOUCH", withOutsideTouch);
        return intent;
    }

    public static Intent createTextIntent(Context context, String title, String message, String positiveButtonText, DialogCallback callback) {
        // Example: createTextIntent(ctx, "T", "M", "Yes", cb) gives image -1 and no negative text,
        // so only the "Yes" button shows, and the result carries dialog id 0.
        return createIntent(context, -1, title, message, positiveButtonText, null, 0, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read on every creation, recreation included, because it sets window behaviour rather
        // than saved state.
        setFinishOnTouchOutside(getIntent().getBooleanExtra("EXTRA_OUTSIDE_TOUCH", false));
        // Only on first creation; on recreation the state bundle is non-null and no new fragment
        // is built.
        if (savedInstanceState == null) {
            replaceFragment(DialogFragment.newInstance(getIntent().getExtras()));
        }
    }
}
