/*
 * Callbacks FloorAddPresenter uses to close the screen, clear or show a field error, or finish
 * with the new floor's local id.
 */
package co.galbelor.app.ui.flooradd;

import androidx.annotation.StringRes;

import co.galbelor.app.base.mvp.MvpView;

public interface FloorAddView extends MvpView {
    void close();

    void clearError();

    void showError(@StringRes int stringResId);

    void finishWithResult(String result);
}
