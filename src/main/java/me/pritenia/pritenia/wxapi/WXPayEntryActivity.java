/*
 * Shows the outcome of a WeChat payment: the SDK hands the result to onResp, which sets the result
 * text and icon on the activity_pay_result layout, and the success button broadcasts a request to
 * go home. onCreate inflates the layout and binds both views before handleIntent, because onResp
 * is reached through handleIntent and writes to those views.
 */
package me.pritenia.pritenia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.T;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI api;
    private TextView pay_result_tv;
    private ImageView pay_result_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // Passing this as the handler routes the SDK's callbacks for this intent into onReq and
        // onResp below.
        api.handleIntent(this.getIntent(), this);
    }

    private void initView() {
        pay_result_tv = (TextView) findViewById(R.id.pay_result_tv);
        pay_result_img = (ImageView) findViewById(R.id.pay_result_img);
    }

    /**
     * Only pay_succeed_btn does anything; a click on any other view id matches no case and is
     * ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_succeed_btn:
                // ask the app to go back to the home page
                sendBroadcast(new Intent("me.pritenia.pritenia.INTENT_BACK")
                        .putExtra("BACK", AppConstant.BACK_HOME)
                        .putExtra("BACK_HOME_PAGE", 3));
                break;
        }
    }

    /**
     * Incoming requests are ignored; this screen acts only on responses.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        L.d("onPayFinish, errCode = " + resp.errCode);

        // 5: response to a WeChat pay request
        if (resp.getType() == 5) {
            // Only errCode 0 gets pay_succeed_ic. The codes -2, -4 and any other value each get
            // their own text and pay_error_ic. Responses whose type is not 5 leave the screen
            // unchanged.
            switch (resp.errCode) {
                case 0:
                    pay_result_tv.setText("支付成功");
                    pay_result_img.setImageResource(R.drawable.pay_succeed_ic);
                    T.show(getContext(), "支付成功");

                    break;
                case -2:
                    pay_result_tv.setText("支付取消");
                    pay_result_img.setImageResource(R.drawable.pay_error_ic);
                    T.show(getContext(), "支付取消");

                    break;
                case -4:
                    pay_result_tv.setText("认证失败");
                    pay_result_img.setImageResource(R.drawable.pay_error_ic);
                    T.show(getContext(), "认证失败");

                    break;
                default:
                    pay_result_tv.setText("支付失败");
                    pay_result_img.setImageResource(R.drawable.pay_error_ic);
                    T.show(getContext(), "支付失败");

                    break;
            }
        }
    }
}
