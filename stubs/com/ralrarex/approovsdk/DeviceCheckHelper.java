// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
// Device attestation needs the remote service: this keeps the parameters and never has a token.
package com.ralrarex.approovsdk;

import android.content.Context;

public class DeviceCheckHelper {
    /** The status the SDK uses for "not enabled". */
    private static final int STATUS_NOT_ENABLED = -19;

    private String keyAlias;
    private int challengeSize;
    private long challengeTimeout;

    public DeviceCheckHelper(Context context) {
    }

    public void setParams(String keyAlias, int challengeSize, long challengeTimeout) {
        this.keyAlias = keyAlias;
        this.challengeSize = challengeSize;
        this.challengeTimeout = challengeTimeout;
    }

    public int getStatus() {
        return STATUS_NOT_ENABLED;
    }

    public String getToken() {
        return null;
    }
}
