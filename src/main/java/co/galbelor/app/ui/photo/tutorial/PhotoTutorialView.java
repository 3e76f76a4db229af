/*
 * Lets the tutorial's presenter end the tutorial screen through close.
 */
package co.galbelor.app.ui.photo.tutorial;

import co.galbelor.app.base.mvp.MvpView;

public interface PhotoTutorialView extends MvpView {
    void close();
}
