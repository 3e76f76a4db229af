/*
 * Callbacks the recovery presenter uses to show the sent notice or close the screen.
 */
package co.galbelor.app.ui.password.recover;

import co.galbelor.app.base.mvp.MvpView;

public interface PasswordRecoverView extends MvpView {

    void showRecoverSent();

    void close();

}
