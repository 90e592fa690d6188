/*
 * Fixes BaseJsonBean's type argument to List<LogisticsType> as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.LogisticsType;

public class LogisticsTypeJson extends BaseJsonBean<List<LogisticsType>> {
}
