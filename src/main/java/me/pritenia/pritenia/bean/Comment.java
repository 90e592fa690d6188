package me.pritenia.pritenia.bean;

import java.io.Serializable;

/**
 * Des:商品评价
 * No member is read anywhere yet; it only types CommentListJson.
 */
public class Comment implements Serializable {
}
