/*
 * The two exits from the intro: login or the house list.
 */
package co.galbelor.app.ui.intro;

import co.galbelor.app.base.mvp.MvpView;

public interface IntroView extends MvpView {

    void finishIntro();

    void navigateToHome();
}
