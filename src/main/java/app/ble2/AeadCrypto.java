package app.ble2;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session crypto of protocol version 20 and above: ChaCha20-Poly1305 (or AES-GCM for Wi-Fi
 * when the pen supports it) with a 32-byte key, a 12-byte nonce and 12 bytes of associated data;
 * the 16-byte tag follows the cipher text. The session secret comes RSA-encrypted
 * (RSA/ECB/PKCS1Padding) under the user's key, given as Base64 PKCS#8 (PEM armour allowed).
 * A new Cipher per call: the nonce is the same for every frame, which a reused ChaCha cipher
 * would refuse.
 */
public abstract class AeadCrypto {

    public static byte[] encryptChaCha(byte[] data, byte[] key, byte[] nonce, byte[] ad) throws GeneralSecurityException {
        return chaCha(Cipher.ENCRYPT_MODE, data, key, nonce, ad);
    }

    /**
     * Throws when the tag does not match, so a frame that was altered or sealed under another key
     * is never handed on.
     */
    public static byte[] decryptChaCha(byte[] data, byte[] key, byte[] nonce, byte[] ad) throws GeneralSecurityException {
        return chaCha(Cipher.DECRYPT_MODE, data, key, nonce, ad);
    }

    public static byte[] encryptAesGcm(byte[] data, byte[] key, byte[] nonce, byte[] ad) throws GeneralSecurityException {
        return aesGcm(Cipher.ENCRYPT_MODE, data, key, nonce, ad);
    }

    public static byte[] decryptAesGcm(byte[] data, byte[] key, byte[] nonce, byte[] ad) throws GeneralSecurityException {
        return aesGcm(Cipher.DECRYPT_MODE, data, key, nonce, ad);
    }

    public static byte[] decryptAuto(byte[] data, byte[] key, byte[] nonce, byte[] ad, boolean isAesGcm) throws GeneralSecurityException {
        return isAesGcm ? decryptAesGcm(data, key, nonce, ad) : decryptChaCha(data, key, nonce, ad);
    }

    public static byte[] rsaDecrypt(String privateKey, byte[] data) throws GeneralSecurityException {
        String body = privateKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(body, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    private static byte[] chaCha(int mode, byte[] data, byte[] key, byte[] nonce, byte[] ad) throws GeneralSecurityException {
        Cipher cipher;
        try {
            cipher = Cipher.getInstance("ChaCha20-Poly1305");
        } catch (NoSuchAlgorithmException e) {
            // the name Android's provider uses
            cipher = Cipher.getInstance("ChaCha20/Poly1305/NoPadding");
        }
        cipher.init(mode, new SecretKeySpec(key, "ChaCha20"), new IvParameterSpec(nonce));
        cipher.updateAAD(ad);
        return cipher.doFinal(data);
    }

    private static byte[] aesGcm(int mode, byte[] data, byte[] key, byte[] nonce, byte[] ad) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        cipher.updateAAD(ad);
        return cipher.doFinal(data);
    }
}
