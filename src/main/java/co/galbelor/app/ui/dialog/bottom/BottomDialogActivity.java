/*
 * Starts and hosts the bottom dialog: the intent is built by DialogActivity and redirected to this
 * class with an added negative button image, and onCreate pins the window to the bottom edge
 * before showing a BottomDialogFragment with the same extras.
 */
package co.galbelor.app.ui.dialog.bottom;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import androidx.annotation.DrawableRes;

import co.galbelor.app.base.BaseActivity;
import co.galbelor.app.ui.dialog.DialogActivity;
import co.galbelor.app.ui.dialog.DialogCallback;

/**
 * A dialog at the bottom of the screen. Like DialogActivity it returns EXTRA_DIALOG_ID (the int
 * the caller passes as bgColor) and EXTRA_DIALOG_PARAMETERS.
 */
public class BottomDialogActivity extends BaseActivity {

    public static Intent createIntent(Context context, @DrawableRes int imageRid, String title, String message, String positiveButtonText, String negativeButtonText, String extraActionText, int bgColor, @DrawableRes int negativeButtonImageRid, DialogCallback callback) {
        Intent intent = DialogActivity.createIntent(context, imageRid, title, message, positiveButtonText, negativeButtonText, bgColor, callback);
        // setClass changes only the target; every extra DialogActivity put in stays, outside touch
        // off included.
        intent.setClass(context, BottomDialogActivity.class);
        // A value of 0 means no background; BottomDialogFragment then leaves the button as it is.
        intent.putExtra("EXTRA_NEGATIVE_IMAGE", negativeButtonImageRid);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        // Only on first creation, as in DialogActivity, so a recreated screen builds no second
        // fragment.
        if (savedInstanceState == null) {
            replaceFragment(BottomDialogFragment.newInstance(getIntent().getExtras()));
        }
    }
}
