/*
 * Hashes a string with MD5 and returns the digest as 32 lower-case hex characters. It returns ""
 * when MD5 is unavailable and null for null input.
 */
package com.bellalio.videoeditor.videomaker.videoshow.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class Md5Util {
    public static String md5(String str) {
        MessageDigest msgDigest = null;
        try {
            msgDigest = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        if (str == null) {
            return null;
        }
        // The text is hashed as its UTF-8 bytes: one byte for each ASCII char, three for U+4E2D.
        byte[] btt = str.getBytes(Charset.forName("UTF-8"));
        byte[] resultBy = msgDigest.digest(btt);
        StringBuffer md5 = new StringBuffer();
        for (int j = 0; j < resultBy.length; j++) {
            // & 0xFF turns negative bytes into 128–255. Values below 0x10 then get a leading zero,
            // so 0x0a becomes "0a" and every byte takes two characters.
            int temp = resultBy[j] & 0xFF;
            if (temp < 0x10) {
                md5.append("0");
            }
            md5.append(Integer.toHexString(temp));
        }
        return md5.toString();
    }
}
