package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * MD5 digests of text in a given charset and of a file's content, as 32 lowercase hex digits.
 */
public class Md5Util2 {

    /** The MD5 of the text encoded in the named charset (the platform default when null), or null for null text. */
    public static String md5(String str, String charsetName) {
        if (str == null) {
            return null;
        }
        try {
            Charset charset = charsetName == null ? Charset.defaultCharset() : Charset.forName(charsetName);
            return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes(charset)));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The MD5 of the file's content as 32 lowercase hex digits, or null when it cannot be read.
     */
    public static String getFileMd5(String path) {
        InputStream in = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                msgDigest.update(buffer, 0, n);
            }
            return toHex(msgDigest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuffer md5 = new StringBuffer();
        for (int j = 0; j < bytes.length; j++) {
            int temp = bytes[j] & 0xFF;
            if (temp < 0x10) {
                md5.append("0");
            }
            md5.append(Integer.toHexString(temp));
        }
        return md5.toString();
    }
}
