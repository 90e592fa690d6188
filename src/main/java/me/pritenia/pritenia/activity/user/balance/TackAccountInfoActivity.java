/*
 * Shows the withdrawal account bound to the current user, read from the user held in AppState,
 * along with a fixed service phone number. TakeMoneyActivity opens this screen only when the user
 * already has an account. The values are read once in setData when the screen is created, so
 * changes made while it is open are not shown.
 */
package me.pritenia.pritenia.activity.user.balance;

import android.os.Bundle;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.constant.AppState;

public class TackAccountInfoActivity extends BaseActivity {
	private TextView tack_account_server_phone_tv;
	private TextView tack_account_info_account_tv;
	private TextView tack_account_info_backname_tv;
	private TextView tack_account_info_cardname_tv;
	private TextView tack_account_info_audit_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tack_account_info);
		initView();
	}

	private void initView() {
		setMyTitle("添加提现账户");
		tack_account_server_phone_tv = (TextView)findViewById(R.id.tack_account_server_phone_tv);
		tack_account_info_account_tv = (TextView)findViewById(R.id.tack_account_info_account_tv);
		tack_account_info_backname_tv = (TextView)findViewById(R.id.tack_account_info_backname_tv);
		tack_account_info_cardname_tv = (TextView)findViewById(R.id.tack_account_info_cardname_tv);
		tack_account_info_audit_tv = (TextView)findViewById(R.id.tack_account_info_audit_tv);
		setData();
		
	}

	private void setData() {
		tack_account_server_phone_tv.setText("4000-000-000");
		tack_account_info_account_tv.setText(AppState.getInstance().user.getAccount());
		tack_account_info_backname_tv.setText(AppState.getInstance().user.getBankname());
		tack_account_info_cardname_tv.setText(AppState.getInstance().user.getAccountname());
		// Only an accountcheck of 1 shows as reviewed; any other value, including 0, shows as not
		// reviewed.
		tack_account_info_audit_tv.setText(AppState.getInstance().user.getAccountcheck() == 1 ? "已审核" : "未审核");
	}

}
