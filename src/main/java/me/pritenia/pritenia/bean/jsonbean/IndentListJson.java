/*
 * Fixes BaseJsonBean's type argument to a Paging of Indent lists.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.bean.Paging;

public class IndentListJson extends BaseJsonBean<Paging<List<Indent>>> {
}
