// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
// SafetyNet is a remote Google service: this keeps the parameters and never has a token.
package com.ralrarex.approovsdk;

import android.content.Context;

public class SafetyNetHelper {
    /** The status the SDK uses for "not enabled". */
    private static final int STATUS_NOT_ENABLED = -19;

    private String nonce;
    private String scope;

    public SafetyNetHelper(Context context) {
    }

    public void setParams(String nonce, String scope) {
        this.nonce = nonce;
        this.scope = scope;
    }

    public int getStatus() {
        return STATUS_NOT_ENABLED;
    }

    public String getToken() {
        return null;
    }
}
