package me.pritenia.pritenia.util.alipay;

/**
 * The Alipay SDK's pay() answer, "resultStatus={9000};memo={...};result={...}". Each value is the
 * text between "key={" and the "}" that ends the string or is followed by ";", so ';' inside memo
 * or result text is kept. A null answer or a missing key gives null.
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	private static String value(String raw, String key) {
		int start = raw == null ? -1 : raw.indexOf(key + "={");
		if (start < 0) {
			return null;
		}
		start += key.length() + 2;
		int end = raw.indexOf("};", start);
		return raw.substring(start, end >= 0 ? end : raw.lastIndexOf('}'));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
