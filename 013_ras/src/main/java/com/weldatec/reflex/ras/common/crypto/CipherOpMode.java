/*
 * Maps the two cipher directions onto the JCE mode constants, which jce() returns for
 * javax.crypto.Cipher.init.
 */
package com.weldatec.reflex.ras.common.crypto;

public enum CipherOpMode {

    Encrypt(javax.crypto.Cipher.ENCRYPT_MODE),
    Decrypt(javax.crypto.Cipher.DECRYPT_MODE);

    private final int jceOpMode;

    CipherOpMode(int jceOpMode) {
        this.jceOpMode = jceOpMode;
    }

    public int jce() {
        return jceOpMode;
    }
}
