/*
 * Verifies a phone number by SMS code for a flow chosen by the "type" intent extra, then returns
 * the number to the caller. The user enters a number, and sendCode validates it and asks
 * LoginEngine to send a code. next then submits the entered code together with the number captured
 * in sendCode, so a code must be sent before next can use a stored phone. Both requests pass type
 * along. On success the activity finishes with result VERIFY_SUCCEND and a "phone" extra.
 */
package me.pritenia.pritenia.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.activity.WebActivity;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.CountDownButton;

public class VerifyActivity extends BaseActivity {
	private int type;
	private TextView verify_phone_et;
	private TextView verify_code_et;
	private CountDownButton verify_send_btn;
	/**
	 * Equal to Activity.RESULT_CANCELED, the result an activity finishes with when none is set,
	 * such as on a back press.
	 */
	public static final int VERIFY_CANCEL = 0;
	public static final int VERIFY_SUCCEND = 1;
	/**
	 * Number accepted by the last sendCode call. next submits this value, not the current text in
	 * the phone box.
	 */
	private String phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        // A missing extra defaults to 0, the registration flow, which is the only flow that shows
        // the user agreement link.
        type = getIntent().getIntExtra("type", 0);
		initView();
	}


	private void initView() {
		switch (type) {
		case 0:
			setMyTitle("注册");
			findViewById(R.id.verify_agreement_ll).setVisibility(View.VISIBLE);
			TextView verify_agreement_tv = (TextView)findViewById(R.id.verify_agreement_tv);
			verify_agreement_tv.setText(Html.fromHtml("<u>《用户协议》</u>"));
			break;
		case 1:
			setMyTitle("密码找回");
			break;
		default:
			setMyTitle("号码验证");
			break;
		}
		verify_phone_et = (TextView)findViewById(R.id.verify_phone_et);
		verify_code_et = (TextView)findViewById(R.id.verify_code_et);
		verify_send_btn = (CountDownButton)findViewById(R.id.verify_send_btn);
	}



	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_send_btn:
			String phoneNum = verify_phone_et.getText().toString();
			sendCode(phoneNum);
			break;
		case R.id.verify_agreement_tv:
			startActivity(new Intent(this, WebActivity.class).putExtra("title", "用户协议").
					putExtra("url", MyURL.BASE_URL + "/web/agreement.php?type=buyer"));
			break;
		case R.id.verify_next_btn:
			next(verify_code_et.getText().toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Accepts exactly 11 digits starting with 1: "13800000000" passes, while "23800000000" or a
	 * 10-digit number fails.
	 */
	private boolean isPhoneLegal(String phone) {
        if (!TextUtils.isEmpty(phone)) {
			return phone.matches("^[1][0-9]{10}$");
		}
		return false;
	}

	private void sendCode(String phone) {
		if(TextUtils.isEmpty(phone)){
			T.show(getContext(), "请输入手机号码");
			return;
		}
		if(!isPhoneLegal(phone)){
			T.show(getContext(), "请输入正确的手机号码");
			return;
		}
		this.phone = phone;
		// Disabled before the request so repeated taps don't send another code. Only the error
		// path re-enables it; on success the button's countdown takes over.
		verify_send_btn.setEnabled(false);
		showWaitDialog("发送中...");
		LoginEngine.sendCode(phone, type, new CallBack() {
			
			@Override
			public void onSuccess(Object data) {
				verify_send_btn.startCountDown();
				T.show(getContext(), "发送成功");
				closeWaitDialog();
			}
			
			@Override
			public void onError(int code, String message) {
				verify_send_btn.setEnabled(true);
				T.show(getContext(), message);
				closeWaitDialog();
			}
		});
	}
	
	
	private void next(String code){
		if (TextUtils.isEmpty(code)) {
			T.show(getContext(), "请输入验证码");
			return;
		}
		showWaitDialog("请稍等...");
		LoginEngine.verifyCode(code, phone, type, new CallBack<Object>() {
			
			@Override
			public void onSuccess(Object data) {
				Intent result = new Intent();
				result.putExtra("phone", phone);
				setResult(VERIFY_SUCCEND, result);
				closeWaitDialog();
				finish();
			}
			
			@Override
			public void onError(int code, String message) {
				T.show(getContext(), message);
				closeWaitDialog();
			}
		});
		
	}
}
