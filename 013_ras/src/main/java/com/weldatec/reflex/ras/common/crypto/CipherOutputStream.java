/*
 * Encrypts or decrypts bytes on their way to a wrapped stream. Each write passes the bytes through
 * Cipher.update and forwards whatever that returns. close calls doFinal, writes its output, and
 * then closes the wrapped stream. The cipher must already be initialized, for example by
 * CipherInitializer.encrypt(), before the first write.
 */
package com.weldatec.reflex.ras.common.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * Replacement for {@link javax.crypto.CipherOutputStream} that works on a {@link Cipher}.
 */
public final class CipherOutputStream extends FilterOutputStream {

    private final Cipher cipher;
    private byte[] outputBuffer;
    private boolean closed;

    private byte[] singleByteBuffer = new byte[1];

    public CipherOutputStream(OutputStream out, Cipher cipher) {
        super(out);
        this.cipher = cipher;
    }

    @Override
    public void write(int b) throws IOException {
        write(singleByte(b));
    }

    /**
     * Reuses one array for every write(int), so no array is allocated per byte.
     */
    private byte[] singleByte(int b) {
        singleByteBuffer[0] = (byte)b;
        return singleByteBuffer;
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        write(bytes, 0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int offset, int len) throws IOException {
        outputBuffer = cipher.update(bytes, offset, len);
        // update may return null when the cipher holds input back, so nothing is written for that
        // call.
        if (outputBuffer != null) {
            out.write(outputBuffer);
            outputBuffer = null;
        }
    }

    @Override
    public void flush() throws IOException {
        if (outputBuffer != null) {
            out.write(outputBuffer);
            outputBuffer = null;
        }
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // A repeated close returns at once, so doFinal and closing the wrapped stream happen only
        // once; if doFinal fails, the flag stays false.
        if (closed){
            return;
        }
        try {
            outputBuffer = cipher.doFinal();
            flush();
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new IOException(e);
        }
        out.close();
        closed = true;
    }
}
