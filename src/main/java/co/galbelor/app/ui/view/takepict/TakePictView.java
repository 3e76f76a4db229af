/*
 * Calls the presenter makes on the picture screen (connection states, battery display, picture
 * bytes, wifi settings and closing), implemented by TakePictFragment.
 */
package co.galbelor.app.ui.view.takepict;

import co.galbelor.app.base.mvp.MvpView;

public interface TakePictView extends MvpView {

    void setBatteryVisible(boolean visible);

    void onPreviewReceived(byte[] pictureBytes);

    void showWifiConnected(String model, String firmware);

    void setBatteryLevel(int level);

    void showWifiDisconnected();

    void showConnectionError();

    void closeWizard();

    void openWifiSettings();

    void showConnecting();

    void showCameraConnecting();

}
