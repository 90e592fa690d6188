/*
 * Pays for one or more orders packed in an IndentPay, by account balance, PayEngine.alipay or
 * PayEngine.weixinpay. selectPayType holds the choice and changeCheckPayType keeps the three
 * checkboxes in step with it. The balance shown comes from AppState and is read again after
 * UserEngine.updateUser returns; a zero balance switches the default to option 1. Balance payment
 * sends a code and continues in BalancePayActivity. Option 1 results come back through mHandler.
 */
package me.pritenia.pritenia.activity.indent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.engine.PayEngine;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.util.alipay.PayResult;
import me.pritenia.pritenia.wxapi.WXPayEntryActivity;

public class PayActivity extends BaseActivity {

    private TextView pay_cost_tv, pay_balance_tv;
    private CheckBox pay_pritenia_cb, pay_zhifubao_cb, pay_weixin_cb;

    /**
     * 0 balance, 1 PayEngine.alipay, 2 PayEngine.weixinpay; pay and changeCheckPayType both switch
     * on these values.
     */
    private int selectPayType = 0;
    private IndentPay data;

    /**
     * Message codes 1 and 2 that mHandler switches on; other values are ignored.
     */
    public static final int SDK_PAY_FLAG = 0x00001;
    public static final int SDK_CHECK_FLAG = 0x00002;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is the only status that closes this screen and opens
                    // WXPayEntryActivity; "8000" only toasts that the result is being confirmed
                    // and keeps the screen open, and any other status, null included, toasts
                    // failure.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(MyApplication.getApplication(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                        PayActivity.this.finish();
                        Intent intent = new Intent(getContext(),
                                WXPayEntryActivity.class);
                        startActivity(intent);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(MyApplication.getApplication(),
                                "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MyApplication.getApplication(), "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    Toast.makeText(MyApplication.getApplication(),
                            "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        // Required: initView reads getPaycost and pay reads getOrdersno.
        data = (IndentPay) getIntent().getSerializableExtra("data");
        initView();
        updataUser();
    }

    private void initView() {
        pay_cost_tv = (TextView) findViewById(R.id.pay_cost_tv);
        pay_balance_tv = (TextView) findViewById(R.id.pay_balance_tv);
        pay_pritenia_cb = (CheckBox) findViewById(R.id.pay_pritenia_cb);
        pay_zhifubao_cb = (CheckBox) findViewById(R.id.pay_zhifubao_cb);
        pay_weixin_cb = (CheckBox) findViewById(R.id.pay_weixin_cb);
        // Only an exact zero balance moves the default off option 0; a balance above zero but
        // below the cost keeps option 0, and balancePay then rejects it.
        if (AppState.getInstance().user.getMoney() == 0) {
            pay_pritenia_cb.setChecked(false);
            pay_zhifubao_cb.setChecked(true);
            selectPayType = 1;
        }
        pay_balance_tv.setText("当前余额:"
                + AppConstant.nformat.format(AppState.getInstance().user
                .getMoney()));
        pay_cost_tv.setText(AppConstant.nformat.format(data.getPaycost()));
    }

    /**
     * Refreshes the user and repeats initView's zero-balance check against the newer balance; on
     * error the earlier display stays.
     */
    private void updataUser() {
        showWaitDialog("请稍等...");
        UserEngine.updateUser(new CallBack<User>() {
            @Override
            public void onSuccess(User user) {
                closeWaitDialog();
                // Reads AppState rather than the user argument, so the shown balance is whatever
                // AppState holds once updateUser returns.
                if (AppState.getInstance().user.getMoney() == 0) {
                    pay_pritenia_cb.setChecked(false);
                    pay_zhifubao_cb.setChecked(true);
                    selectPayType = 1;
                }
                pay_balance_tv.setText("当前余额:"
                        + AppConstant.nformat.format(AppState.getInstance().user
                        .getMoney()));
            }

            @Override
            public void onError(int code, String message) {
                closeWaitDialog();
            }
        });
    }

    /**
     * Dispatches by view id; each checkbox sets the option first and then resyncs all three boxes.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_pritenia_cb:
                selectPayType = 0;
                changeCheckPayType();
                break;
            case R.id.pay_zhifubao_cb:
                selectPayType = 1;
                changeCheckPayType();
                break;
            case R.id.pay_weixin_cb:
                selectPayType = 2;
                changeCheckPayType();
                break;
            case R.id.pay_btn:
                pay();
                break;
        }
    }

    /**
     * Only options 0 to 2 act; any other selectPayType does nothing.
     */
    private void pay() {
        switch (selectPayType) {
            case 0:
                balancePay();
                break;
            case 1:
                List<String> ordersno = data.getOrdersno();
                // Joins the order numbers with "-": each is prefixed and the leading dash removed,
                // so ["101", "102"] becomes "101-102"; ordersno must not be empty or
                // deleteCharAt(0) throws.
                StringBuffer num = new StringBuffer("");
                for (String string : ordersno) {
                    num.append("-");
                    num.append(string);
                }
                num.deleteCharAt(0);
                showWaitDialog("请稍等...");
                // Both outcomes of queryOvertime go on to PayEngine.alipay, so the query only
                // comes before the payment and cannot stop it.
                IndentEngine.queryOvertime(num.toString(), new CallBack() {
                    @Override
                    public void onError(int code, String message) {
                        closeWaitDialog();
                        PayEngine.alipay(data, mHandler, PayActivity.this);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        closeWaitDialog();
                        PayEngine.alipay(data, mHandler, PayActivity.this);
                    }
                });
                break;
            case 2:
                // No wait dialog or order-number join on this path; data goes to
                // PayEngine.weixinpay as is.
                PayEngine.weixinpay(data, this);
                break;
        }
    }

    private void balancePay() {
        // A balance equal to the cost passes this check. Once the code is sent, BalancePayActivity
        // takes it and pays.
        if (AppState.getInstance().user.getMoney() < data.getPaycost()) {
            T.show(getContext(), "余额不足");
            return;
        }
        List<String> ordersno = data.getOrdersno();
        // final so the success callback can pass the same joined numbers to BalancePayActivity.
        final StringBuffer num = new StringBuffer("");
        for (String string : ordersno) {
            num.append("-");
            num.append(string);
        }
        num.deleteCharAt(0);
        showWaitDialog("请稍等...");
        PayEngine.balancePaySendCode(num.toString(), new CallBack() {
            @Override
            public void onSuccess(Object data) {
                closeWaitDialog();
                T.show(getContext(), "发送成功");
                // This screen stays open underneath BalancePayActivity, which gets the joined
                // numbers as "ordersno".
                startActivity(new Intent(getContext(), BalancePayActivity.class).putExtra("ordersno", num.toString()));
            }

            @Override
            public void onError(int code, String message) {
                closeWaitDialog();
                T.show(getContext(), message);
            }
        });
    }

    /**
     * Exactly one box ends up checked for 0 to 2, even if a tap unchecked the box the user
     * pressed.
     */
    private void changeCheckPayType() {
        switch (selectPayType) {
            case 0:
                pay_pritenia_cb.setChecked(true);
                pay_zhifubao_cb.setChecked(false);
                pay_weixin_cb.setChecked(false);
                break;
            case 1:
                pay_pritenia_cb.setChecked(false);
                pay_zhifubao_cb.setChecked(true);
                pay_weixin_cb.setChecked(false);
                break;
            case 2:
                pay_pritenia_cb.setChecked(false);
                pay_zhifubao_cb.setChecked(false);
                pay_weixin_cb.setChecked(true);
                break;
        }
    }
}
