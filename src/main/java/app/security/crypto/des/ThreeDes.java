package app.security.crypto.des;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * Triple DES (DESede, ECB, PKCS5 padding) through the JDK. The key is the first 24 bytes of the
 * given key bytes (see {@link KeyEncoder}).
 */
public class ThreeDes {

    private static final String ALGORITHM = "DESede";

    private static final String TRANSFORMATION = "DESede/ECB/PKCS5Padding";

    public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, factory.generateSecret(new DESedeKeySpec(key)));
        return cipher.doFinal(data);
    }
}
