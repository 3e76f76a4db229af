/*
 * Hosts the terms acceptance fragment. The fragment is added only on a fresh start, because after
 * recreation the system has already restored it.
 */
package co.galbelor.app.ui.authterms

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.galbelor.app.base.BaseActivity

class AuthTermsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (savedInstanceState == null) {
            replaceFragment(AuthTermsFragment.newInstance())
        }
    }

    companion object {

        fun createIntent(context: Context): Intent {
            return Intent(context, AuthTermsActivity::class.java)
        }
    }
}
