/*
 * Fixes BaseJsonBean's type argument to List<Privilege> as one concrete class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Privilege;

public class PrivilegeListJson extends BaseJsonBean<List<Privilege>> {
}
