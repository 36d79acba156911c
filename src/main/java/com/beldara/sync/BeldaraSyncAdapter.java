/*
 * Bridges the Android sync framework to the app's full sync: onPerformSync reads an optional sort
 * flag from the extras and passes it to UIUtils.syncAll.
 */
package com.beldara.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.beldara.utils.UIUtils;

public class BeldaraSyncAdapter extends AbstractThreadedSyncAdapter
{
    public BeldaraSyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
    }

    /*
     * Runs a full sync; the sort flag defaults to true when the extras don't set it.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult) {
        // The services call this directly with null extras, hence the null check. A key that is
        // present with false turns sorting off.
        boolean sortKey = true;
        if(extras != null && extras.containsKey("bundle_sort_key")) {
            sortKey = extras.getBoolean("bundle_sort_key");
        }
        UIUtils.syncAll(null, sortKey);
    }
}
