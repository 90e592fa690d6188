/*
 * Fixes BaseJsonBean's type argument to a single User as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.User;

public class UserJson extends BaseJsonBean<User> {
}
