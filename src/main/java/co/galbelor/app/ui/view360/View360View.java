package co.galbelor.app.ui.view360;

import co.galbelor.app.base.mvp.MvpView;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.scene.SceneItem;

/**
 * Callbacks View360Presenter uses to drive the screen: show a texture or a panorama URL, set the
 * title from a view, toggle the buttons, or close.
 */
public interface View360View extends MvpView {
    void showPanoramaUrl(String panoramaUrl, Double heading, Double pitch, Double roll);
    void closeScreen(boolean success);
    void setButtonsVisible(boolean isVisible);
    void showTexture(SceneItem sceneItem);
    void showView(RView view);
}
