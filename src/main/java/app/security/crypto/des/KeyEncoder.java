package app.security.crypto.des;

import java.io.UnsupportedEncodingException;

/**
 * Turns a key seed into the key text of a multi-key DES cipher: the seed's bytes in the given
 * charset, repeated until they fill keyCount keys of 8 bytes (3 for triple DES: 24 bytes).
 */
public class KeyEncoder {

    private static final int DES_KEY_LENGTH = 8;

    public static String encode(String seed, int keyCount, String charset) throws UnsupportedEncodingException {
        byte[] seedBytes = seed.getBytes(charset);
        byte[] key = new byte[keyCount * DES_KEY_LENGTH];
        for (int i = 0; i < key.length; i++) {
            key[i] = seedBytes[i % seedBytes.length];
        }
        return new String(key, charset);
    }
}
