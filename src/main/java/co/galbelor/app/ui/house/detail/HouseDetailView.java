/*
 * Callbacks HouseDetailTabPresenter uses to drive the screen, implemented by
 * HouseDetailTabFragment: tab switching, label and reminder state, dialogs and navigation.
 */
package co.galbelor.app.ui.house.detail;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RHouse;

public interface HouseDetailView extends MvpView {
    void showPhotoTab();

    void setReminderVisible(boolean visible);

    void showDetailTab();

    void showNoNetworkDialog();

    void openUrl(String url, String title);

    void finishScreen();

    void close();

    void openWifiSettings();

    void showErrorDialog();

    void onProgressChanged(boolean isLoading);

    void showHouse(RHouse house);

    void setPhotoNewPulsing(boolean isPulsing);

    void setPhotoNewVisible(boolean visible);
}
