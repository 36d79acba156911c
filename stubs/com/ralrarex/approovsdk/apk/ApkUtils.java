// Plain stand-in for the app-attestation SDK (com.ralrarex.approovsdk, proprietary, not served), written
// only so that the first commit's AttestationCallback compiles; nothing in the app reaches it.
package com.ralrarex.approovsdk.apk;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Finds the zip sections of an APK: end of central directory, central directory, signing block. */
public final class ApkUtils {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final int MAX_COMMENT_SIZE = 0xffff;
    private static final long SIGNING_BLOCK_MAGIC_LO = 0x20676953204b5041L; // "APK Sig "
    private static final long SIGNING_BLOCK_MAGIC_HI = 0x3234206b636f6c42L; // "Block 42"

    private ApkUtils() {
    }

    public static DataSource asDataSource(final RandomAccessFile file, final long offset, final long size) {
        return new DataSource() {
            @Override
            public long size() {
                return size;
            }

            @Override
            public ByteBuffer getByteBuffer(long at, int length) throws IOException {
                byte[] bytes = new byte[length];
                file.seek(offset + at);
                file.readFully(bytes);
                return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            }
        };
    }

    public static ZipSections findZipSections(DataSource apk) throws IOException, ZipFormatException {
        long size = apk.size();
        if (size < EOCD_MIN_SIZE) throw new ZipFormatException("Too small for a zip: " + size + " bytes");
        int tail = (int) Math.min(size, EOCD_MIN_SIZE + MAX_COMMENT_SIZE);
        ByteBuffer buffer = apk.getByteBuffer(size - tail, tail);
        // The record is the last one whose comment length reaches exactly to the end of the file.
        for (int i = tail - EOCD_MIN_SIZE; i >= 0; i--) {
            if (buffer.getInt(i) == EOCD_SIGNATURE && (buffer.getShort(i + 20) & 0xffff) == tail - EOCD_MIN_SIZE - i) {
                long centralDirectoryOffset = buffer.getInt(i + 16) & 0xffffffffL;
                return new ZipSections(centralDirectoryOffset, size - tail + i);
            }
        }
        throw new ZipFormatException("No end of central directory record");
    }

    public static long findSigningBlockOffset(DataSource apk, ZipSections zip)
            throws IOException, SigningBlockNotFoundException {
        long centralDirectoryOffset = zip.getCentralDirectoryOffset();
        if (centralDirectoryOffset < 32) throw new SigningBlockNotFoundException("No room for a signing block");
        // The block ends right before the central directory with its size and a 16-byte magic.
        ByteBuffer footer = apk.getByteBuffer(centralDirectoryOffset - 24, 24);
        if (footer.getLong(8) != SIGNING_BLOCK_MAGIC_LO || footer.getLong(16) != SIGNING_BLOCK_MAGIC_HI) {
            throw new SigningBlockNotFoundException("No APK signing block before the central directory");
        }
        long offset = centralDirectoryOffset - footer.getLong(0) - 8;
        if (offset < 0) throw new SigningBlockNotFoundException("Signing block size out of range");
        return offset;
    }

    public static final class ZipSections {
        private final long centralDirectoryOffset;
        private final long endOfCentralDirectoryOffset;

        ZipSections(long centralDirectoryOffset, long endOfCentralDirectoryOffset) {
            this.centralDirectoryOffset = centralDirectoryOffset;
            this.endOfCentralDirectoryOffset = endOfCentralDirectoryOffset;
        }

        public long getCentralDirectoryOffset() {
            return centralDirectoryOffset;
        }

        public long getEndOfCentralDirectoryOffset() {
            return endOfCentralDirectoryOffset;
        }
    }

    public static class ZipFormatException extends Exception {
        public ZipFormatException(String message) {
            super(message);
        }
    }

    public static class SigningBlockNotFoundException extends Exception {
        public SigningBlockNotFoundException(String message) {
            super(message);
        }
    }
}
