// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
package com.ralrarex.approovsdk;

/** Gives the attestation token of the service in use. */
public interface ServiceProvider {
    String getAttestationToken();
}
