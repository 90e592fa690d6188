/*
 * Manages the logged-in user's shipping addresses through the buyer/address endpoint: listing
 * them, adding or updating one, choosing the default and deleting one. Each method runs on a
 * background thread and sends the phone number from AppState together with an action value. It
 * parses the JSON reply with fastjson and reports the result through callBackSucceed or
 * callBackError. A reply that fails to parse is reported as code 1 with a fixed message, and the
 * raw text is passed to error(). Otherwise ResultCode.SUCCEED chooses between success with the
 * payload and failure with the server's code and message.
 */
package me.pritenia.pritenia.engine;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.ShippingAddressListJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.net.CallBack;

public class ShippingAddressEngine extends BaseEngine {

	/**
	 * 获取用户地址列表
	 * @param callBack
	 */
	public static void findAddressList(final CallBack<List<ShippingAddress>> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "allAddress");
				params.put("phone", AppState.getInstance().user.getPhone());
				String result = getDataFormSeviceSync("buyer", "address", params);
				ShippingAddressListJson jsonBean;
				try {
					jsonBean = JSON.parseObject(result,ShippingAddressListJson.class);
				} catch (Exception e) {
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
					// On success the callback receives the parsed address list.
					callBackSucceed(callBack, jsonBean.getData());
				} else {
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/**
	 * 新增/更新用户地址
	 * @param id 地址id,为空时新增
	 * @param name
	 * @param phone
	 * @param address
	 * @param callBack
	 */
	public static void addAddress(final Long id,final String name,final String phone,
			final String address,final CallBack callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				// The user's own phone is sent as "phone", and the contact number for this address
				// is sent separately as "telphone".
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("name", name);
				params.put("telphone", phone);
				params.put("address", address);
				// Checks the address first, then the name, then the phone, and stops at the first
				// failure before any request is sent. For example, a 12-character address with a
				// 1-character name fails on the name.
				if(address.length()<10||address.length()>100){
					callBackError(callBack, 1, "请输入10~100个字的地址");
				}else if(name.length()<2||name.length()>20){
					callBackError(callBack, 1, "请输入2~20个字的姓名");
				}else if(!phone.matches("^1[0-9]{10}")){
					callBackError(callBack, 1, "请输入正确的电话号码");
				}else{
					// A null id selects "add". Any other id selects "update" and is sent as the
					// record to change.
					if (id!=null) {
						params.put("action", "update");
						params.put("id", id);
					}else {
						params.put("action", "add");
					}
					final String result = getDataFormSeviceSync("buyer", "address", params);
					BaseJsonBean jsonBean;
					try {
						jsonBean = JSON.parseObject(result, BaseJsonBean.class);
					} catch (Exception e) {
						e.printStackTrace();
						callBackError(callBack, 1, "json无法解析");
						error(result);
						return;
					}
					if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
						// Success carries no data, so a caller that needs the new list must call
						// findAddressList again.
						callBackSucceed(callBack, null);
					} else {
						callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
					}
				}
			}
		});
	}
	
	/**
	 * 设置默认地址
	 * @param id
	 * @param callBack
	 */
	public static void setDefultAddress(final Long id,final CallBack callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "default");
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("id", id);
				final String result = getDataFormSeviceSync("buyer", "address", params);
				ShippingAddressListJson jsonBean;
				try {
					// The reply is parsed as an address list, so on success the callback receives
					// whatever list the server returns in data.
					jsonBean = JSON.parseObject(result, ShippingAddressListJson.class);
				} catch (Exception e) {
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
					callBackSucceed(callBack, jsonBean.getData());
				} else {
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	/**
	 * 删除地址
	 * @param id
	 * @param callBack
	 */
	public static void deleteAddress(final Long id,final CallBack callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "delete");
				params.put("phone", AppState.getInstance().user.getPhone());
				// The id identifies the address to delete. As with setting the default, the
				// success payload is the list parsed from the reply.
				params.put("id", id);
				final String result = getDataFormSeviceSync("buyer", "address", params);
				ShippingAddressListJson jsonBean;
				try {
					jsonBean = JSON.parseObject(result, ShippingAddressListJson.class);
				} catch (Exception e) {
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
					callBackSucceed(callBack, jsonBean.getData());
				} else {
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
}
