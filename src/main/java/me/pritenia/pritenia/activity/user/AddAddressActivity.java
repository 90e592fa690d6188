/*
 * Provides one form for two jobs: creating a shipping address, or editing the one passed in under
 * the "data" extra. onCreate reads that extra before initView and initData, so both can branch on
 * it. When an address is passed, the title reads as an edit and the three fields are prefilled.
 * The right title button checks the fields in order and passes them to addAddress. addAddress
 * sends them through ShippingAddressEngine.addAddress with the existing id, or null for a new
 * address. On success it returns RESULT_OK, which tells AddressListActivity to reload its list.
 */
package me.pritenia.pritenia.activity.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.engine.ShippingAddressEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class AddAddressActivity extends BaseActivity {
    private EditText user_address_add_name_tv;
    private EditText user_address_add_phone_tv;
    private EditText user_address_add_address_tv;
    /**
     * Null when adding; when editing, this is the address being changed, and its id goes with the
     * request.
     */
    private ShippingAddress update_address;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        update_address = (ShippingAddress) getIntent().getSerializableExtra("data");
        initView();
        initData();
    }
    private void initView() {
        if (update_address!=null)
            setMyTitle("修改地址");
        else
            setMyTitle("新增地址");
        setMyRightBtn("完成");
        user_address_add_name_tv = (EditText) findViewById(R.id.user_address_add_name_tv);
        user_address_add_phone_tv = (EditText) findViewById(R.id.user_address_add_phone_tv);
        user_address_add_address_tv = (EditText) findViewById(R.id.user_address_add_address_tv);

    }

    private void initData() {
        if (update_address!=null) {
            user_address_add_name_tv.setText(update_address.getUsername());
            user_address_add_phone_tv.setText(update_address.getPhone());
            user_address_add_address_tv.setText(update_address.getAddress());
        }
    }

    @Override
    public void onActionOperateClick(View item) {
        String name = user_address_add_name_tv.getText().toString();
        String phone = user_address_add_phone_tv.getText().toString();
        String address = user_address_add_address_tv.getText().toString();
        // Checks stop at the first empty field, so one tap shows one prompt; with name and phone
        // both empty, only the name prompt appears.
        if (TextUtils.isEmpty(name)){
            T.show(getContext(),"请输入收货人");
        }else if (TextUtils.isEmpty(phone)){
            T.show(getContext(),"请输入电话号码");
        }else if (TextUtils.isEmpty(address)){
            T.show(getContext(),"请输入地址");
        }else {
            addAddress(name,phone,address);
        }
    }

    private void addAddress(String name, String phone, String address) {
        // Stays null for a new address; the same engine call serves both add and update, told
        // apart only by this id.
        Long id = null;
        if (update_address!=null) {
            id = update_address.getId();
            // If all three fields still equal the original values, the screen closes without a
            // request and without RESULT_OK, so the list screen does not reload.
            boolean isUpdate = false;
            if (!update_address.getAddress().equals(address))
                isUpdate = true;
            if (!update_address.getUsername().equals(name))
                isUpdate = true;
            if (!update_address.getPhone().equals(phone))
                isUpdate = true;
            if (!isUpdate) {
                finish();
                return;
            }
            showWaitDialog("正在修改...");
        }else
            showWaitDialog("正在添加...");
        ShippingAddressEngine.addAddress(id,name,phone,address,new CallBack(){

            @Override
            public void onSuccess(Object data) {
                closeWaitDialog();
                // RESULT_OK must be set before finish so the caller's onActivityResult sees it and
                // refetches the list.
                setResult(RESULT_OK);
                if (update_address!=null)
                    T.show(getContext(),"修改成功");
                else
                    T.show(getContext(),"添加成功");
                finish();
            }

            @Override
            public void onError(int errorCode, String msg) {
                // On failure the screen stays open with the typed values kept, so the user can
                // retry.
                closeWaitDialog();
                T.show(getContext(),msg);
            }
        });
    }


}
