/*
 * Callbacks the presenter uses to update and navigate the terms screen.
 */
package co.galbelor.app.ui.authterms

import co.galbelor.app.base.mvp.MvpView

interface AuthTermsView : MvpView {

    fun showWelcome(username: String)

    fun onTermsAccepted()

    fun openUrl(url: String)
}
