/*
 * Fixes BaseJsonBean's type argument to a single LogisticsCost as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.LogisticsCost;

public class LogisticsCostJson extends BaseJsonBean<LogisticsCost> {
}
