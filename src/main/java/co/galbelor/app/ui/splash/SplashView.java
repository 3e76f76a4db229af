/*
 * Navigation targets the splash presenter chooses once the startup checks finish.
 */
package co.galbelor.app.ui.splash;

import co.galbelor.app.base.mvp.MvpView;

public interface SplashView extends MvpView {

    void openIntro();

    void openLogin();

    void openHouseList();
}
