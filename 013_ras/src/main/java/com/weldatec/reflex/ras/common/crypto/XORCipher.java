/*
 * Implements Cipher by XOR-ing each input byte with the next key byte, cycling through the key.
 * The same operation encrypts and decrypts, so the mode is ignored. The key position carries over
 * between update calls, so input split across calls gives the same output as one call. init resets
 * the position.
 */
package com.weldatec.reflex.ras.common.crypto;

import java.security.InvalidKeyException;
import java.security.Key;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class XORCipher implements Cipher {

    private byte[] key;
    /**
     * Starts at -1 so the first nextKeyByte call advances to index 0.
     */
    private int keyPos = -1;

    XORCipher() {
    }

    @Override
    public String getAlgorithm() {
        return "XOR";
    }

    @Override
    public String getTransformation() {
        return "XOR";
    }

    @Override
    public int getBlockSize() {
        return 1;
    }

    @Override
    public Cipher init(CipherOpMode opmode, Key key) throws InvalidKeyException {
        byte[] keyBytes = key.getEncoded();
        // An empty key would make nextKeyByte read key[0] past the end, so it is rejected.
        if (keyBytes == null || keyBytes.length == 0){
            throw new InvalidKeyException();
        }

        this.key = keyBytes;
        this.keyPos = -1;
        return this;
    }

    @Override
    public Cipher init(CipherOpMode opmode, Key key, byte[] initializationVector) throws InvalidKeyException {
        // we don't need an "initializationVector"
        return init(opmode, key);
    }

    @Override
    public byte[] update(byte[] input, int inputOffset, int inputLen) {
        if (input == null) {
            // doFinal passes null, so it returns an empty array and leaves the key position
            // unchanged.
            return new byte[0];
        }
        // Output is shifted by inputOffset: with offset 3 and length 2, input[3] and input[4] land
        // in output[0] and output[1].
        final byte[] output = new byte[inputLen];
        final int inputEnd = inputOffset + inputLen;
        for (int index = inputOffset; index < inputEnd; ++index) {
            output[index - inputOffset] = (byte)(input[index] ^ nextKeyByte());
        }
        return output;
    }

    @Override
    public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
        return update(null, 0, 0);
    }

    private byte nextKeyByte() {
        keyPos++;
        // Wraps around: with a 16-byte key, the 17th byte uses key[0] again.
        if (keyPos >= key.length) {
            keyPos = 0;
        }

        return key[keyPos];
    }
}
