/*
 * Hashes a password with MD5 ten times over, each round digesting the lowercase hex text of the
 * previous round; null input returns null, otherwise a 32-character hex string.
 */
package me.pritenia.pritenia.util;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class MD5Util {
    private static final int MD5count = 10;

    public static String MD5for10(String pwd) {
        String encryPwd;
        if (pwd == null) {
            encryPwd = null;
        } else {
            encryPwd = pwd;
            for (int i = 0; i < MD5count; i++) {
                encryPwd = new String(Hex.encodeHex(DigestUtils.md5(encryPwd)));
            }
        }
        return encryPwd;
    }
}
