/*
 * Wraps the home-screen requests to the server's "buyer"/"home" endpoint, plus WeChat sharing.
 * Each fetch method builds a parameter map keyed by "action", then runs the request and a fastjson
 * parse inside a Runnable handed to doInBackgroud. It reports through the CallBack: code 1 with a
 * fixed message on a parse failure, the bean's data on ResultCode.SUCCEED, otherwise the server's
 * code and message. Methods that put "phone" read AppState's current user, so they need one set;
 * findCommodityListJRYH, findCommodityListJRCX, findCommodityPrivilege, findHomeImg and
 * findShareInfo do not. share() takes no callback and sends a webpage message with a thumbnail
 * through the WeChat SDK.
 */
package me.pritenia.pritenia.engine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.bean.Commodity;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.bean.HomeImg;
import me.pritenia.pritenia.bean.Paging;
import me.pritenia.pritenia.bean.Privilege;
import me.pritenia.pritenia.bean.ShareInfo;
import me.pritenia.pritenia.bean.jsonbean.BaseJsonBean;
import me.pritenia.pritenia.bean.jsonbean.CommodityListJson;
import me.pritenia.pritenia.bean.jsonbean.CouponListJson;
import me.pritenia.pritenia.bean.jsonbean.HomeImgJson;
import me.pritenia.pritenia.bean.jsonbean.PrivilegeListJson;
import me.pritenia.pritenia.bean.jsonbean.ShareInfoJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.constant.ResultCode;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.BitmapCompressor;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.weixin.Util;

public class HomeEngine extends BaseEngine {

