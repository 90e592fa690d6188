package me.pritenia.pritenia.util.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/** Alipay order signing (sign_type "RSA": SHA1 with RSA). */
public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHM = "SHA1WithRSA";
	private static final String CHARSET = "UTF-8";

	private SignUtils() {
	}

	/**
	 * Signs the UTF-8 bytes of content with privateKey, a Base64 PKCS#8 RSA key (line breaks are
	 * tolerated), and returns the signature as one line of Base64. Returns ""
	 * when signing fails, never null, so the caller's URL encoding can't fail on it.
	 */
	public static String sign(String content, String privateKey) {
		if (content == null || privateKey == null) {
			return "";
		}
		try {
			PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(key);
			signature.update(content.getBytes(CHARSET));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
