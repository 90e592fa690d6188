/*
 * Starts payments for an order in three ways: a WeChat Pay request filled from parameters the
 * server issues, an Alipay order string built and signed on the device and handed to PayTask, and
 * a balance payment made with two server calls. Every entry point does its network and SDK work
 * inside doInBackgroud. Results come back in different ways: through doInForeground for WeChat,
 * through the caller's Handler for Alipay, and through the inherited callBackSucceed and
 * callBackError helpers for the balance calls. alipay depends on getOrderInfo and sign, in that
 * order. balancePay submits the verify value that balancePaySendCode asks the server to send to
 * the user's phone.
 */
package me.pritenia.pritenia.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.WxPayParamsJson;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.SafeKey;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.util.alipay.SignUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayEngine extends BaseEngine {

	// 商户PID
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "seller@shop.example";
	
	
	/**
	 * Joins the order numbers with '-' and asks the buyer/weixinpay endpoint for prepay data. It
	 * copies that data into a PayReq and sends it from the foreground thread. The wait dialog
	 * shown here is closed on both the success path and the failure path.
	 */
	public static void weixinpay(final IndentPay indent,final BaseActivity activity){
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, null);
		final PayReq req = new PayReq();
		// Each call creates its own buffer, so concurrent payments never share the joined order
		// string.
		final StringBuffer sb = new StringBuffer();
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		activity.showWaitDialog("请稍等...");
		doInBackgroud(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				for(String order:indent.getOrdersno()){
					sb.append("-");
					sb.append(order);
				}
				// Removes the leading '-', so orders A1 and B2 become "A1-B2". At least one order
				// number is needed, because deleteCharAt(0) throws on an empty buffer.
				sb.deleteCharAt(0);
				params.put("orders", sb.toString());
				final String resultXml = getDataFormSeviceSync("buyer", "weixinpay", params);
				try{
					// A reply that does not parse, or one without a data object, throws inside
					// this try and falls through to the catch below.
					WxPayParamsJson parseObject = JSON.parseObject(resultXml,WxPayParamsJson.class);
					req.appId = parseObject.getData().getAppid();
					req.partnerId = parseObject.getData().getPartnerid();
					req.prepayId = parseObject.getData().getPrepayid();
					req.packageValue = "Sign=WXPay"; //固定值 "Sign=WXPay"
					req.nonceStr = parseObject.getData().getNoncestr();
					req.timeStamp = parseObject.getData().getTimestamp();
					List<NameValuePair> signParams = new LinkedList<NameValuePair>();
					signParams.add(new BasicNameValuePair("appid", req.appId));
					signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
					signParams.add(new BasicNameValuePair("package", req.packageValue));
					signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
					signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
					signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
					// The server computes the signature over the fields set above and the client
					// does not re-sign, so those fields must be copied unchanged.
					req.sign = parseObject.getData().getSign();//签名由服务器生成
					
					// sendReq and closing the dialog both happen on the foreground thread, after
					// the background work has filled req.
					doInForeground(new Runnable() {
						@Override
						public void run() {
							L.e("微信支付");
							msgApi.registerApp("YOUR_WECHAT_APP_ID");
							msgApi.sendReq(req);
							activity.closeWaitDialog();
						}
					});
					
				}catch(Exception e){
					doInForeground(new Runnable() {
						@Override
						public void run() {
							// If the reply cannot even be read as a BaseJsonBean, msg stays empty
							// and the toast shows only the failure prefix.
							String msg = "";
							try{
								BaseJsonBean parseObject = JSON.parseObject(resultXml,BaseJsonBean.class);
								msg = parseObject.getMsg();
							}catch(Exception e){
								e.printStackTrace();
							}
							T.show(activity,"支付失败:"+msg);
							activity.closeWaitDialog();
						}
					});
				}
			}
		});
	}
	
	/**
	 * 生成支付宝交易信息并发起支付
	 * 
	 * @param indent 待支付订单
	 * @param mHandler 消息回调
	 * @param activity 发起支付的界面
	 */
	public static void alipay(final IndentPay indent,final Handler mHandler,final Activity activity) {

		// PayTask.pay blocks until the Alipay flow returns, so the whole sequence runs off the UI
		// thread.
		doInBackgroud(new Runnable() {

			@Override
			public void run() {
				List<String> ordersno = indent.getOrdersno();
				StringBuffer num = new StringBuffer("");
				for (String string : ordersno) {
					num.append("-");
					num.append(string);
				}
				// As in weixinpay, the order list must not be empty, or deleteCharAt throws.
				num.deleteCharAt(0);
				L.i(num.toString());
				String info = getOrderInfo(indent.getGoods().getName(), indent.getGoods()
						.getInstruction(), AppConstant.nformat.format(indent.getPaycost()),
						num.toString());

				// 对整个参数数据进行签名
				String sign = sign(info);
				// The signature is URL-encoded before it is placed in quotes. If encoding fails,
				// the unencoded signature is used instead.
				try {
					// 对签名后参数进行urlencode,防止有特殊符号传输错误
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 完整的符合支付宝参数规范的订单信息
				final String payInfo = info + "&sign=\"" + sign + "\"&"
						+ "sign_type=\"RSA\"";

				// 调用支付宝SDK发起支付
				PayTask alipay = new PayTask(activity);
				String result = alipay.pay(payInfo);

				// 把信息返回到UI线程,更新UI
				Message msg = new Message();
				//结果
				msg.what = 1; 
				msg.obj = result;
				// The Handler receives what=1 with Alipay's raw result string in obj; reading the
				// payment status from that string is left to the Handler.
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Builds key="value" pairs joined by '&' and inserts each value without escaping. For example,
	 * subject X, price 9.90 and order A1-B2 produce
	 * …&out_trade_no="A1-B2"&subject="X"&…&total_fee="9.90"&…
	 */
	public static String getOrderInfo(String subject, String body, String price, String orderNum) {

		String orderInfo = "";
		// 签约合作者身份ID
		orderInfo += "partner=" + "\"" + PARTNER + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

		// 订单号
		orderInfo += "&out_trade_no=" + "\"" + orderNum + "\"";

		// 商品名称
		orderInfo += "&subject=" + "\"" + subject + "\"";

		// 商品详情
		orderInfo += "&body=" + "\"" + body + "\"";

		// 商品金额
		orderInfo += "&total_fee=" + "\"" + price + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&notify_url=" + "\"" + "http://203.0.113.10/api/buyer/alipay.php" + "\"";

		// 服务接口名称,固定为"mobile.securitypay.pay"
		orderInfo += "&service=\"mobile.securitypay.pay\"";

		// 支付类型,固定为"1"
		orderInfo += "&payment_type=\"1\"";

		// 参数编码,固定为"utf-8"
		orderInfo += "&_input_charset=\"utf-8\"";

		//支付超时30分
		orderInfo+="&it_b_pay=\"30m\"";
		
		// 支付完成后页面的跳转路径
		orderInfo += "&return_url=\"m.alipay.com\"";
		
		// sign() covers this exact string, so the caller must not change the key order or the text
		// between signing and sending.
		return orderInfo;
	}
	/**
	 * 对订单信息进行签名
	 * 
	 * @param content 待签名订单信息
	 */
	public static String sign(String content) {

		// Signs with the private key returned by SafeKey.findPrivateKeyTool(). alipay labels the
		// result as sign_type "RSA".
		return SignUtils.sign(content, SafeKey.findPrivateKeyTool());
	}
	
	/**
	 * 余额支付(提交验证码完成支付)
	 * @param ordersno
	 * @param verify
	 * @param callBack
	 */
	public static void balancePay(final String ordersno,final String verify,final CallBack callBack){
		doInBackgroud(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("action", "pay");
				// Needs a logged-in user in AppState. If user is null, this line throws on the
				// background thread before any callback runs.
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("ordersno", ordersno);
				params.put("verify", verify);
				// Uses the same buyer/pay endpoint as balancePaySendCode; the action value "pay"
				// and the extra verify parameter tell the two calls apart.
				final String result = getDataFormSeviceSync("buyer", "pay", params);
				BaseJsonBean jsonBean;
				try {
					jsonBean = JSON.parseObject(result, BaseJsonBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					// An unparsable reply is reported as code 1 with a fixed message, and the raw
					// text is passed to error().
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				// Success here is the literal 0 rather than ResultCode.SUCCEED. On success the
				// callback receives the server's data, and on failure it receives the server's
				// code and message.
				if (jsonBean.getResultCode() == 0) {
					callBackSucceed(callBack, jsonBean.getData());
				} else {
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	/**
	 * 余额支付(发送验证码到用户手机上)
	 * @param ordersno
	 * @param callBack
	 */
	public static void balancePaySendCode(final String ordersno,final CallBack callBack){
		doInBackgroud(new Runnable() {

			@Override
			public void run() {
				Map<String, Object> params = new HashMap<String, Object>();
				// "gopay" asks the server to send the verification code. Only this step's reply
				// reaches the callback; the code itself goes to the user's phone.
				params.put("action", "gopay");
				params.put("phone", AppState.getInstance().user.getPhone());
				params.put("ordersno", ordersno);
				final String result = getDataFormSeviceSync("buyer", "pay", params);
				BaseJsonBean jsonBean;
				try {
					jsonBean = JSON.parseObject(result, BaseJsonBean.class);
				} catch (Exception e) {
					e.printStackTrace();
					callBackError(callBack, 1, "json无法解析");
					error(result);
					return;
				}
				if (jsonBean.getResultCode() == 0) {
					callBackSucceed(callBack, jsonBean.getData());
				} else {
					callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
				}
			}
		});
	}
	
	
	
}
