/*
 * Handles account requests: login, registration, password reset and verification codes. Each
 * static method fills a parameter map, calls getDataFormSeviceSync under the "buyer" module inside
 * doInBackgroud, parses the reply as a fastjson bean and reports to the caller's CallBack. Only
 * login keeps state: on success it stores the returned User in AppState and saves it, and
 * IndentEngine's requests read the phone number from that user.
 */
package me.pritenia.pritenia.engine;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.UserJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.MD5Util;

public class LoginEngine extends BaseEngine {

    /**
     * Unlike register and findpwd, the password goes into params exactly as passed, without
     * MD5for10.
     */
    public static void login(final String phone, final String password, final CallBack<User> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                try {
                    params.put("password", password);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 0, "密码不合法");
                    return;
                }
                String result = getDataFormSeviceSync("buyer", "login", params);
                UserJson userJson;
                try {
                    userJson = JSON.parseObject(result, UserJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                // Any non-success result is reported as code 1 rather than the server's code, so
                // callers can tell these failures apart only by msg.
                if (userJson.getResultCode() != ResultCode.SUCCEED) {
                    callBackError(callBack, 1, userJson.getMsg());
                } else {
                    // The user is stored and saved before callBackSucceed, so code run from the
                    // callback already sees the new AppState.user.
                    AppState.getInstance().user = userJson.getData();
                    AppState.saveAppState();
                    callBackSucceed(callBack, userJson.getData());
                }
            }
        });
    }

    /**
     * Registers with a password hashed by MD5for10 and two File values; the same map carries both
     * String and File values into getDataFormSeviceSync.
     */
    public static void register(final String phone, final String username, final String password, final String consignee, final String consignphone,
                                final String consignaddress, final String invite, final File userlicence1, final File userlicence2, final CallBack callBack) {

        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("username", username);
                params.put("invite", invite);
                params.put("password", MD5Util.MD5for10(password));
                params.put("consignee", consignee);
                params.put("consignphone", consignphone);
                params.put("consignaddress", consignaddress);
                params.put("userlicence1", userlicence1);
                params.put("userlicence2", userlicence2);
                String result = getDataFormSeviceSync("buyer", "reg", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    // On a parse failure the raw text goes to L.e before the callback reports code
                    // 1.
                    L.e(result);
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    // Success carries no data; the callback receives null.
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Sets a new password for phone through the "password" group with action "setpassword"; the
     * password is hashed with MD5for10 as in register, so both send the same form.
     */
    public static void findpwd(final String password, final String phone, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "setpassword");
                params.put("password", MD5Util.MD5for10(password));
                params.put("phone", phone);
                String result = getDataFormSeviceSync("buyer", "password", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * type 0 calls "sendverify" directly, and type 1 goes through the "password" group with action
     * "findpwdsend"; any other type makes no request and leaves result null.
     */
    public static void sendCode(final String phone, final int type, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                String result = null;
                switch (type) {
                    case 0:
                        result = getDataFormSeviceSync("buyer", "sendverify", params);
                        break;
                    case 1:
                        params.put("action", "findpwdsend");
                        result = getDataFormSeviceSync("buyer", "password", params);
                        break;
                }
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Mirrors sendCode: type 0 checks the code at "checkverify", type 1 sends the same action name
     * under the "password" group, and any other type makes no request.
     */
    public static void verifyCode(final String code, final String phone, final int type, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("phone", phone);
                params.put("verify", code);
                String result = null;
                switch (type) {
                    case 0:
                        result = getDataFormSeviceSync("buyer", "checkverify", params);
                        break;
                    case 1:
                        params.put("action", "checkverify");
                        result = getDataFormSeviceSync("buyer", "password", params);
                        break;
                }
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }


}
