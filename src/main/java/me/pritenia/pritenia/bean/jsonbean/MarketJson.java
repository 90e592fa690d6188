/*
 * Fixes BaseJsonBean's type argument to List<MarketAddress1> as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.MarketAddress1;

public class MarketJson extends BaseJsonBean<List<MarketAddress1>> {
}
