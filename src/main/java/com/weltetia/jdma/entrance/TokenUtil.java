/*
 * Derives a request token from the timestamp string alone, with no key, using MD5.
 */
package com.weltetia.jdma.entrance;

import java.security.MessageDigest;

public class TokenUtil {

    /**
     * @return the MD5 of the timestamp as lower-case hex, the token sent with that timestamp
     */
    public static String createToken(String timestamp) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(timestamp.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) {
                // The 0xff mask and %02x keep leading zeros, so a successful digest always yields
                // 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
