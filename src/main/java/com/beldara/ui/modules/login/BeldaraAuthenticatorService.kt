/*
 * Service that answers each bind with the binder of a new BeldaraAuthenticator created with this
 * service as its context.
 */
package com.beldara.ui.modules.login

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Binds the AccountManager to BeldaraAuthenticator (manifest: android.accounts.AccountAuthenticator).
 */
class BeldaraAuthenticatorService : Service() {

    override fun onBind(intent: Intent?): IBinder {
        return BeldaraAuthenticator(this).iBinder
    }
}
