/*
 * Generates RSA keys, converts them between Base64 text and key objects, and encrypts or decrypts
 * single field values. All state is static. The constructor records a context,
 * generatePublicPrivateKey fills the key fields and strings, and LoginActivity copies those
 * strings into the login preferences. encryptRSA and decryptRSA rebuild their key from the saved
 * preference string on every call, so they only work after the constructor has run and keys have
 * been saved.
 */
package solrivo.easycrypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Encryption {

    static final int KEY_LENGTH = 2048;
    static final String RSA = "RSA";
    static final String RSA_CIPHER = "RSA/ECB/PKCS1Padding";

    private static PrivateKey privateKey;
    private static PublicKey publicKey;

    private static byte[] publicKeyBytes;
    private static byte[] privateKeyBytes;
    /**
     * These stay empty until generatePublicPrivateKey runs.
     */
    private static String publicKeyString = "";
    private static String privateKeyString = "";
    private static SharedPreferences prefs;
    private static Context context;

    /**
     * Must run before encryptRSA or decryptRSA, which reach the preferences through this stored
     * context; LoginActivity passes the application context.
     */
    Encryption(Context context) {
        Encryption.context = context;
        prefs = context.getSharedPreferences(LoginActivity.PREFS_LOGIN, Context.MODE_PRIVATE);
    }

    /**
     * Creates a fresh 2048-bit pair and keeps it both as key objects and as Base64 text of the
     * encoded forms: X.509 for the public key, PKCS#8 for the private one. Calling it again
     * replaces all of these fields.
     */
    static void generatePublicPrivateKey() {
        KeyPair kp = Encryption.generateRSAKeyPair();

        privateKey = kp.getPrivate();
        publicKey = kp.getPublic();
        publicKeyBytes = Base64.encode(kp.getPublic().getEncoded(), Base64.DEFAULT);
        privateKeyBytes = Base64.encode(kp.getPrivate().getEncoded(), Base64.DEFAULT);
        publicKeyString = new String(Encryption.getPublicKeyBytes());
        privateKeyString = new String(Encryption.getPrivateKeyBytes());
    }

    /**
     * Reverses the private-key text format produced by generatePublicPrivateKey; prints the stack
     * trace and returns null if the text is not a valid PKCS#8 RSA key.
     */
    static PrivateKey stringToPrivateKey(String key) {
        byte[] bytes = Base64.decode(key, Base64.DEFAULT);

        PKCS8EncodedKeySpec ks = new PKCS8EncodedKeySpec(bytes);

        try {
            return KeyFactory.getInstance(RSA).generatePrivate(ks);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Public-key counterpart of stringToPrivateKey, expecting X.509 text; returns null on failure.
     */
    static PublicKey stringToPublicKey(String key) {
        byte[] bytes = Base64.decode(key, Base64.DEFAULT);

        X509EncodedKeySpec ks = new X509EncodedKeySpec(bytes);

        try {
            return KeyFactory.getInstance(RSA).generatePublic(ks);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] getPublicKeyBytes() {
        return publicKeyBytes;
    }

    public static byte[] getPrivateKeyBytes() {
        return privateKeyBytes;
    }

    /**
     * Takes raw encoded bytes, not Base64 text, so the Base64 characters held by getPublicKeyBytes
     * must be decoded before being passed here.
     */
    static PublicKey getPublicKeyWithBytes(byte[] key) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(key);
            return keyFactory.generatePublic(x509KeySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    static PrivateKey getPrivateKeyWithBytes(byte[] key) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(RSA);
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(key);
            return keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    static String getPublicKeyString() {
        return publicKeyString;
    }

    static String getPrivateKeyString() {
        return privateKeyString;
    }

    private static KeyPair generateRSAKeyPair() {
        KeyPairGenerator kpg;
        try {
            kpg = KeyPairGenerator.getInstance(RSA);
        } catch (Exception e) {
            Log.e(Encryption.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }

        kpg.initialize(KEY_LENGTH);
        return kpg.genKeyPair();
    }

    /**
     * Each call fetches the public-key string from preferences and parses it again. With a
     * 2048-bit key and PKCS#1 padding the input may be at most 245 bytes, and the output is always
     * 256 bytes. Any failure, including a missing context, is logged and rethrown as a
     * RuntimeException.
     */
    public static byte[] encryptRSA(byte[] plainText) {
        try {
            prefs = context.getSharedPreferences(LoginActivity.PREFS_LOGIN, Context.MODE_PRIVATE);
            Cipher rsa = Cipher.getInstance(RSA_CIPHER);
            rsa.init(Cipher.ENCRYPT_MODE, Encryption.stringToPublicKey(prefs.getString("public_key","")));
            return rsa.doFinal(plainText);
        } catch (Exception e) {
            Log.e(Encryption.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Mirror of encryptRSA using the private-key string; the input must be a 256-byte block
     * produced with the matching public key.
     */
    public static byte[] decryptRSA(byte[] cipherText) {
        try {
            prefs = context.getSharedPreferences(LoginActivity.PREFS_LOGIN, Context.MODE_PRIVATE);
            Cipher rsa = Cipher.getInstance(RSA_CIPHER);
            rsa.init(Cipher.DECRYPT_MODE, Encryption.stringToPrivateKey(prefs.getString("private_key","")));
            return rsa.doFinal(cipherText);
        } catch (Exception e) {
            Log.e(Encryption.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }
}
