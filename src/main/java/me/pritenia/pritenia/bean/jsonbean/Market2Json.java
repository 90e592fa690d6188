/*
 * Fixes BaseJsonBean's type argument to a single MarketAddress2 as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.MarketAddress2;

public class Market2Json extends BaseJsonBean<MarketAddress2> {
}
