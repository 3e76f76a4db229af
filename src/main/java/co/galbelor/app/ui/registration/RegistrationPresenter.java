/*
 * Handles registration. register sends name, email and phone to the repository's profile update
 * and closes the view once the update succeeds; cancel closes it at once.
 */
package co.galbelor.app.ui.registration;

import android.app.Activity;

import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.repository2.RealisticoRepository;

public class RegistrationPresenter extends BasePresenter<RegistrationView> {

    private RealisticoRepository repository;

    // region Lifecycle methods

    public RegistrationPresenter(RealisticoRepository repository) {
        this.repository = repository;
    }

    // endregion

    // region Public methods

    public void cancel() {
        getView().close();
    }

    public void register(String name, String email, String phone) {
        // The other profile fields are passed as null. The view closes only in the success
        // callback.
        executeInternal("REGISTER", repository.updateProfile(name, null, email, null, phone, null), user -> getView().close(), standardLoader, true);
    }

    // endregion

    // region Result handler methods

    void handleActivityResult(int requestCode, int resultCode) {
        // Request 2002 returning RESULT_OK also closes the view.
        if (2002 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                getView().close();
            }
        }
    }

    // endregion

}
