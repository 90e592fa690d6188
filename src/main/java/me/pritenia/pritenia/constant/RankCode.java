package me.pritenia.pritenia.constant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排序码
 */
public class RankCode {
	/**
	 * 综合 > 价格 > 销量 > 最新
	 */
	public static int RANK_ZH = 0;
	public static int RANK_JG = 1;
	public static int RANK_XL = 2;
	public static int RANK_ZX = 3;
	public static Map<Integer,String> map = new HashMap<>();
	/**
	 * List positions 0–3 follow the class comment's order, as do the RANK_ values.
	 */
	public static List<String> list = new ArrayList<>();
	static{
		map.put(RANK_ZH, "综合排序");
		map.put(RANK_JG, "价格排序");
		map.put(RANK_XL, "销量排序");
		map.put(RANK_ZX, "最新排序");
		list.add("综合排序");
		list.add("价格最低");
		list.add("销量最高");
		list.add("最新发布");
	}
	
}
