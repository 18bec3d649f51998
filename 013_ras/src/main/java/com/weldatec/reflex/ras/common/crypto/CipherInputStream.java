/*
 * Passes the wrapped stream through a Cipher on the fly. fill reads up to 512 bytes at a time,
 * feeds them to update, and calls doFinal once at the end of input. Reads and skip all drain the
 * same output buffer and position, so they can be mixed. Both shorter read overloads end in the
 * three-argument read.
 */
package com.weldatec.reflex.ras.common.crypto;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Replacement for {@link javax.crypto.CipherInputStream} that works on a {@link Cipher}.
 */
public final class CipherInputStream extends FilterInputStream {

    private final Cipher cipher;
    private final byte[] inputBuffer = new byte[512];
    /**
     * Output of the last update or doFinal call; null before the first fill, and possibly empty,
     * which fill treats as used up.
     */
    private byte[] outputBuffer;
    private int outputPos;
    /**
     * Set once doFinal has run, so later fills return false instead of calling it again.
     */
    private boolean done;
    private boolean closed;

    /**
     * Reused by read() so single-byte reads allocate nothing.
     */
    private byte[] singleByteBuffer = new byte[1];

    public CipherInputStream(InputStream in, Cipher cipher) {
        super(in);
        this.cipher = cipher;
    }

    /**
     * Fills the output buffer with the next deciphered bytes; returns false at the end of the stream.
     */
    private boolean fill() throws IOException {
        // Loops because a call may yield no bytes; input keeps being read until some output exists
        // or the stream ends.
        while (outputBuffer == null || outputPos >= outputBuffer.length) {
            if (done) {
                return false;
            }
            int read = in.read(inputBuffer);
            if (read == -1) {
                done = true;
                try {
                    // Flushes what the cipher still holds; block-size and padding errors surface
                    // as IOException.
                    outputBuffer = cipher.doFinal();
                } catch (IllegalBlockSizeException | BadPaddingException e) {
                    throw new IOException(e);
                }
            } else {
                outputBuffer = cipher.update(inputBuffer, 0, read);
            }
            outputPos = 0;
        }
        return true;
    }

    @Override
    public int read() throws IOException {
        int read = read(singleByteBuffer, 0, 1);
        // Masking maps a byte such as 0xff to 255 instead of -1, so only the end of stream returns
        // -1.
        return read == -1 ? -1 : singleByteBuffer[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        return read(bytes, 0, bytes.length);
    }

    @Override
    public int read(byte[] bytes, int offset, int len) throws IOException {
        // Returns 0 without reading, even at end of stream, as InputStream requires for a zero
        // length.
        if (len == 0) {
            return 0;
        }
        if (!fill()) {
            return -1;
        }
        // Copies at most the rest of the current buffer: with 300 bytes left and len 1000, it
        // returns 300 even if more input follows.
        int count = Math.min(len, outputBuffer.length - outputPos);
        System.arraycopy(outputBuffer, outputPos, bytes, offset, count);
        outputPos += count;
        return count;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0;
        while (skipped < n && fill()) {
            // The cast is sound because the minimum never exceeds the buffer length.
            int count = (int) Math.min(n - skipped, outputBuffer.length - outputPos);
            outputPos += count;
            skipped += count;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        // Counts only bytes already produced and never reads the wrapped stream.
        return outputBuffer == null ? 0 : outputBuffer.length - outputPos;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Set before closing, so a second close does nothing even if the first in.close threw.
        closed = true;
        in.close();
    }
}
