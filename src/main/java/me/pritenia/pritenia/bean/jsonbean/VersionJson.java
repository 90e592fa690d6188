/*
 * Fixes BaseJsonBean's type argument to String, the same as StringJson.
 */
package me.pritenia.pritenia.bean.jsonbean;

public class VersionJson extends BaseJsonBean<String> {
}
