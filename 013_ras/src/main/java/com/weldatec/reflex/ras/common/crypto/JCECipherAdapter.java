/*
 * Adapts a javax.crypto.Cipher to the Cipher interface by delegating each call to the wrapped
 * instance. init returns this, so a call can be chained straight into update or doFinal. A null
 * initialization vector selects the key-only init.
 */
package com.weldatec.reflex.ras.common.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public final class JCECipherAdapter implements Cipher {

    /**
     * Splits a transformation into algorithm, mode and padding. Mode and padding are optional
     * together, so a bare "AES" also matches, with only the algorithm group set.
     */
    private static final Pattern transformationPattern = Pattern.compile("(?<algorithm>[^/]+)(?:/(?<mode>[^/]+)/(?<padding>.+))?");
    private final javax.crypto.Cipher jceCipher;

    /**
     * Filled on the first getAlgorithm call and reused afterwards.
     */
    private transient String algorithm;

    JCECipherAdapter(String transformation) throws NoSuchAlgorithmException, NoSuchPaddingException {
        this(javax.crypto.Cipher.getInstance(transformation));
    }

    JCECipherAdapter(javax.crypto.Cipher jceCipher) {
        this.jceCipher = jceCipher;
    }

    @Override
    public String getAlgorithm() {
        if (algorithm == null){
            Matcher transformationMatcher = transformationPattern.matcher(getTransformation());
            // matches() must run before group() can be read; "AES/CTR/NoPadding" yields "AES", and
            // "XOR" yields "XOR" whole.
            transformationMatcher.matches();
            algorithm = transformationMatcher.group("algorithm");
        }
        return algorithm;
    }

    @Override
    public String getTransformation() {
        // JCE returns here the full transformation string given to getInstance, not just the
        // algorithm.
        return jceCipher.getAlgorithm();
    }

    @Override
    public int getBlockSize() {
        return jceCipher.getBlockSize();
    }

    @Override
    public Cipher init(CipherOpMode opmode, Key key) throws InvalidKeyException {
        jceCipher.init(opmode.jce(), key);
        return this;
    }

    @Override
    public Cipher init(CipherOpMode opmode, Key key, byte[] initializationVector) throws InvalidKeyException, InvalidAlgorithmParameterException {
        if (initializationVector == null){
            return init(opmode, key);
        }

        // CTR mode needs its counter start as an IvParameterSpec; its length must match the block
        // size.
        jceCipher.init(opmode.jce(), key, new IvParameterSpec(initializationVector));
        return this;
    }

    @Override
    public byte[] update(byte[] input, int inputOffset, int inputLen) {
        return jceCipher.update(input, inputOffset, inputLen);
    }

    @Override
    public byte[] doFinal() throws IllegalBlockSizeException, BadPaddingException {
        return jceCipher.doFinal();
    }
}
