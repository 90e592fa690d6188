/*
 * Fixes BaseJsonBean's type argument to a single Indent as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.Indent;

public class IndentJson extends BaseJsonBean<Indent> {
}
