/*
 * Pays the orders named in the "ordersno" extra from the account balance, using the verification
 * code the user types. Each tap on the pay button sends the order numbers and the current code to
 * PayEngine.balancePay. On success it closes this screen and opens WXPayEntryActivity. On failure
 * it shows the server's message and stays open.
 */
package me.pritenia.pritenia.activity.indent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.R;
import me.pritenia.pritenia.engine.PayEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.wxapi.WXPayEntryActivity;

/**
 * 余额支付
 */
public class BalancePayActivity extends Activity {

    /**
     * Takes the SMS code PayActivity had sent for the orders in the "ordersno" extra and pays them
     * from the balance; success ends as the Alipay success path of PayActivity does.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_pay);
        final String ordersno = getIntent().getStringExtra("ordersno");
        final EditText balance_pay_code_et = (EditText) findViewById(R.id.balance_pay_code_et);
        findViewById(R.id.balance_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is read from the box when the button is tapped, not when the screen
                // opens, so a corrected code is picked up on the next tap.
                PayEngine.balancePay(ordersno, balance_pay_code_et.getText().toString(), new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // The toast uses the application context because this activity finishes
                        // right after showing it.
                        Toast.makeText(MyApplication.getApplication(), "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // finish() only marks the activity for closing, so the startActivity call
                        // below can still use it as context, and the result screen takes its place
                        // instead of stacking on top.
                        finish();
                        startActivity(new Intent(BalancePayActivity.this, WXPayEntryActivity.class));
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The screen stays open on failure so the user can fix the code and tap
                        // again.
                        T.show(BalancePayActivity.this, message);
                    }
                });
            }
        });
    }
}
