/*
 * Maps order status codes 0 to 4 to their display labels.
 */
package me.pritenia.pritenia.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单状态码
 */
public class IndentStatus {
	/**
	 * 订单状态码
	 * 0已取消> 1待支付> 2已支付代配送 > 3待评论 > 4已完成 
	 */
	public static int INDENT_STATE_CANCEL = 0;
	public static int INDENT_STATE_WAIT_PAY = 1;
	public static int INDENT_STATE_WAIT_SEND = 2;
	public static int INDENT_STATE_WAIT_COMMENT = 3;
	public static int INDENT_STATE_WAIT_OVER = 4;
	
	/**
	 * Keys are read from the fields when the class loads; reassigning a field later does not
	 * change the map.
	 */
	public static Map<Integer,String> map = new HashMap<>();
	static{
		map.put(INDENT_STATE_CANCEL, "已取消");
		map.put(INDENT_STATE_WAIT_PAY, "待支付");
		map.put(INDENT_STATE_WAIT_SEND, "待配送");
		map.put(INDENT_STATE_WAIT_COMMENT, "待评论");
		map.put(INDENT_STATE_WAIT_OVER, "已完成");
	}
}
