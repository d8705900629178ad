package com.bellalio.videoeditor.videomaker.videoshow.util;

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
        // The null check comes after the digest lookup, so if MD5 is unavailable even a null input
        // returns "".
        if (str == null) {
            return null;
        }
        char[] chars = str.toCharArray();
        byte[] btt = new byte[chars.length];
        // Only the low 8 bits of each char are kept, so U+4E2D hashes as the byte 0x2D.
        for (int i = 0; i < chars.length; i++) {
            btt[i] = (byte) chars[i]; // byte for the character.
        }
        byte[] resultBy = msgDigest.digest(btt);
        StringBuffer md5 = new StringBuffer();
        for (int j = 0; j < resultBy.length; j++) {
            int temp = resultBy[j] & 0xFF;
            // Each byte is padded to two hex digits, for example 0x0A becomes "0a", so the result
            // is always 32 characters.
            if (temp < 0x10) {
                md5.append("0");
            }
            md5.append(Integer.toHexString(temp));
        }
        return md5.toString();
    }
}
