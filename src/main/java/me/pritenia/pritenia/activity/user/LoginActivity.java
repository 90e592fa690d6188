/*
 * Signs a user in by phone and password, and starts the registration and password-reset flows. A
 * remembered phone and password hash from preferences appear as the phone plus a "******"
 * placeholder. login spots the placeholder and sends the stored hash instead of hashing the typed
 * text. Register and forgot-password both open VerifyActivity, with type 0 or 1. After
 * verification, onActivityResult opens RegisterActivity or FindPwdActivity with the verified
 * phone. When either returns RESULT_OK, the saved hash is reloaded and the form refilled so the
 * user can log in straight away. A successful login stores the credentials, puts the user into
 * AppState with an update time, saves that state, and closes the screen.
 */
package me.pritenia.pritenia.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.Date;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.MD5Util;
import me.pritenia.pritenia.util.PreferencesUtil;
import me.pritenia.pritenia.util.T;

public class LoginActivity extends BaseActivity {

    /**
     * Each child screen gets its own request code so onActivityResult can tell verification
     * results apart from register and reset results.
     */
    private static final int REQUEST_CODE_VERIFY_REGISTER = 3;
    private static final int REQUEST_CODE_VERIFY_FINDPWD = 4;
    private static final int REQUEST_CODE_REGISTER = 5;
    private static final int REQUEST_CODE_FINDPWD = 6;
    private EditText login_username_et;
    private EditText login_password_et;
    /**
     * Last remembered or verified number; it is kept from verification until the register or reset
     * screen returns, so the form can be filled then.
     */
    private String phone;
    /**
     * Stored MD5for10 hash, or empty; it is sent in place of the typed text while the placeholder
     * is left unchanged.
     */
    private String savePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        setMyTitle("登录");
        login_username_et = (EditText) findViewById(R.id.login_username_et);
        login_password_et = (EditText) findViewById(R.id.login_password_et);

        phone = PreferencesUtil.getString(getContext(), "phone");
        savePwd = PreferencesUtil.getString(getContext(), "password");
        if (!TextUtils.isEmpty(phone)) {
            login_username_et.setText(phone);
            if (!TextUtils.isEmpty(savePwd)) {
                // The placeholder stands for the stored hash, so the hash itself never appears in
                // the field.
                login_password_et.setText("******");
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_login_btn:
                login();
                break;
            case R.id.login_register_btn:
                register();
                break;
            case R.id.login_forget_btn:
                findpwd();
                break;
        }
    }

    private void login() {
        final String username = login_username_et.getText().toString();
        final String password = login_password_et.getText().toString();
        if (TextUtils.isEmpty(username)) {
            T.show(this, "请输入账号");
            login_username_et.setError("请输入账号");
        } else if (TextUtils.isEmpty(password)) {
            T.show(this, "请输入密码");
            login_password_et.setError("请输入密码");
        } else {
            String md5Pwd;
            // If the user leaves "******", savePwd is sent as it is; any other text, e.g.
            // "abc123", is hashed with MD5for10 first.
            if ("******".equals(password)){//是默认的自动填充
                if (TextUtils.isEmpty(savePwd)){
                    T.show(this, "密码不合法");
                    return ;
                }else{
                    md5Pwd = savePwd;
                }
            }else
                md5Pwd = MD5Util.MD5for10(password);

            showWaitDialog("正在登录...");
            // Copied into a final local so the callback can save the exact hash that was sent.
            final String pwd = md5Pwd;
            LoginEngine.login(username, md5Pwd, new CallBack<User>() {
                @Override
                public void onSuccess(User data) {
                    T.show(getContext(), "登录成功");
                    // The typed account is saved under "phone" so the next launch prefills it with
                    // the placeholder password.
                    PreferencesUtil.putString(getContext(), "phone", username);
                    PreferencesUtil.putString(getContext(), "password", pwd);
                    AppState.getInstance().user = data;
                    // Milliseconds since the epoch, recording when the user object was last
                    // refreshed.
                    AppState.userUpdateTime = new Date().getTime();
                    AppState.saveAppState();
                    L.i(data);
                    closeWaitDialog();
                    finish();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    T.show(getContext(), msg);
                    closeWaitDialog();
                }
            });
        }
    }

    private void register() {
        startActivityForResult(new Intent(getContext(),VerifyActivity.class).putExtra("type",0),REQUEST_CODE_VERIFY_REGISTER);
    }

    private void findpwd() {
        startActivityForResult(new Intent(getContext(),VerifyActivity.class).putExtra("type",1),REQUEST_CODE_VERIFY_FINDPWD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case REQUEST_CODE_VERIFY_FINDPWD:
                // Verification reports success with VERIFY_SUCCEND (1), not RESULT_OK (-1), so
                // RESULT_OK would not match here.
                if (resultCode==VerifyActivity.VERIFY_SUCCEND) {
                    // On success, verification returns the number it checked in the "phone" extra,
                    // which the next screen needs.
                    phone = data.getStringExtra("phone");
                    startActivityForResult(new Intent(getContext(), FindPwdActivity.class).putExtra("phone",phone),REQUEST_CODE_FINDPWD);
                }
                break;
            case REQUEST_CODE_VERIFY_REGISTER:
                if (resultCode==VerifyActivity.VERIFY_SUCCEND) {
                    phone = data.getStringExtra("phone");
                    startActivityForResult(new Intent(getContext(), RegisterActivity.class).putExtra("phone",phone),REQUEST_CODE_REGISTER);
                }
                break;
            case REQUEST_CODE_FINDPWD:
            case REQUEST_CODE_REGISTER:
                // Both flows end the same way: "password" is reread from preferences, which
                // FindPwdActivity has just written, so the placeholder maps to the new hash.
                if (resultCode==RESULT_OK){
                    login_username_et.setText(phone);
                    savePwd = PreferencesUtil.getString(getContext(), "password");
                    login_password_et.setText("******");
                    PreferencesUtil.putString(getContext(), "phone", phone);
                }
                break;
        }
    }
}
