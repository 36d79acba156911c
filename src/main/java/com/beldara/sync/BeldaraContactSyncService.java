package com.beldara.sync;

import android.accounts.Account;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.utils.Constants;

public class BeldaraContactSyncService extends Service
{
    private static final Object sSyncAdapterLock = new Object();
    /**
     * Static, so every instance of this service in the process shares one adapter. It is created
     * under the lock.
     */
    private static BeldaraContactSyncAdapter pContactSyncAdapter = null;

    public final static String PERFORM_SYNC = "perform_sync";
    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         * Set the sync adapter as syncable
         */
        synchronized (sSyncAdapterLock) {
            if (pContactSyncAdapter == null) {
                pContactSyncAdapter = new BeldaraContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // An explicit start with PERFORM_SYNC runs the adapter directly on a thread of its own, off
        // the service's main thread. The account comes from the selected company name, and the
        // extras, authority, provider and result are all null.
        if(intent != null && intent.getAction() != null && intent.getAction().equals(PERFORM_SYNC))
        {
            Account account = new Account(PrefsUtils.getSelectedCompanyName(), Constants.ACCOUNT_TYPE);
            new Thread(() -> pContactSyncAdapter.onPerformSync(account, null, null, null, null)).start();
        }

        // The base implementation returns START_STICKY, so the system may recreate the service
        // after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync(). The object is created
         * in the base class code when the sync adapter
         * constructors call super()
         */
        return pContactSyncAdapter.getSyncAdapterBinder();
    }
}
