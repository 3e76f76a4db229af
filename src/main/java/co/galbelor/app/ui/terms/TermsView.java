/*
 * Marker view contract with no methods of its own, used as TermsPresenter's view type.
 */
package co.galbelor.app.ui.terms;

import co.galbelor.app.base.mvp.MvpView;

public interface TermsView extends MvpView {
}
