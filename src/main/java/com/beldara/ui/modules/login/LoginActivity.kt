package com.beldara.ui.modules.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.android.volley.Response
import com.beldara.BeldaraApplication
import com.beldara.R
import com.beldara.helpers.BeldaraBaseActivity
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.models.Company
import com.beldara.sdk.api.models.OAuthResponse
import com.beldara.sync.InitialSyncManager
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.Constants

/**
 * Sign in with email and password. The tokens go to PrefsUtils, the company's account and its
 * "Full access" token to the AccountManager (as BeldaraSplashScreen and the sync services read
 * them); then the signed-in user is fetched, the privacy consent asked for if it is not accepted,
 * the first sync run and the main screen opened.
 * Web OAuth (InterceptingWebViewClient), SAML and the Google company pick (CompanyListDialogFragment)
 * hand their results in through loginFromWeb, onSamlResponse and getCompany.
 */
class LoginActivity : BeldaraBaseActivity() {

    private val GDPR_CODE_REQUEST_CODE = 10101

    private val errorListener = Response.ErrorListener { showError(R.string.login_error_failed) }

    override fun description(): String {
        return "Login Screen"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        findViewById<Button>(R.id.btn_sign_in).setOnClickListener { signIn() }
    }

    private fun signIn() {
        val emailView = findViewById<EditText>(R.id.et_email)
        val passwordView = findViewById<EditText>(R.id.et_password)
        val email = emailView.text.toString().trim()
        val password = passwordView.text.toString()
        findViewById<TextView>(R.id.tv_login_error).visibility = View.GONE
        if (email.isEmpty()) {
            emailView.error = getString(R.string.login_error_empty_field)
            return
        }
        if (password.isEmpty()) {
            passwordView.error = getString(R.string.login_error_empty_field)
            return
        }
        showProgress(true)
        BeldaraApplication.get().api.loginUser(email, password,
            Response.Listener { loginFromWeb(it) },
            Response.ErrorListener { error ->
                val status = error.networkResponse?.statusCode
                showError(if (status == 400 || status == 401) R.string.login_error_credentials else R.string.login_error_failed)
            })
    }

    /**
     * Tokens of a signed-in user (password or web OAuth sign-in); the company they belong to is
     * loaded next.
     */
    fun loginFromWeb(token: OAuthResponse) {
        PrefsUtils.setApiToken(token.access_token)
        PrefsUtils.setRefreshToken(token.refresh_token)
        getCompany(-1337L)
    }

    /**
     * The SAML response of the identity provider is exchanged for tokens of the selected company.
     */
    fun onSamlResponse(samlResponse: String) {
        showProgress(true)
        BeldaraApplication.get().api.SamlAuthencation(PrefsUtils.getApiToken(), PrefsUtils.getSelectedCompanyID(),
            samlResponse, Response.Listener { loginFromWeb(it) }, errorListener)
    }

    /**
     * Loads a company by id; -1337L (any id below 1) means the company of the stored token.
     */
    fun getCompany(companyId: Long) {
        showProgress(true)
        val listener = Response.Listener<Company> { onCompany(it) }
        val api = BeldaraApplication.get().api
        if (companyId > 0) api.getCompany(companyId, listener, errorListener) else api.getMyCompany(listener, errorListener)
    }

    private fun onCompany(company: Company) {
        PrefsUtils.setSelectedCompanyID(company.id)
        PrefsUtils.setSelectedCompanyName(company.name)
        val account = Account(company.name, Constants.ACCOUNT_TYPE)
        val accountManager = AccountManager.get(this)
        accountManager.addAccountExplicitly(account, null, null)
        accountManager.setAuthToken(account, Constants.AUTHTOKEN_TYPE_FULL_ACCESS, PrefsUtils.getApiToken())

        BeldaraApplication.get().api.getMyUser(Response.Listener { user ->
            if (user.privacy_accepted) {
                InitialSyncManager(object : InitialSyncManager.SyncResult {
                    override fun syncComplete() {
                        openMain()
                    }

                    override fun errorInSync() {
                        showError(R.string.login_error_failed)
                    }
                })
            } else {
                startActivityForResult(Intent(this, GDPRConsentWebView::class.java), GDPR_CODE_REQUEST_CODE)
            }
        }, errorListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GDPR_CODE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) openMain() else showProgress(false)
        }
    }

    private fun openMain() {
        startActivity(Intent(this, BeldaraMainActivity::class.java))
        finish()
    }

    private fun showProgress(show: Boolean) {
        findViewById<ProgressBar>(R.id.progress_login).visibility = if (show) View.VISIBLE else View.GONE
        findViewById<Button>(R.id.btn_sign_in).isEnabled = !show
    }

    private fun showError(message: Int) {
        showProgress(false)
        val errorView = findViewById<TextView>(R.id.tv_login_error)
        errorView.setText(message)
        errorView.visibility = View.VISIBLE
    }
}
