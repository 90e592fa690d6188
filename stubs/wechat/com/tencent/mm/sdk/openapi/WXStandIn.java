// Stand-in of the WeChat app: answers pay requests (unpaid unless a test sets payErrCode) and records share requests.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXStandIn implements IWXAPI {

    /** The errCode every pay request is answered with. Only tests change it (0 = paid). */
    public static volatile int payErrCode = -1;
    /** The last share request sent, for tests to read. */
    public static volatile SendMessageToWX.Req lastShareReq;
    /** The last pay request sent, for tests to read. */
    public static volatile PayReq lastPayReq;

    static final String PAY_ENTRY_ACTIVITY = "me.pritenia.pritenia.wxapi.WXPayEntryActivity";
    static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

    private final Context context;

    WXStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof PayReq) {
            lastPayReq = (PayReq) req;
            // WeChat answers by starting the app's wxapi.WXPayEntryActivity with the response
            Intent intent = new Intent();
            intent.setClassName(context, PAY_ENTRY_ACTIVITY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_COMMAND_TYPE, PayResp.TYPE);
            intent.putExtra(EXTRA_ERR_CODE, payErrCode);
            context.startActivity(intent);
            return true;
        }
        if (req instanceof SendMessageToWX.Req) {
            lastShareReq = (SendMessageToWX.Req) req;
            return true;
        }
        return false;
    }

    /** Hands the response carried by a WeChat intent to the handler; false for any other intent. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != PayResp.TYPE) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
