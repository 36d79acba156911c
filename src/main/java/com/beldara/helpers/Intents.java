package com.beldara.helpers;

import android.content.Context;
import android.content.Intent;

import com.beldara.sdk.api.models.Status;
import com.beldara.ui.modules.status.BeldaraAddStatusActivity;

/**
 * Intents shared by several screens.
 */
public class Intents {

    /**
     * Opens one of your own statuses for editing in BeldaraAddStatusActivity.
     */
    public static Intent getMyStatus(Context context, Status status) {
        Intent intent = new Intent(context, BeldaraAddStatusActivity.class);
        intent.putExtra("TYPE", BeldaraAddStatusActivity.ACTION_UPDATE);
        intent.putExtra("STATUS", status);
        return intent;
    }
}
