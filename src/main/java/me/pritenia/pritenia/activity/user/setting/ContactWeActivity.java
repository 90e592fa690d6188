/*
 * Shows the contact screen. When the phone row is tapped, it reads the number shown in the phone
 * TextView and hands it to the system dialer. initView must run after setContentView so that the
 * view lookups find the layout's views.
 */
package me.pritenia.pritenia.activity.user.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;

public class ContactWeActivity extends BaseActivity {

    private TextView contact_we_phone_tv;
    private TextView contact_we_email_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_we);
        initView();
    }

    private void initView() {
        setMyTitle("联系我们");
        contact_we_phone_tv = (TextView) findViewById(R.id.contact_we_phone_tv);
        contact_we_email_tv = (TextView) findViewById(R.id.contact_we_email_tv);
    }


    public void onClick(View v){
        switch (v.getId()){
            case R.id.contact_we_phone_line:{
                String phone = contact_we_phone_tv.getText().toString();
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call.
                Uri uri = Uri.parse("tel:" + phone);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            }
        }
    }
}
