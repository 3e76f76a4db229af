/*
 * Terms acceptance screen. It inflates the layout, wires the accept button and two link texts to
 * the presenter, and renders what the presenter sends back through the AuthTermsView callbacks.
 * Each resume logs the screen name and asks the presenter to refresh, which fills in the welcome
 * text. Accepting reads both checkboxes and leaves the decision to the presenter, which calls
 * onTermsAccepted to open the house list.
 */
package co.galbelor.app.ui.authterms

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.text.HtmlCompat
import co.galbelor.app.AppUtils
import co.galbelor.app.R
import co.galbelor.app.base.fragment.MvpFragment
import co.galbelor.app.navigation.Navigator

class AuthTermsFragment : MvpFragment<AuthTermsView, AuthTermsPresenter>(), AuthTermsView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is injected here, before any view callback can reach it.
        createComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.auth_terms, container, false)
    }

    override fun onResume() {
        super.onResume()
        AppUtils.setCurrentScreen(activity, getString(R.string.screen_auth_terms))
        // Refreshing on every resume keeps the welcome name current after the user returns from
        // another screen.
        presenter.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatButton>(R.id.accept_button).setOnClickListener(onAcceptClickListener)
        view.findViewById<TextView>(R.id.terms_conditions_url).setOnClickListener(onTermsClickListener)
        view.findViewById<TextView>(R.id.privacy_policy_url).setOnClickListener(onPrivacyClickListener)
    }

    override fun showWelcome(username: String) {
        // The user name is wrapped in bold tags, and the whole string is parsed as compact HTML.
        val welcomeMessage = "${getString(R.string.welcome)} <b>$username</b>"
        val textView = view!!.findViewById<TextView>(R.id.welcome_user_text)
        textView.text = HtmlCompat.fromHtml(welcomeMessage, HtmlCompat.FROM_HTML_MODE_COMPACT)
    }

    override fun onTermsAccepted() {
        Navigator.openHouseList(this)
    }

    override fun getPresenterView(): AuthTermsView {
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showMessageRes(messageRes: Int) {
        super.showMessageRes(messageRes)
    }

    override fun openUrl(url: String) {
        // Opens the address with an ACTION_VIEW intent, so the system picks an app to show it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private val onAcceptClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // Both checkbox states are passed on without checks; the presenter decides whether
            // they are enough.
            val termsAccepted = requireView().findViewById<CheckBox>(R.id.terms_conditions_checkbox).isChecked
            val privacyAccepted = requireView().findViewById<CheckBox>(R.id.privacy_policy_checkbox).isChecked
            presenter.acceptTerms(termsAccepted, privacyAccepted)
        }
    }

    private val onTermsClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The tap goes through the presenter, which calls back openUrl to launch the viewer.
            presenter.openUrl(getString(R.string.terms_and_conditions_url))
        }
    }

    private val onPrivacyClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            presenter.openUrl(getString(R.string.privacy_policy_url))
        }
    }

    companion object {

        fun newInstance(): AuthTermsFragment {
            return AuthTermsFragment()
        }
    }
}
