/*
 * Changes the password. The three fields are checked locally, and only when all checks pass are
 * the old and new passwords sent to UserEngine.updateHeadOrPwd while a wait dialog is shown.
 * Success shows a toast and closes the screen. Failure shows the callback's message and leaves the
 * fields as typed for another try.
 */
package me.pritenia.pritenia.activity.user.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class UpdatePwdActivity extends BaseActivity {
    private EditText updatepwd_old_password_et;
    private EditText updatepwd_password_et;
    private EditText updatepwd_password_again_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        initView();
    }

    private void initView() {
        updatepwd_old_password_et = (EditText) findViewById(R.id.updatepwd_old_password_et);
        updatepwd_password_et = (EditText) findViewById(R.id.updatepwd_password_et);
        updatepwd_password_again_et = (EditText) findViewById(R.id.updatepwd_password_again_et);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updatepwd_register_btn:
                updatePwd();
                break;
        }
    }

    private void updatePwd() {
        final String oldPwd = updatepwd_old_password_et.getText().toString();
        final String newPwd = updatepwd_password_et.getText().toString();
        final String newPwdAgain = updatepwd_password_again_et.getText().toString();
        // Checks run in order and only the first failure is reported. For example, an empty old
        // password together with mismatched new ones shows only the old-password prompt.
        if (TextUtils.isEmpty(oldPwd)){
            T.show(getContext(), "请输入原密码");
        } else if (TextUtils.isEmpty(newPwd)){
            T.show(getContext(), "请输入新密码");
        } else if (TextUtils.isEmpty(newPwdAgain)){
            T.show(getContext(), "请再次输入新密码");
        } else if (!newPwd.equals(newPwdAgain)){
            T.show(getContext(), "请再次输入相同的密码");
        } else {
            showWaitDialog("请稍等...");
            // The first argument is passed as null; only the old and new password strings are
            // supplied here.
            UserEngine.updateHeadOrPwd(null, oldPwd, newPwd, new CallBack<String>() {
                @Override
                public void onSuccess(String data) {
                    closeWaitDialog();
                    T.show(getContext(), "修改成功!");
                    finish();
                }

                @Override
                public void onError(int code, String message) {
                    // Whatever message the error callback supplies is shown as is, and the screen
                    // stays open.
                    T.show(getContext(), message);
                    closeWaitDialog();
                }
            });
        }
    }
}
