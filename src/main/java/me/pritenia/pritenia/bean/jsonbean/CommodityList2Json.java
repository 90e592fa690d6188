/*
 * Fixes BaseJsonBean's type argument to a plain, unpaged List<Commodity>.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Commodity;

public class CommodityList2Json extends BaseJsonBean<List<Commodity>> {
}
