/*
 * Fixes BaseJsonBean's type argument to a Paging of Comment lists.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Comment;
import me.pritenia.pritenia.bean.Paging;

public class CommentListJson extends BaseJsonBean<Paging<List<Comment>>> {
}
