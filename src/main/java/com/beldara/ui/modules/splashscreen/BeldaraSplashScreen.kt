/*
 * Decides at launch whether the user goes to login, the consent screen or the main screen.
 * onResume reads the device accounts of the app's type. With no account it clears the session and
 * opens login after a delay. Otherwise it requests an auth token, whose callback fetches the user,
 * may run an initial sync, and then checks privacy_accepted in local storage. If consent is
 * missing, the consent screen opens for a result, and onActivityResult routes from there while a
 * flag makes the next onResume skip its account check.
 */
package com.beldara.ui.modules.splashscreen

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.accounts.AuthenticatorException
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.OperationCanceledException
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity

import com.android.volley.Response
import com.beldara.BeldaraApplication
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.Utils.Utils
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.ui.modules.login.GDPRConsentWebView
import com.beldara.ui.modules.login.LoginActivity
import com.beldara.ui.navigation.BeldaraMainActivity
import com.beldara.utils.AnalyticsHelper
import com.beldara.utils.Constants
import com.beldara.utils.UIUtils
import com.beldara.sync.InitialSyncManager

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BeldaraSplashScreen : FragmentActivity() {


    lateinit var mAccountManager: AccountManager
    lateinit var mAccount: Account

    /**
     * Request code that onActivityResult matches to recognise the consent screen's result.
     */
    private val GDPR_CODE_REQUEST_CODE = 10101

    /**
     * Pending delayed logout, kept so that onPause and a repeat onResume can cancel it before it
     * opens login.
     */
    private var mLogoutJob: Job? = null

    /**
     * Set in onActivityResult, which Android calls before onResume, and cleared by the one resume
     * it suppresses.
     */
    private var mReturningFromConsent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        AnalyticsHelper.sendScreenEvent(this, "Splash Screen")
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so the account check repeats when the user comes back from
        // login. The resume that follows the consent screen result is skipped.
        if (mReturningFromConsent) {
            mReturningFromConsent = false
            return
        }
        mAccountManager = AccountManager.get(this)
        val accountsByType = mAccountManager.getAccountsByType(Constants.ACCOUNT_TYPE)
        if (accountsByType.size == 0) {
            PBLogger.d("No accounts of type " + Constants.ACCOUNT_TYPE + " found")
            // After a 2000 ms pause the coroutine clears the session and opens login on the main
            // thread. It is cancelled when this activity pauses.
            mLogoutJob?.cancel()
            mLogoutJob = GlobalScope.launch {
                delay(2000)
                withContext(Dispatchers.Main) {
                    Utils.logout(this@BeldaraSplashScreen, null)
                    val intent = Intent(this@BeldaraSplashScreen, LoginActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        } else {
            // With several accounts of this type, only the first is used.
            this.mAccount = accountsByType[0]
            startAuthTokenFetch()
        }

    }

    override fun onPause() {
        super.onPause()
        // Leaving the splash within 2000 ms of resuming stops the logout and the login launch; the
        // next resume starts a new timer.
        mLogoutJob?.cancel()
        mLogoutJob = null
    }

    private fun startAuthTokenFetch() {
        val options = Bundle()
        // Requests the "Full access" token type. With no handler given, AccountManager runs the
        // callback on the main thread.
        mAccountManager.getAuthToken(
            mAccount,
            "Full access",
            options,
            this as Activity,
            OnAccountAddComplete(),
            null
        )
    }

    internal inner class OnAccountAddComplete : AccountManagerCallback<Bundle> {
        override fun run(result: AccountManagerFuture<Bundle>) {
            // Stays null when the android.accounts cancel case is caught, because that branch does
            // not return, so control falls through to the login branch below.
            var bnd: Bundle? = null
            try {
                bnd = result.result
            } catch (e: OperationCanceledException) {
                e.printStackTrace()
                return
            } catch (e: AuthenticatorException) {
                e.printStackTrace()
                return
            } catch (e: IOException) {
                e.printStackTrace()
                return
            } catch (e: android.accounts.OperationCanceledException) {
                e.printStackTrace()
            }

            // A token bundle alone is not enough; a stored refresh token is also required to
            // continue as signed in.
            if (bnd != null && PrefsUtils.getRefreshToken() != null) {
                // If the current user is not in local storage, the user is fetched and an initial
                // sync runs before getMyUser. A failed fetch or sync opens login.
                if (BeldaraApplication.get()
                        .userHelper.get(PrefsUtils.getCurrentUserID()) == null
                ) {
                    BeldaraApplication.get().api.getMyUser(
                        Response.Listener<User> {
                            // The sync callbacks decide the next step: success fetches the user
                            // again and checks consent, failure opens login.
                            InitialSyncManager(object : InitialSyncManager.SyncResult {
                                override fun syncComplete() {
                                    getMyUser()
                                }

                                override fun errorInSync() {
                                    // Each failed request reports; login opens once.
                                    if (isFinishing) return
                                    startActivity(Intent(this@BeldaraSplashScreen, LoginActivity::class.java))
                                    finish()
                                }
                            })
                        },
                        Response.ErrorListener {
                            // A failed user fetch goes straight to login without running a sync.
                            startActivity(Intent(this@BeldaraSplashScreen, LoginActivity::class.java))
                            finish()
                        })
                } else {
                    getMyUser()
                }
            } else {
                // An API token with no refresh token is logged out with a message. Login opens in
                // every case of this branch.
                if (PrefsUtils.getRefreshToken() == null && PrefsUtils.getApiToken() != null) {
                    UIUtils.logout(this@BeldaraSplashScreen, "You must sign in again")
                    finish()
                }
                val intent = Intent(this@BeldaraSplashScreen, LoginActivity::class.java)
                startActivity(intent)
            }
        }

    }

    /**
     * Refreshes the current user from the API, then checks consent. Success and error both
     * continue, so an offline launch still decides from whatever user is stored locally.
     */
    fun getMyUser() {
        BeldaraApplication.get().api.getMyUser(
            Response.Listener<User> { checkUserAndStartBeldara() },
            Response.ErrorListener {
                checkUserAndStartBeldara()
            })
    }

    /**
     * Loads only _id and privacy_accepted for the current user. A missing user is treated like one
     * who has not accepted, so the consent screen opens for a result.
     */
    fun checkUserAndStartBeldara() {
        val user = UserHelper().get(PrefsUtils.getCurrentUserID(), arrayOf("_id", "privacy_accepted"))
        if (user != null && user.privacy_accepted) {
            startActivity(Intent(this, BeldaraMainActivity::class.java))
            finish()
        } else {
            startActivityForResult(Intent(this, GDPRConsentWebView::class.java), GDPR_CODE_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GDPR_CODE_REQUEST_CODE) {
            mReturningFromConsent = true
            if (resultCode == Activity.RESULT_OK) {
                startActivity(Intent(this, BeldaraMainActivity::class.java))
                finish()
            } else if (resultCode == Activity.RESULT_CANCELED) {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
    }

}
