/*
 * Wraps order and logistics requests in static methods that each build a parameter map, call
 * getDataFormSeviceSync with the "buyer" module and the "get" or "orders" group, and parse the
 * returned text with fastjson into a matching response bean. Each request runs in a Runnable given
 * to doInBackgroud and reports through the caller's callback: the bean's data when the result code
 * equals ResultCode.SUCCEED, the server's code and message otherwise, and code 1 with a fixed
 * message when parsing fails. submitIndent alone uses a two-type callback and tries two bean
 * shapes before giving up.
 */
package me.pritenia.pritenia.engine;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.LogisticsCost;
import me.pritenia.pritenia.bean.LogisticsType;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.bean.TakeTime;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.IndentJson;
import me.pritenia.pritenia.bean.jsonbean.IndentListJson;
import me.pritenia.pritenia.bean.jsonbean.IndentPayJson;
import me.pritenia.pritenia.bean.jsonbean.LogisticsCostJson;
import me.pritenia.pritenia.bean.jsonbean.LogisticsTypeJson;
import me.pritenia.pritenia.bean.jsonbean.LongJson;
import me.pritenia.pritenia.bean.jsonbean.TakeTimeJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.CallBack2;

/**
 * Holds no state of its own; every method is static, and each request's inputs reach its Runnable
 * only as final parameters captured at the call.
 */
public class IndentEngine extends BaseEngine {

    /**
     * Asks the "get" group for action "ps" and delivers the parsed LogisticsCost; the caller's
     * JSON text is sent unchanged under "data" and is not checked here.
     */
    public static void logisticsCount(final String json, final CallBack<LogisticsCost> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "ps");
                params.put("data", json);
                String result = getDataFormSeviceSync("buyer", "get", params);
                LogisticsCostJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, LogisticsCostJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Text that fastjson cannot turn into the bean is reported as code 1, then
                    // error(result) receives the raw response so it can be inspected; the return
                    // keeps the code below from reading a bean that was never assigned.
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                // Only an exact match with ResultCode.SUCCEED counts as success; any other code
                // goes to callBackError with the server's msg, so a server code of 1 reaches the
                // caller with the same number as a parse failure and differs only in its message.
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Fetches the logistics type list with action "pslist"; it sends no other parameter and does
     * not read AppState, so it works the same whether or not a user is set.
     */
    public static void findLogisticsType(final CallBack<List<LogisticsType>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "pslist");
                String result = getDataFormSeviceSync("buyer", "get", params);
                LogisticsTypeJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, LogisticsTypeJson.class);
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
     * Submits an order the caller has already built as JSON text; the two-type callback receives
     * IndentPay data on success and a Long from data for result codes 2, 3 and 4.
     */
    public static void submitIndent(final String json, final CallBack2<IndentPay, Long> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "submitorders");
                // The phone comes from AppState's current user, which LoginEngine.login stores on
                // success; if user is null, getPhone throws inside run before any request is sent
                // and no callback is reached.
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("data", json);
                String result = getDataFormSeviceSync("buyer", "orders", params);
                BaseJsonBean jsonBean;
                try {
                    // The success shape is tried first; when fastjson throws because data does not
                    // fit IndentPayJson, the same text is parsed again as LongJson.
                    jsonBean = JSON.parseObject(result, IndentPayJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // error responses carry a numeric value in data
                    try {
                        jsonBean = JSON.parseObject(result, LongJson.class);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // Only when both shapes fail is the response treated as unreadable; this
                        // path uses callBackErrorInfo, the message variant of the two-type
                        // callback, still with code 1.
                        callBackErrorInfo(callBack, 1, "json无法解析");
                        error(result);
                        return;
                    }
                }
                // jsonBean is declared as the common base so either parsed bean fits here; what
                // getData returns depends on which of the two parses succeeded.
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else if (jsonBean.getResultCode() == 2 || jsonBean.getResultCode() == 3 || jsonBean.getResultCode() == 4) {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getData());
                } else {
                    callBackErrorInfo(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Sends the caller's orders string with action "checkorders" and passes whatever data the base
     * bean holds to the untyped callback, with no conversion.
     */
    public static void queryOvertime(final String orders, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "checkorders");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("orders", orders);
                String result = getDataFormSeviceSync("buyer", "orders", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Loads one page of the current user's orders filtered by type; page is sent as the int it was
     * given, so its numbering is whatever the server uses.
     */
    public static void findIndentList(final int type, final int page, final CallBack<Paging<List<Indent>>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                // type values 1 to 4 each choose one filtered list; any other value, such as 0 or
                // 7, falls to the default and asks for "all".
                switch (type) {
                    case 1:
                        params.put("action", "waitpay");
                        break;
                    case 2:
                        params.put("action", "waittake");
                        break;
                    case 3:
                        params.put("action", "waitcomment");
                        break;
                    case 4:
                        params.put("action", "finish");
                        break;
                    default:
                        params.put("action", "all");
                        break;
                }
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("page", page);
                String result = getDataFormSeviceSync("buyer", "orders", params);
                IndentListJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, IndentListJson.class);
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
     * Fetches a single order by its ordersno with action "details" and delivers the result as an
     * Indent.
     */
    public static void findIndentInfo(final String ordersno, final CallBack<Indent> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "details");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("ordersno", ordersno);
                String result = getDataFormSeviceSync("buyer", "orders", params);
                IndentJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, IndentJson.class);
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
     * Cancels the order with the given ordersno; whatever data the base bean holds is handed to
     * the untyped callback as is.
     */
    public static void cancelIndent(final String ordersno, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "cancel");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("ordersno", ordersno);
                String result = getDataFormSeviceSync("buyer", "orders", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Builds the same request as cancelIndent and differs only in the action value "delete".
     */
    public static void deleteIndent(final String ordersno, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "delete");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("ordersno", ordersno);
                String result = getDataFormSeviceSync("buyer", "orders", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Sends the caller's comment JSON under "data" together with the user's phone; as with
     * submitIndent, the text itself is not checked here.
     */
    public static void submitComment(final String json, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "submitcomment");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("data", json);
                String result = getDataFormSeviceSync("buyer", "orders", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Confirms receipt for one order with action "confirmtakegoods"; parameters and result
     * handling match cancelIndent.
     */
    public static void verifyLogistics(final String ordersno, final CallBack callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "confirmtakegoods");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("ordersno", ordersno);
                String result = getDataFormSeviceSync("buyer", "orders", params);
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
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }
            }
        });
    }

    /**
     * Fetches the receive-time choices from the "get" group with action "receivetime"; like
     * findLogisticsType it sends nothing from AppState.
     */
    public static void findTakeTime(final CallBack<List<TakeTime>> callBack) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<>();
                params.put("action", "receivetime");
                String result = getDataFormSeviceSync("buyer", "get", params);
                TakeTimeJson jsonBean;
                try {
                    jsonBean = JSON.parseObject(result, TakeTimeJson.class);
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
