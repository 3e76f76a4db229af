/*
 * Calls that QRCodePresenter makes to drive the scanner screen.
 */
package co.galbelor.app.ui.qrcode;

import co.galbelor.app.base.mvp.MvpView;

public interface QRCodeView extends MvpView {

    void startScanner();

    void hideError();

    void showError();

    void showResult(String text);

    void stopScanner();

    void showPermissionDenied();

}
