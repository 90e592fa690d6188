/*
 * Fixes BaseJsonBean's type argument to a plain List<String> as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

public class UnitJson extends BaseJsonBean<List<String>> {
}
