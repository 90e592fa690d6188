/*
 * Fixes BaseJsonBean's type argument to a Paging of Commodity lists, unlike CommodityList2Json.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Paging;

public class CommodityListJson extends BaseJsonBean<Paging<List<Commodity>>> {
}
