/*
 * Lets a user whose phone number has been verified set a new password. The phone arrives in the
 * "phone" extra from LoginActivity, and the button reads both password fields into findpwd.
 * findpwd checks them before calling LoginEngine.findpwd. On success it stores the MD5for10 hash
 * under "password" in preferences and returns RESULT_OK, which LoginActivity uses to refill its
 * login form.
 */
package me.pritenia.pritenia.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.engine.LoginEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.MD5Util;
import me.pritenia.pritenia.util.PreferencesUtil;
import me.pritenia.pritenia.util.T;

public class FindPwdActivity extends BaseActivity {
    private TextView findpwd_password_et;
    private TextView findpwd_password_again_et;

    /**
     * The verified number from the intent, passed unchanged to the engine to identify the account.
     */
    private String phone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);
        phone = getIntent().getStringExtra("phone");
        initView();
    }

    private void initView() {
        setMyTitle("密码找回");

        findpwd_password_et = (TextView) findViewById(R.id.findpwd_password_et);
        findpwd_password_again_et = (TextView) findViewById(R.id.findpwd_password_again_et);
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.findpwd_register_btn:
                findpwd(findpwd_password_et.getText().toString(),findpwd_password_again_et.getText().toString());
                break;
        }
    }

    private void findpwd(final String password, String again) {
        // Checks run in order: empty, shorter than 6, then matching. "abc12" fails on length, and
        // "abcdef" with "abcdeg" gets the repeat prompt.
        if (TextUtils.isEmpty(password)){
            T.show(this,"请输入新密码");
        }else if (password.length()<6){
            T.show(this,"请输入6位以上的新密码");
        }else if (password.equals(again)){
            showWaitDialog("请稍等...");
            // The engine receives the plain password, while only the copy kept in preferences is
            // hashed.
            LoginEngine.findpwd(password, phone, new CallBack<Object>() {
                @Override
                public void onSuccess(Object data) {
                    T.show(getContext(),"密码设置成功");
                    //登录页把保存的密码当作md5值直接使用
                    PreferencesUtil.putString(getContext(),"password",MD5Util.MD5for10(password));
                    setResult(RESULT_OK);
                    closeWaitDialog();
                    finish();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    // On error the screen stays open so the user can try again.
                    T.show(getContext(),msg);
                    closeWaitDialog();
                }
            });
        }else {
            T.show(this,"请再次输入相同的密码");
        }
    }


}
