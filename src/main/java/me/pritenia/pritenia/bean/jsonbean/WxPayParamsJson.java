/*
 * Fixes BaseJsonBean's type argument to a single WxPayParams as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.WxPayParams;

public class WxPayParamsJson extends BaseJsonBean<WxPayParams> {
}
