/*
 * Fixes BaseJsonBean's type argument to a single Commodity as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.Commodity;

public class CommodityJson extends BaseJsonBean<Commodity> {
}
