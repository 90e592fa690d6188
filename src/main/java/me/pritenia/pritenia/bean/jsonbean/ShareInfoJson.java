/*
 * Fixes BaseJsonBean's type argument to a single ShareInfo as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.ShareInfo;

public class ShareInfoJson extends BaseJsonBean<ShareInfo> {
}
