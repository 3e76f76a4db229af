/*
 * Screen operations a presenter may call: messages, dialogs, error display and the loader.
 * MvpFragment implements them with snackbars, Navigator dialogs and the host activity's loader.
 */
package co.galbelor.app.base.mvp;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

public interface MvpView {
    void showMessageRes(@StringRes int resId);

    void showDialog(String title, String text, String button);

    void hideLoader();

    boolean isViewAttached();

    void showMessage(String message);

    void showError(Throwable throwable);

    void showDialogRes(@DrawableRes int icon, String title, String text, String button);

    void showLoader();
}
