/*
 * Account authenticator for Constants.ACCOUNT_TYPE. addAccount always answers with an Intent for
 * LoginActivity. getAuthToken returns a token the AccountManager already holds and otherwise
 * answers with the same Intent. getAuthTokenLabel names the token types, and the other operations
 * all return null.
 */
package com.beldara.ui.modules.login

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.beldara.utils.Constants

/**
 * The account authenticator of Constants.ACCOUNT_TYPE. LoginActivity adds the account and sets its
 * token; the AccountManager asks here only for what it does not hold: a new account or a missing
 * token both lead to LoginActivity.
 */
class BeldaraAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, authTokenType: String?,
                            requiredFeatures: Array<out String>?, options: Bundle?): Bundle {
        // The account is created by the login screen, so this returns the Intent for it and
        // nothing else.
        return loginIntent()
    }

    override fun getAuthToken(response: AccountAuthenticatorResponse?, account: Account, authTokenType: String?,
                              options: Bundle?): Bundle {
        // peekAuthToken reads only a cached token and does not fetch one; with no token the caller
        // is sent to sign in.
        val token = AccountManager.get(context).peekAuthToken(account, authTokenType) ?: return loginIntent()
        val result = Bundle()
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
        result.putString(AccountManager.KEY_AUTHTOKEN, token)
        return result
    }

    override fun getAuthTokenLabel(authTokenType: String?): String {
        // Any type other than full access gets the read-only label, null included.
        return if (authTokenType == Constants.AUTHTOKEN_TYPE_FULL_ACCESS) Constants.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL
        else Constants.AUTHTOKEN_TYPE_READ_ONLY_LABEL
    }

    private fun loginIntent(): Bundle {
        val result = Bundle()
        // A Bundle carrying KEY_INTENT tells the AccountManager to start that activity instead of
        // returning a token.
        result.putParcelable(AccountManager.KEY_INTENT, Intent(context, LoginActivity::class.java))
        return result
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? = null

    override fun confirmCredentials(response: AccountAuthenticatorResponse?, account: Account?, options: Bundle?): Bundle? = null

    override fun updateCredentials(response: AccountAuthenticatorResponse?, account: Account?, authTokenType: String?,
                                   options: Bundle?): Bundle? = null

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<out String>?): Bundle? = null
}
