/*
 * Nickname editing screen: it sets the title, adds a right-hand "done" button and pre-fills the
 * name field with the cached user's current username.
 */
package me.pritenia.pritenia.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.constant.AppState;

public class UserInfoUpdateNameActivity extends BaseActivity {
    private TextView user_info_update_username_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info_update_name);
        initView();
    }

    private void initView() {
        setMyTitle("修改昵称");
        setMyRightBtn("完成");
        user_info_update_username_tv = (TextView) findViewById(R.id.user_info_update_username_tv);
        // Requires AppState's user to be set; the field shows the name as currently cached, not a
        // freshly loaded one.
        user_info_update_username_tv.setText(AppState.getInstance().user.getUsername());
    }

}
