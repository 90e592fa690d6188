/*
 * Fixes BaseJsonBean's type argument to List<HomeImg>, the carousel entries.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.HomeImg;

public class HomeImgJson extends BaseJsonBean<List<HomeImg>> {
}
