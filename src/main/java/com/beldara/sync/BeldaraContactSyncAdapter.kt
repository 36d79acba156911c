/*
 * Rebuilds the device contacts from the app's stored users whenever the system runs this sync
 * adapter. onPerformSync stores the account and content resolver in companion fields shared by
 * every instance, then goes on only if a current user exists, has accepted privacy and sync is
 * enabled in preferences. syncUsersToContacts then clears this account type's raw contacts and
 * adds each user again. syncUsersToContacts depends on onPerformSync having set the resolver
 * first.
 */
package com.beldara.sync

import android.accounts.Account
import android.content.AbstractThreadedSyncAdapter
import android.content.ContentProviderClient
import android.content.ContentResolver
import android.content.Context
import android.content.SyncResult
import android.os.Bundle
import android.provider.ContactsContract
import com.beldara.sdk.Utils.PBLogger
import com.beldara.sdk.Utils.PrefsUtils
import com.beldara.sdk.api.helpers.UserHelper
import com.beldara.sdk.api.models.User
import com.beldara.utils.Constants
import com.beldara.utils.UIUtils

class BeldaraContactSyncAdapter(private val mContext: Context, autoInitialize: Boolean) :
AbstractThreadedSyncAdapter(mContext, autoInitialize) {

    override fun onPerformSync(account: Account?, bundle: Bundle?,
                               s: String?, contentProviderClient: ContentProviderClient?, syncResult: SyncResult?) {
        mAccount = account
        mContentResolver = mContext.contentResolver
        val currentUserId = PrefsUtils.getCurrentUserID()
        var currentUser = UserHelper().get(currentUserId)

        currentUser?.let {
            // privacy_accepted is nullable, so a null value counts as not accepted and nothing is
            // synced.
            if(it.privacy_accepted == true) {
                val isSyncEnabled = PrefsUtils.getIsSyncEnabled()
                when (isSyncEnabled) {
                    true -> {
                        val allUsers = UserHelper().getAll(null, null, null)
                        syncUsersToContacts(allUsers)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun syncUsersToContacts(users: ArrayList<User>?) {
        // A null list returns before the delete, so the existing contacts stay; an empty list
        // still clears them and adds none.
        if (users == null) return

        // Remove all raw contacts of this account type before adding the users again
        val uri = ContactsContract.RawContacts.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build()
        // This call is not inside the try, so if it throws, the sync stops before any user is
        // added.
        val deleted = mContentResolver!!.delete(uri, "${ContactsContract.RawContacts.ACCOUNT_TYPE} = ?",
                arrayOf(Constants.ACCOUNT_TYPE))
        PBLogger.d(String.format("Rows deleted: %d", deleted))

        // A failure on one user is printed and skipped, so the remaining users are still added.
        for (user in users) {
            try {
                // Each add runs on this sync thread, so this method returns only after the contacts
                // are written. The catch also sees errors from inside addUserAsContact.
                UIUtils.addUserAsContact(user)
            } catch (e: Exception) { e.printStackTrace() }
        }
    }

    companion object {
        private var mAccount: Account? = null
        private var mContentResolver: ContentResolver? = null
    }
}
