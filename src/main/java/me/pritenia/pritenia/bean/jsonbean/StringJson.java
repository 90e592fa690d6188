/*
 * Fixes BaseJsonBean's type argument to String, the same as VersionJson.
 */
package me.pritenia.pritenia.bean.jsonbean;

public class StringJson extends BaseJsonBean<String> {
}
