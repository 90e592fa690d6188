/*
 * Fetches the current user's coupon lists from the server's "buyer"/"get" endpoint. Each public
 * method builds a parameter map, then runs the request and a fastjson parse inside a Runnable
 * passed to doInBackgroud, and reports through the supplied CallBack. Every request carries the
 * user's phone and action "juan". findIndentCoupon and findLogisticsCoupon add a "gettype" value,
 * while findAll and findCoupon send the same two parameters. Once the parse is reached, each path
 * ends in exactly one callBackSucceed or callBackError call.
 */
package me.pritenia.pritenia.engine;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.bean.jsonbean.CouponListJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.net.CallBack;

public class CouponEngine extends BaseEngine {
    /**
     * Requests the coupon list for the current user. AppState.getInstance().user must be non-null
     * when the Runnable runs, or getPhone throws a NullPointerException before any callback fires.
     */
    public static void findAll(final CallBack<List<Coupon>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "juan");

                // The raw response string is kept in result so that, if parsing throws, the same
                // text can be handed to error() after the caller has been notified.
                String result = getDataFormSeviceSync("buyer", "get", params);
                CouponListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CouponListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse failures are reported with code 1 and a fixed message. The return that
                    // follows keeps the result-code check below from running on a null bean.
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                // Only ResultCode.SUCCEED delivers data. Any other code is forwarded unchanged
                // along with the server's message, so a response carrying a non-success code and
                // msg "x" reaches callBackError(callBack, code, "x").
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Builds the same phone and action parameters as findAll and parses into the same
     * CouponListJson, so the request and the callback shape match findAll's.
     */
    public static void findCoupon(final CallBack<List<Coupon>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "juan");

                String result = getDataFormSeviceSync("buyer", "get", params);
                CouponListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CouponListJson.class);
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
     * Same request as findCoupon plus a "gettype" entry, which tells this list apart from the
     * other coupon queries.
     */
    public static void findIndentCoupon(final CallBack<List<Coupon>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "juan");
                // The value is boxed as an Integer in the Object-valued map and sent as given.
                params.put("gettype", 12);
                String result = getDataFormSeviceSync("buyer", "get", params);
                CouponListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CouponListJson.class);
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
     * Identical to findIndentCoupon except that gettype is 3, so the two methods differ only in
     * that one parameter.
     */
    public static void findLogisticsCoupon(final CallBack<List<Coupon>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "juan");
                // Change this value only together with whatever the server expects for gettype;
                // nothing here validates it.
                params.put("gettype", 3);
                String result = getDataFormSeviceSync("buyer", "get", params);
                CouponListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CouponListJson.class);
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
