/*
 * Callbacks the confirm presenter uses to show success, show an expired-link notice or close the
 * screen.
 */
package co.galbelor.app.ui.password.confirm;

import co.galbelor.app.base.mvp.MvpView;

public interface PasswordRecoverConfirmView extends MvpView {

    void showSuccess();

    void showLinkExpired();

    void close();
}
