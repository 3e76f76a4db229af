package co.galbelor.app.ui.dialog;

import co.galbelor.app.base.mvp.MvpView;

/**
 * Calls the presenter makes back into a dialog screen.
 */
public interface DialogView extends MvpView {

    void close(boolean confirmed);
}
