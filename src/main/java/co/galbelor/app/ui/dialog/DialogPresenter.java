package co.galbelor.app.ui.dialog;

import co.galbelor.app.base.mvp.BasePresenter;

/**
 * The positive button confirms the dialog, the negative one dismisses it.
 */
public class DialogPresenter extends BasePresenter<DialogView> {

    public void onPositive() {
        getView().close(true);
    }

    public void onNegative() {
        getView().close(false);
    }
}
