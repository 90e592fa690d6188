package me.pritenia.pritenia.activity.indent;

import android.app.Activity;
import android.os.Bundle;

import me.pritenia.pritenia.R;

/**
 * 余额支付
 */
public class BalancePayActivity extends Activity {

    /**
     * Only inflates activity_balance_pay; no listeners or data loading are set up here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_pay);
    }
}
