package co.galbelor.app.ui.about;

import co.galbelor.app.base.mvp.BasePresenter;

/**
 * Maps WebView load start and finish to the shared loader's show and hide actions, printing any
 * exception instead of passing it on.
 */
public class AboutPresenter extends BasePresenter<AboutView> {
  void onLoadStarted() {
    try {
      standardLoader.showAction.run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  void onLoadFinished() {
    try {
      standardLoader.hideAction.run();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
