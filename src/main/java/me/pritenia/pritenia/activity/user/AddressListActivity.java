/*
 * Shows the user's shipping addresses and lets them add, edit, delete or mark one as the default.
 * When started with isSelect true, tapping an address returns it to the caller. The list field is
 * the single backing list shared with AddressListAdapter, so every reload clears and refills it in
 * place and then notifies the adapter. Add and edit open AddAddressActivity with request code 1,
 * and any RESULT_OK that comes back runs initData4update. That method reloads the list and, in
 * select mode, also sets a result holding the address to pass back. Deleting reuses the same
 * reload, while setting the default only updates the isdefault flags locally once the server
 * confirms.
 */
package me.pritenia.pritenia.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.AddressListAdapter;
import me.pritenia.pritenia.bean.ShippingAddress;
import me.pritenia.pritenia.engine.ShippingAddressEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class AddressListActivity extends BaseActivity implements AddressListAdapter.OnAddressListListener{
    private PullToRefreshListView address_list_lv;
    private AddressListAdapter adapter;
    private List<ShippingAddress> list;
    /**
     * Set from the "isSelect" extra; when false, tapping a row does nothing and only the adapter's
     * edit, delete and default actions apply.
     */
    private boolean isSelectMode;
    /**
     * Id of the address the caller currently has chosen, or 0 when the extra is absent; used to
     * pick it again after a reload.
     */
    private long selectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        isSelectMode = getIntent().getBooleanExtra("isSelect",false);
        selectId = getIntent().getLongExtra("selectId",0);
        initView();

    }

    private void initView() {
        setMyTitle("收货地址管理");
        address_list_lv = (PullToRefreshListView) findViewById(R.id.address_list_lv);
        // Pull-to-refresh is off, so data reloads only on open and after add, edit or delete.
        address_list_lv.setMode(PullToRefreshBase.Mode.DISABLED);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout,null);
        // The inflated empty layout shows in place of rows whenever the list has no addresses.
        address_list_lv.getRefreshableView().setEmptyView(view);
        list = new ArrayList<>();
        // The adapter keeps this same list object, so in-place changes show up after
        // notifyDataSetChanged without a new adapter.
        adapter = new AddressListAdapter(this,list);
        address_list_lv.setAdapter(adapter);
        getData();
        adapter.setOnAddressListListener(this);
        //选择模式下点击后把对象添加到intent中携带返回
        address_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelectMode){
                    Intent data = new Intent();
                    // Row positions from the pull-to-refresh list are shifted by one, so the first
                    // address arrives as position 1 and maps to list.get(0).
                    data.putExtra("address",list.get(position-1));
                    setResult(RESULT_OK,data);
                    finish();
                }
            }
        });
    }

    private void getData() {
        // The wait dialog is closed in both callbacks, so a failed fetch does not leave it on
        // screen.
        showWaitDialog("请稍等...");
        ShippingAddressEngine.findAddressList(new CallBack<List<ShippingAddress>>() {
            @Override
            public void onSuccess(List<ShippingAddress> data) {
                closeWaitDialog();
                list.clear();
                list.addAll(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String msg) {
                closeWaitDialog();
                T.show(getContext(),msg);
            }
        });
    }

    /**
     * Only address_add_btn is handled; the new address comes back through onActivityResult with
     * request code 1.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.address_add_btn:
                startActivityForResult(new Intent(this,AddAddressActivity.class),1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode, so a RESULT_OK from either add or edit
        // refreshes the list.
        switch (resultCode){
            case RESULT_OK:
                initData4update();
                break;
        }
    }

    private void initData4update() {
        showWaitDialog("正在刷新...");
        //刷新地址列表并更新
        ShippingAddressEngine.findAddressList(new CallBack<List<ShippingAddress>>(){

            @Override
            public void onSuccess(List<ShippingAddress> data) {
                closeWaitDialog();
                list.clear();
                list.addAll(data);
                // In select mode the caller's address may have been edited or deleted, so the
                // result is rebuilt. A match on selectId wins, otherwise the first address is
                // used. For example, if selectId 7 was deleted and ids 3 and 5 remain, address 3
                // is returned. If the list is empty, no new result is set.
                if (isSelectMode) {
                    ShippingAddress seelctAddress = null;
                    for (ShippingAddress address:list){
                        if (address.getId()==selectId)
                            seelctAddress = address;
                    }
                    if (seelctAddress==null && !list.isEmpty())
                        seelctAddress = list.get(0);
                    if (seelctAddress!=null) {
                        Intent intent = new Intent();
                        intent.putExtra("address",seelctAddress);
                        setResult(RESULT_OK,intent);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String msg) {
                closeWaitDialog();
                T.show(getContext(),msg);
            }
        });
    }

    @Override
    public void onEdit(int item) {
        // The chosen address is passed as "data", which switches AddAddressActivity into edit
        // mode; its RESULT_OK lands in onActivityResult.
        startActivityForResult(new Intent(this,AddAddressActivity.class).putExtra("data", list.get(item)),1);
    }

    @Override
    public void onDelete(int item) {
        showWaitDialog("正在删除...");
        // item indexes list, so the list must not be reloaded between the tap and this lookup.
        ShippingAddressEngine.deleteAddress(list.get(item).getId(), new CallBack() {
            @Override
            public void onSuccess(Object data) {
                closeWaitDialog();
                T.show(getContext(),"删除成功");
                //刷新并重新获取地址
                initData4update();
            }

            @Override
            public void onError(int errorCode, String msg) {
                closeWaitDialog();
                T.show(getContext(),msg);
            }
        });
    }

    @Override
    public void onSetDefault(final int item) {
        showWaitDialog("正在设置...");
        ShippingAddressEngine.setDefultAddress(list.get(item).getId(), new CallBack() {
            @Override
            public void onSuccess(Object data) {
                closeWaitDialog();
                // Only the local copies change; the list is not refetched. If A is flagged 1 and B
                // is set as default, A becomes 0 and B becomes 1.
                ShippingAddress oldDefault = null;
                for (ShippingAddress sa:list){
                    if (sa.getIsdefault()==1)
                        oldDefault = sa;
                }
                if (oldDefault!=null)
                    oldDefault.setIsdefault(0);
                list.get(item).setIsdefault(1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode, String msg) {
                closeWaitDialog();
                T.show(getContext(),msg);
            }
        });
    }
}
