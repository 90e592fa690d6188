/*
 * Fetches a key string from native code and shifts its characters.
 */
package me.pritenia.pritenia.constant;

/**
 * 加载密钥
 */
public class SafeKey {
	
	static {
		System.loadLibrary("pay");
	}
	/**
	 * Adds index mod 8 to each character except carriage returns; for example, index 10 gains 2.
	 */
	public static String findPrivateKeyTool(){
		String key = findPrivateKey();
		char[] keys = key.toCharArray();
		for (int i = 0;i < keys.length;i++) {
			if(keys[i]!='\r')
			keys[i] = (char) (keys [i] + (i%8));
		}
		return new String(keys);
	}
	private static native String findPrivateKey();
	private static native String findPublicKey();
}
