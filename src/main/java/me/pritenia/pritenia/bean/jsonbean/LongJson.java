/*
 * Fixes BaseJsonBean's type argument to a boxed Long, which may be null.
 */
package me.pritenia.pritenia.bean.jsonbean;

public class LongJson extends BaseJsonBean<Long> {
}
