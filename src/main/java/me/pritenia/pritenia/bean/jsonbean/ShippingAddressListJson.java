/*
 * Fixes BaseJsonBean's type argument to List<ShippingAddress> as one class.
 */
package me.pritenia.pritenia.bean.jsonbean;

import java.util.List;

import me.pritenia.pritenia.bean.ShippingAddress;

public class ShippingAddressListJson extends BaseJsonBean<List<ShippingAddress>> {
}
