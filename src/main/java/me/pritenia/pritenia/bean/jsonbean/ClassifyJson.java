/*
 * Fixes BaseJsonBean's type argument to List<Classify1> as one concrete class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Classify1;

public class ClassifyJson extends BaseJsonBean<List<Classify1>> {
}
