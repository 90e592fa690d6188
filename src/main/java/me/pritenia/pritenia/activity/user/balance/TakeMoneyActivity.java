/*
 * Settlement screen that shows the user's balance and bound account and submits a withdrawal
 * request. On creation, getData refreshes the user through UserEngine, and setData then reads the
 * user from AppState. The same refresh runs again from onStart when the static isNeedUpdate flag
 * is set, which UpdateTakeAccountActivity does after binding an account. Tapping the account row
 * opens the binding screen when no account exists, otherwise the account details.
 */
package me.pritenia.pritenia.activity.user.balance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class TakeMoneyActivity extends BaseActivity {
	private TextView take_money_tv;
	private EditText take_money_count_et;
	private TextView take_account_tv; 
	/**
	 * Static because another activity sets it. It is cleared before the refresh so that one bind
	 * triggers one reload.
	 */
	public static boolean isNeedUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_money);
		initView();
	}

	private void initView() {
		setMyTitle("结算");
		take_money_tv = (TextView)findViewById(R.id.take_money_tv);
		take_money_count_et = (EditText)findViewById(R.id.take_money_count_et);
		take_account_tv = (TextView)findViewById(R.id.take_account_tv);
		getData();
	}
	private void getData() {
		showWaitDialog("请稍等...");
		UserEngine.updateUser(new CallBack<User>() {
			
			@Override
			public void onSuccess(User data) {
				closeWaitDialog();
				// setData runs on error too, so the screen still shows whatever user AppState
				// holds when the refresh fails.
				setData();
			}
			
			@Override
			public void onError(int code, String message) {
				closeWaitDialog();
				setData();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		if (isNeedUpdate) {
			isNeedUpdate = false;
			getData();
		}
	}
	private void setData() {
		take_money_tv.setText(AppConstant.nformat.format(AppState.getInstance().user.getMoney())+"元");
		// With no account, the label keeps its layout text.
		if (!TextUtils.isEmpty(AppState.getInstance().user.getAccount())) {
			take_account_tv.setText("提现账户:"+AppState.getInstance().user.getAccount());
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_account_ll:
			if (TextUtils.isEmpty(AppState.getInstance().user.getAccount())) {
				startActivity(new Intent(getContext(), UpdateTakeAccountActivity.class));
			}else {
				startActivity(new Intent(getContext(),TackAccountInfoActivity.class));
			}
			break;
		case R.id.take_money_btn:
			takeMoney();
			break;
		default:
			break;
		}
	}

	private void takeMoney() {
		String monaytext = take_money_count_et.getText().toString();
		if(TextUtils.isEmpty(monaytext)){
			T.show(getContext(), "请输入提现金额");
			return;
		}
		if(TextUtils.isEmpty(AppState.getInstance().user.getAccount())){
			T.show(getContext(), "您还没有绑定银行卡");
			return;
		}
		Double money;
		try {
			money = Double.valueOf(monaytext);
			// "0" and "0.00" both parse to 0.0 and are treated like an empty amount.
			if(money == 0){
				T.show(getContext(), "请输入提现金额");
				return;
			}
			// Compared against the balance held in AppState: with a balance of 50, an input of
			// "60" is refused with an insufficient-balance message.
			if(money>AppState.getInstance().user.getMoney()){
				T.show(getContext(), "余额不足");
				return;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			T.show(getContext(), "请输入正确的提现金额");
			return;
		}
		showWaitDialog("请稍等...");
		UserEngine.tackMoney(money, new CallBack<Object>() {
			
			@Override
			public void onSuccess(Object data) {
				closeWaitDialog();
				T.show(getContext(), "申请成功!");
				finish();
			}
			
			@Override
			public void onError(int code, String message) {
				closeWaitDialog();
				T.show(getContext(), message);
			}
		});
	}
}
