/*
 * Wraps the user account calls to the server. Each public method builds a parameter map and hands
 * a Runnable to doInBackgroud. Inside it, the map is posted synchronously through
 * getDataFormSeviceSync, the reply is parsed with fastjson into a bean, and the outcome is
 * reported through callBackSucceed or callBackError. Most methods read the logged-in user from the
 * AppState singleton for the phone parameter. updateUser also writes fresh server values back into
 * that user and saves the state.
 */
package me.pritenia.pritenia.engine;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.StringJson;
import me.pritenia.pritenia.bean.jsonbean.UserJson;
import me.pritenia.pritenia.bean.jsonbean.VersionJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.MD5Util;

public class UserEngine extends BaseEngine {

    /**
     * Sends the password as given, without hashing, to user/register, and success carries no data.
     * A reply fastjson cannot parse is reported as code 1, and the raw reply is then passed to
     * error.
     */
    public static void register(final String password, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("password", password);
                String result = getDataFormSeviceSync("user", "register", params);
                BaseJsonBean jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                // Any result code other than ResultCode.SUCCEED is passed back with the server's
                // own code and message.
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, null);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Changes the user face, the password or both in one buyer/userinfo call with action change.
     * The AppState user must be set before calling, because its phone names the account.
     */
    public static void updateHeadOrPwd(final File file,final String oldPwd,final String newPwd,final CallBack<String> callBack){
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "change");
                params.put("userface",file);
                // Empty or null passwords are left out of the map, so passing empty oldPwd and
                // newPwd sends only the face file. Passwords that are set are hashed with MD5for10
                // before sending.
                if(!TextUtils.isEmpty(oldPwd))
                    params.put("oldpassword", MD5Util.MD5for10(oldPwd));
                if(!TextUtils.isEmpty(newPwd))
                    params.put("newpassword",MD5Util.MD5for10(newPwd));
                params.put("flag", "Android");
                params.put("phone",AppState.getInstance().user.getPhone());
                String result = getDataFormSeviceSync("buyer", "userinfo", params);
                StringJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, StringJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    // On success the callback gets the data string of the StringJson reply.
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Asks buyer/get with action androidVersion, sending versioncode as version. On success the
     * whole VersionJson bean, result code included, goes to the callback.
     */
    public static void findNewVersion(final int versioncode,final CallBack<VersionJson> callBack){
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "androidVersion");
                params.put("version", versioncode);
                String result = getDataFormSeviceSync("buyer", "get", params);
                VersionJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, VersionJson.class);
                } catch (Exception e) {
                    L.e(result);
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean);
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Refreshes the cached user from buyer/userinfo with action getinfo and hands back that same
     * AppState user object, not a new one.
     */
    public static void updateUser(final CallBack<User> callBack){
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> map = new HashMap<>();
                map.put("action","getinfo");
                // This check comes before any request, so with no logged-in user the call fails
                // with code 1 and nothing is sent.
                if(AppState.getInstance().user==null){
                    callBackError(callBack,1,"未登录");
                    return;
                }
                map.put("phone",AppState.getInstance().user.getPhone());
                String result = getDataFormSeviceSync("buyer", "userinfo", map);
                UserJson userJson;
                try{
                    userJson = JSON.parseObject(result,UserJson.class);
                }
                catch (Exception e){
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                // Unlike the other methods, a failed result is reported with code 1 instead of the
                // server's result code, and only the server's message is kept.
                if(userJson.getResultCode()!=ResultCode.SUCCEED){
                    callBackError(callBack, 1, userJson.getMsg());
                }
                else{
                    // Only these nine fields are copied from the reply, so phone and every other
                    // user field keep their cached values.
                    AppState.getInstance().user.setIntegral(userJson.getData().getIntegral());
                    AppState.getInstance().user.setMoney(userJson.getData().getMoney());
                    AppState.getInstance().user.setUserface(userJson.getData().getUserface());
                    AppState.getInstance().user.setIdcard1(userJson.getData().getIdcard1());
                    AppState.getInstance().user.setIdcard2(userJson.getData().getIdcard2());
                    AppState.getInstance().user.setAccount(userJson.getData().getAccount());
                    AppState.getInstance().user.setAccountcheck(userJson.getData().getAccountcheck());
                    AppState.getInstance().user.setAccountname(userJson.getData().getAccountname());
                    AppState.getInstance().user.setBankname(userJson.getData().getBankname());
                    // The state is saved before the callback runs, so the refreshed values are
                    // already stored even if the callback throws.
                    AppState.saveAppState();
                    callBackSucceed(callBack, AppState.getInstance().user);
                }
            }
        });
    }

    /**
     * Sends cost with action depositsubmit and the logged-in user's phone through buyer/userinfo,
     * and success carries no data.
     */
    public static void tackMoney(final double cost,final CallBack callBack){
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> map= new HashMap<>();
                map.put("action","depositsubmit");
                map.put("phone",AppState.getInstance().user.getPhone());
                map.put("cost",cost);
                String result = getDataFormSeviceSync("buyer", "userinfo", map);
                BaseJsonBean jsonBean;
                // Unlike register and updateHeadOrPwd, a parse failure here only reports code 1
                // and does not pass the raw reply to error.
                try{
                    jsonBean = JSON.parseObject(result,BaseJsonBean.class);
                }
                catch (Exception e){
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    return;
                }
                if(jsonBean.getResultCode()==ResultCode.SUCCEED)
                    callBackSucceed(callBack,null);
                else
                    callBackError(callBack,jsonBean.getResultCode(),jsonBean.getMsg());
            }
        });
    }

    /**
     * Sends account, bankname and accountname for the logged-in user's phone through
     * buyer/userinfo with action setaccount, and success carries no data.
     */
    public static void setTackAccount(final String account,final String bankname,final String accountname,final CallBack callBack){
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> map =new HashMap<String, Object>();
                map.put("action","setaccount");
                map.put("phone",AppState.getInstance().user.getPhone());
                map.put("account",account);
                map.put("bankname",bankname);
                map.put("accountname",accountname);
                String result  = getDataFormSeviceSync("buyer", "userinfo",map);
                BaseJsonBean jsonBean;
                try{
                    jsonBean = JSON.parseObject(result,BaseJsonBean.class);
                }
                catch (Exception e){
                    e.printStackTrace();
                    callBackError(callBack,1,"json无法解析");
                    return;
                }
                if(jsonBean.getResultCode()!=ResultCode.SUCCEED){
                    callBackError(callBack,jsonBean.getResultCode(),jsonBean.getMsg());
                }
                else{
                    callBackSucceed(callBack,null);
                }
            }
        });
    }
}