    /**
     * 我的清单
     *
     * @param page
     * @param callBack
     */
    public static void findCommodityListWDQD(final int page, final CallBack<Paging<List<Commodity>>> callBack) {
        // The page argument is sent as-is. Nothing here checks or offsets it, so the caller owns
        // the numbering scheme.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "mylist");
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("page", page);
                // The parsed CommodityListJson yields a Paging<List<Commodity>>, so the callback
                // receives the whole Paging wrapper rather than a bare list.
                String result = getDataFormSeviceSync("buyer", "home", params);
                CommodityListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CommodityListJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    // A null data field from the server passes straight through to
                    // callBackSucceed.
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }

            }
        });
    }

    /**
     * 每日特价（精品优惠）
     *
     * @param page
     * @param cateid
     * @param callBack
     */
    public static void findCommodityListJRYH(final int page, final long cateid, final CallBack<Paging<List<Commodity>>> callBack) {
        // Unlike findCommodityListWDQD, this request carries no phone, so it works without
        // AppState's user. cateid is boxed as a Long in the map.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "yhlist");
                params.put("page", page);
                params.put("cateid", cateid);
                String result = getDataFormSeviceSync("buyer", "home", params);
                CommodityListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CommodityListJson.class);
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
     * 精品促销
     *
     * @param page
     * @param callBack
     */
    public static void findCommodityListJRCX(final int page, final CallBack<Paging<List<Commodity>>> callBack) {
        // Sends only action and page, with no category or user filter, and returns the same
        // Paging<List<Commodity>> shape as the other two commodity lists.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "sales");
                params.put("page", page);
                String result = getDataFormSeviceSync("buyer", "home", params);
                CommodityListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, CommodityListJson.class);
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
     * 获取精品优惠栏目
     *
     * @param callBack
     */
    public static void findCommodityPrivilege(final CallBack<List<Privilege>> callBack) {
        // Takes no arguments beyond the callback. The request carries only its action, and the
        // result is parsed through PrivilegeListJson into a List<Privilege>.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "yhcate");
                String result = getDataFormSeviceSync("buyer", "home", params);
                PrivilegeListJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, PrivilegeListJson.class);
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
     * Builds and sends a WeChat webpage share from shareInfo. No result is reported back to the
     * caller. activity supplies both the context for the API and the resources for the fallback
     * icon.
     */
    public static void share(final boolean isToPYQ, final ShareInfo shareInfo, final Activity activity) {
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                // loadImageSync below loads the image synchronously on whatever thread runs this
                // Runnable.
                final ImageLoader imageLoader = ImageLoader.getInstance();

                String APP_ID = "YOUR_WX_APP_ID";
                // A new IWXAPI is created on every call, and registerApp is called with the same
                // APP_ID before sendReq at the end of the method.
                IWXAPI api = WXAPIFactory.createWXAPI(activity, APP_ID, false);
                api.registerApp(APP_ID);


                WXWebpageObject webpage = new WXWebpageObject();
                // The link, title and description are copied from shareInfo as they are, without
                // null or length checks.
                webpage.webpageUrl = shareInfo.getLink();
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareInfo.getTitle();
                msg.description = shareInfo.getDescription();
                Bitmap btm = null;
                try {
                    // Loads the remote image, then passes it to compressBitmapToSize with 80 and
                    // 80. If either step throws, the catch substitutes the launcher icon
                    // compressed with the same sizes, so btm comes from one of the two paths.
                    btm = imageLoader.loadImageSync(shareInfo.getImg());
                    btm = BitmapCompressor.compressBitmapToSize(btm, 80, 80);
                } catch (Exception e) {
                    e.printStackTrace();
                    Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher);
                    btm = BitmapCompressor.compressBitmapToSize(bitmap, 80, 80);
                }

                // thumbData takes bytes, so the compressed bitmap is converted here. The true flag
                // is passed through to Util.bmpToByteArray unchanged.
                byte[] byteArray = Util.bmpToByteArray(btm, true);// 设置缩略图
                msg.thumbData = byteArray;

                // Logs the thumbnail size in whole kilobytes using integer division; for example,
                // 5000 bytes logs 4.
                L.i("原图:" + byteArray.length / 1024);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds, as a string, serves as the request's
                // transaction value.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // isToPYQ selects the target. True posts to the WeChat timeline (WXSceneTimeline),
                // and false sends to a chat session (WXSceneSession).
                if (isToPYQ) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                api.sendReq(req);
            }
        });

    }

    /**
     * 领劵中心
     *
     * @param callBack
     */
    public static void findGetCoupon(final CallBack<List<Coupon>> callBack) {
        // Lists coupons the user can claim. Its action "juanlist" on the "home" endpoint differs
        // from the "juan" action on "get" that CouponEngine uses for the user's own coupons.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "juanlist");
                String result = getDataFormSeviceSync("buyer", "home", params);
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
     * 领劵
     *
     * @param id
     * @param callBack
     */
    public static void getCoupon(final long id, final CallBack callBack) {
        // Claims the coupon with the given id for the current user. The raw CallBack receives
        // BaseJsonBean's data untyped, so callers get whatever object the parse produced.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("phone", AppState.getInstance().user.getPhone());
                params.put("action", "takejuan");
                // id is boxed as a Long in the map.
                params.put("id", id);
                String result = getDataFormSeviceSync("buyer", "home", params);
                BaseJsonBean jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, BaseJsonBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                // Success is judged only by the result code, so a claim the server rejects arrives
                // as callBackError with the server's own code and message.
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }

            }
        });
    }

    /**
     * 轮播图
     *
     * @param callBack
     */
    public static void findHomeImg(final CallBack<List<HomeImg>> callBack) {
        // Reads no AppState, so the carousel request does not require a current user.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "carousel");
                String result = getDataFormSeviceSync("buyer", "home", params);
                HomeImgJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, HomeImgJson.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackError(callBack, 1, "json无法解析");
                    error(result);
                    return;
                }
                if (jsonBean.getResultCode() == ResultCode.SUCCEED) {
                    // The carousel list is delivered exactly as parsed from HomeImgJson, in the
                    // server's order.
                    callBackSucceed(callBack, jsonBean.getData());
                } else {
                    callBackError(callBack, jsonBean.getResultCode(), jsonBean.getMsg());
                }

            }
        });
    }

    /**
     * 查询分享所需信息
     *
     * @param type 类型
     * @param callBack
     */
    public static void findShareInfo(final int type, final CallBack<ShareInfo> callBack) {
        // Fetches the title, link, description and image used by share(), parsed through
        // ShareInfoJson into a single ShareInfo.
        doInBackgroud(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "share");
                // The type argument is sent under the key "id", not "type", so a change on either
                // side must keep that key.
                params.put("id", type);
                String result = getDataFormSeviceSync("buyer", "home", params);
                ShareInfoJson jsonBean = null;
                try {
                    jsonBean = JSON.parseObject(result, ShareInfoJson.class);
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
