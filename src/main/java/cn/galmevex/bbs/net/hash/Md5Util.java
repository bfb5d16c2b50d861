/*
 * Turns a string into its MD5 digest as 32 lowercase hex characters. It hashes the UTF-8 bytes and
 * builds the hex text one byte at a time.
 */
package cn.galmevex.bbs.net.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5Hex(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            byte[] bytes = text.getBytes("UTF-8");
            md5.update(bytes);
            byte[] md5Bytes = md5.digest();
            StringBuilder hexValue = new StringBuilder();
            for (byte md5Byte : md5Bytes) {
                // Masking with 0xff turns a signed byte into its value from 0 to 255. For example,
                // byte -1 becomes 255, which prints as "ff".
                int val = md5Byte & 0xff;
                // Values below 16 give a single hex digit, so a "0" is added in front. For
                // example, 10 gives "a", which becomes "0a". This keeps every byte at two
                // characters.
                if (Integer.toHexString(val).length() == 1) {
                    hexValue.append("0");
                    hexValue.append(Integer.toHexString(val));
                } else {
                    hexValue.append(Integer.toHexString(val));
                }
            }
            return hexValue.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This is reached only when MD5 or UTF-8 is unavailable, so callers must handle a null
        // result.
        return null;
    }
}
