// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
package com.ralrarex.approovsdk.apk;

import java.io.IOException;
import java.nio.ByteBuffer;

/** A readable range of bytes. */
public interface DataSource {
    long size();

    /** The bytes at [offset, offset + size), little-endian. */
    ByteBuffer getByteBuffer(long offset, int size) throws IOException;
}
