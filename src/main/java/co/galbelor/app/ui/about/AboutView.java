/*
 * View contract for the about screen; it adds nothing to MvpView.
 */
package co.galbelor.app.ui.about;

import co.galbelor.app.base.mvp.MvpView;

public interface AboutView extends MvpView {
}
