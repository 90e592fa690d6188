/*
 * Sends an error text to the comm/logwrite endpoint on a background thread, tagged "server" when
 * type is 1 and "client" for any other value. The reply is ignored and nothing reports back to the
 * caller.
 */
package me.pritenia.pritenia.engine;

import java.util.HashMap;
import java.util.Map;

public class SystemEngine extends BaseEngine {
	
	/**
	 * 发送错误日志信息
	 * @param error
	 * @param type 1为服务端错误,其他为客户端错误
	 */
	public static void sendErrorInfo(final String error,final int type) {
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				switch (type) {
					case 1:
						params.put("type", "server");
						break;
					default:
						params.put("type", "client");
						break;
				}				
				params.put("data", error);
				getDataFormSeviceSync("comm", "logwrite", params);
			}
		});
	}
}
