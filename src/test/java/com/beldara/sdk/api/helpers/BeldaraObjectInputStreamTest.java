/*
 * Checks that BeldaraObjectInputStream can read a Java-serialised Features object whose stream
 * names the class under the older package. The test serialises a Features, rewrites the class name
 * inside the bytes, then reads the rewritten stream back and casts it.
 */
package com.beldara.sdk.api.helpers;

import static org.junit.Assert.assertTrue;

import com.beldara.sdk.api.models.Features;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Blobs stored by older versions name their classes com.beldara.api.*: they must still read back. */
public class BeldaraObjectInputStreamTest {

    @Test
    public void readsBlobsWrittenUnderTheOldPackageName() throws Exception {
        Features features = new Features();
        features.orgchart_enabled = true;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(features);
        }
        // Only the class descriptor string changes; the field values stay as written, so the flag
        // reads back true once the old name resolves to the current class.
        byte[] old = rename(bytes.toByteArray(), "com.beldara.sdk.api.models.Features", "com.beldara.api.models.Features");

        Object read = new BeldaraObjectInputStream(new ByteArrayInputStream(old)).readObject();

        assertTrue(((Features) read).orgchart_enabled);
    }

    /** Replaces a class name (a length-prefixed UTF string) in a serialized stream. */
    private static byte[] rename(byte[] stream, String from, String to) {
        byte[] f = from.getBytes(StandardCharsets.UTF_8), t = to.getBytes(StandardCharsets.UTF_8);
        // The scan starts at index 2 so that the two length bytes before any match exist; on a
        // match, those bytes are rewritten as the new name's big-endian length.
        for (int i = 2; i + f.length <= stream.length; i++) {
            boolean match = true;
            for (int j = 0; j < f.length && match; j++) match = stream[i + j] == f[j];
            if (match) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(stream, 0, i - 2);
                out.write(t.length >> 8);
                out.write(t.length & 0xff);
                out.write(t, 0, t.length);
                out.write(stream, i + f.length, stream.length - i - f.length);
                return out.toByteArray();
            }
        }
        // A missing name means the stream's layout differs from what the test expects, so it fails
        // instead of reading an unchanged stream.
        throw new AssertionError(from + " not in the stream");
    }
}
