/*
 * Settings screen that shows the installed version name and sends taps on its rows to the
 * password, agreement, about and version-check screens, or logs the user out. The version check
 * sends the installed versionCode through UserEngine.findNewVersion. When a result comes back, it
 * offers to open the returned download address. Logout clears the user held in AppState, stamps
 * the change time, saves the state and blanks the stored password before closing the screen.
 */
package me.pritenia.pritenia.activity.user.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.activity.WebActivity;
import me.pritenia.pritenia.bean.jsonbean.VersionJson;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.PreferencesUtil;
import me.pritenia.pritenia.util.T;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        setMyTitle("设置");
        TextView user_setting_version_tv = (TextView) findViewById(R.id.user_setting_version_tv);
        PackageInfo info;
        try {
            // If the package lookup fails, the version label keeps whatever text the layout gave
            // it.
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            user_setting_version_tv.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void onClick(View v){
        switch (v.getId()){
            case R.id.user_info_update_pwd_line:{
                startActivity(new Intent(getContext(),UpdatePwdActivity.class));
                break;
            }
            case R.id.user_info_version_line:{
                examineVerson();
                break;
            }
            case R.id.setting_agreement:{
                // The agreement page loads in WebActivity from the server base URL, with the buyer
                // variant chosen by the type query parameter.
                startActivity(new Intent(getContext(), WebActivity.class)
                        .putExtra("title","服务协议")
                        .putExtra("url",MyURL.BASE_URL + "/web/agreement.php?type=buyer"));
                break;
            }
            case R.id.user_setting_about_line:{
                startActivity(new Intent(getContext(), AboutActivity.class));
                break;
            }
            case R.id.user_setting_logout_btn:{
                AppState.getInstance().user = null;
                // Records when the user was cleared, in milliseconds since the epoch, before the
                // state is saved.
                AppState.userUpdateTime = new Date().getTime();
                AppState.saveAppState();
                // Overwrites the stored password with an empty string rather than removing the
                // key.
                PreferencesUtil.putString(this,"password","");
                finish();
                break;
            }
        }
    }
    //检测版本更新
    private void examineVerson(){
        try {
            // The package lookup runs before the wait dialog is shown, so a lookup failure leaves
            // no dialog open.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            showWaitDialog("请稍等...");
            UserEngine.findNewVersion(info.versionCode,new CallBack<VersionJson>() {
                @Override
                public void onSuccess(final VersionJson t) {
                    closeWaitDialog();
                    // A null result only closes the wait dialog and shows nothing. Any error,
                    // whatever its code, is reported as already being the latest version.
                    if (t != null){
                        //提示对话框
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("版本升级");
                        builder.setMessage(t.getMsg());
                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //浏览器下载
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // The download address is whatever string the server returned as
                                // data. ACTION_VIEW lets the system choose an app that can open
                                // it.
                                Uri content_url = Uri.parse(t.getData());
                                intent.setData(content_url);
                                startActivity(intent);
                            }});
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }});
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    closeWaitDialog();
                    T.show(getContext(), "已是最新版!");
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
