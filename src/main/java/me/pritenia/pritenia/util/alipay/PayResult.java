package me.pritenia.pritenia.util.alipay;

import java.util.HashMap;
import java.util.Map;

/**
 * The Alipay SDK's pay() answer, "resultStatus={9000};memo={…};result={…}". Each value is the text
 * between "key={" and the "}" that ends the string or is followed by ";nextKey={", so ';' and '}'
 * inside memo or result text are kept. A null or empty answer gives null getters.
 */
public class PayResult {

	private String resultStatus;
	private String result;
	private String memo;

	public PayResult(String rawResult) {
		Map<String, String> values = parse(rawResult);
		resultStatus = values.get("resultStatus");
		result = values.get("result");
		memo = values.get("memo");
	}

	static Map<String, String> parse(String raw) {
		Map<String, String> values = new HashMap<String, String>();
		if (raw == null) {
			return values;
		}
		int pos = 0;
		int length = raw.length();
		while (pos < length) {
			int open = raw.indexOf("={", pos);
			if (open < 0) {
				break;
			}
			String key = raw.substring(pos, open).trim();
			int valueStart = open + 2;
			int close = valueEnd(raw, valueStart);
			if (close < 0) {
				// No closing brace: take the rest.
				values.put(key, raw.substring(valueStart));
				break;
			}
			values.put(key, raw.substring(valueStart, close));
			pos = close + 1;
			if (pos < length && raw.charAt(pos) == ';') {
				pos++;
			}
		}
		return values;
	}

	/** Index of the '}' that closes a value starting at from, or -1. */
	private static int valueEnd(String raw, int from) {
		int last = -1;
		for (int i = raw.indexOf('}', from); i >= 0; i = raw.indexOf('}', i + 1)) {
			last = i;
			if (i == raw.length() - 1 || startsNextKey(raw, i + 1)) {
				return i;
			}
		}
		return last;
	}

	/** True if ";word={" (spaces allowed after ';') starts at index. */
	private static boolean startsNextKey(String raw, int index) {
		if (index >= raw.length() || raw.charAt(index) != ';') {
			return false;
		}
		int i = index + 1;
		while (i < raw.length() && raw.charAt(i) == ' ') {
			i++;
		}
		int start = i;
		while (i < raw.length() && (Character.isLetterOrDigit(raw.charAt(i)) || raw.charAt(i) == '_')) {
			i++;
		}
		return i > start && raw.startsWith("={", i);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
