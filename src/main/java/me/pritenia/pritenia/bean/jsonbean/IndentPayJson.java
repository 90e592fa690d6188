/*
 * Fixes BaseJsonBean's type argument to a single IndentPay as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import me.pritenia.pritenia.bean.IndentPay;

public class IndentPayJson extends BaseJsonBean<IndentPay> {
}
