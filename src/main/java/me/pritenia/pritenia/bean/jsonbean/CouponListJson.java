/*
 * Fixes BaseJsonBean's type argument to List<Coupon> as one concrete class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.Coupon;

public class CouponListJson extends BaseJsonBean<List<Coupon>> {
}
