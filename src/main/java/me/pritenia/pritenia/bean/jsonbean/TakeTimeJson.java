/*
 * Fixes BaseJsonBean's type argument to List<TakeTime> as one concrete class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.TakeTime;

public class TakeTimeJson extends BaseJsonBean<List<TakeTime>> {
}
