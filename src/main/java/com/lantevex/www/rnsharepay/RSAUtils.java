package com.lantevex.www.rnsharepay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAUtils {
    /** A private key from its base64 PKCS#8 form. */
    public static PrivateKey loadPrivateKey(String base64Key) throws Exception {
        byte[] encoded = Base64.decode(base64Key, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(encoded));
    }

    /** Decrypts len bytes of data from offset; null on failure. */
    public static byte[] decryptData(byte[] data, int offset, int len, PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(data, offset, len);
        } catch (Exception e) {
            return null;
        }
    }
}
