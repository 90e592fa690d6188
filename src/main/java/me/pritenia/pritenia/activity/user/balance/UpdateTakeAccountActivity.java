/*
 * Collects a card number, bank name and cardholder name, checks them, and binds them as the user's
 * withdrawal account through UserEngine. Fields are checked in order, so only the first problem is
 * reported. On success it sets TakeMoneyActivity.isNeedUpdate so the settlement screen refetches
 * the user when it starts again, then finishes.
 */
package me.pritenia.pritenia.activity.user.balance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class UpdateTakeAccountActivity extends BaseActivity {
	private EditText take_account_et;
	private EditText take_back_name_et;
	private EditText take_card_name_et;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_take_account);
		initView();
	}

	private void initView() {
		take_account_et = (EditText)findViewById(R.id.take_account_et);
		take_back_name_et = (EditText)findViewById(R.id.take_back_name_et);
		take_card_name_et = (EditText)findViewById(R.id.take_card_name_et);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_add_account_btn:
			addAccount();
			break;
		default:
			break;
		}
	}

	private void addAccount() {
		String account = take_account_et.getText().toString();
		String backName = take_back_name_et.getText().toString();
		String cardName = take_card_name_et.getText().toString();
		if(TextUtils.isEmpty(account)){
			T.show(getContext(), "请输入银行卡号");
			return ;
		}
		if(TextUtils.isEmpty(backName)){
			T.show(getContext(), "请输入开户行名称");
			return ;
		}
		if(TextUtils.isEmpty(cardName)){
			T.show(getContext(), "请输入持卡人姓名");
			return ;
		}
		// matches() must cover the whole string, so each alternative applies on its own: exactly
		// 19 or exactly 16 digits pass, while 17 digits or digits with spaces fail.
		if (!account.matches("^[0-9]{19}|[0-9]{16}")) {
			T.show(getContext(), "请输入正确的银行卡号");
			return;
		}
		showWaitDialog("请稍等");
		UserEngine.setTackAccount(account, backName, cardName, new CallBack<Object>() {
			
			@Override
			public void onSuccess(Object data) {
				closeWaitDialog();
				T.show(getContext(), "添加成功");
				// Set before finish so the flag is already in place when the settlement screen's
				// onStart runs.
				TakeMoneyActivity.isNeedUpdate = true;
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
