/*
 * The one call the presenter makes back, which closes the registration screen.
 */
package co.galbelor.app.ui.registration;

import co.galbelor.app.base.mvp.MvpView;

public interface RegistrationView extends MvpView {

    void close();

}
