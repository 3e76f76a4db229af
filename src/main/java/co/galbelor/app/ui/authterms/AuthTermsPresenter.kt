/*
 * Drives the terms screen. It supplies the stored user name for the welcome text and passes link
 * taps back to the view. It sends the acceptance to the repository only when both boxes are
 * ticked.
 */
package co.galbelor.app.ui.authterms

import co.galbelor.app.R
import co.galbelor.app.base.mvp.BasePresenter
import co.galbelor.app.data.models.request.RAcceptTermsRequest
import co.galbelor.app.data.repository2.MenuManager2
import co.galbelor.app.data.repository2.RealisticoRepository
import io.reactivex.rxjava3.functions.Consumer

class AuthTermsPresenter(
        private val appRepository: MenuManager2,
        private val realisticoRepository: RealisticoRepository)
    : BasePresenter<AuthTermsView>() {

    private val screenName = "AUTH_TERMS"

    private fun showUserName() {
        // The stored user name is shown, or an empty string when none is stored.
        view!!.showWelcome(appRepository.getUserName() ?: "")
    }

    fun openUrl(url: String) {
        view!!.openUrl(url)
    }

    fun refresh() {
        showUserName()
    }

    fun acceptTerms(term: Boolean, privacyPolicy: Boolean) {
        // If either box is unchecked, an error is shown and nothing is sent.
        if (!term || !privacyPolicy) {
            view!!.showMessageRes(R.string.error_auth_terms)
            return
        }
        val modelRequest = RAcceptTermsRequest()
        modelRequest.setHasAcceptedTerms(true)
        // The request runs with the shared loader under this screen's name; the view moves on only
        // when it succeeds.
        executeWithDefaultLoader(
                screenName,
                realisticoRepository.acceptTerms(appRepository.getUserId(), modelRequest),
                Consumer { aBoolean -> view!!.onTermsAccepted() })
    }
}
