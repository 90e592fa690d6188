/*
 * Shows one order's details and offers the actions that fit its status. The order number comes in
 * the "dno" extra and is fetched with IndentEngine.findIndentInfo; setData then fills the views
 * and reveals buttons by status. Cancel, delete and receipt confirmation call IndentEngine and end
 * the screen with a result code that IndentListActivity reads to reload or open CommentActivity.
 * Pay and comment build intents from the loaded Indent. Every network action shows the wait dialog
 * first and closes it in both callbacks.
 */
package me.pritenia.pritenia.activity.indent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.IndentCommodityShowListAdapter;
import me.pritenia.pritenia.bean.Indent;
import me.pritenia.pritenia.bean.IndentPay;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.IndentStatus;
import me.pritenia.pritenia.engine.IndentEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class IndentInfoActivity extends BaseActivity {
    /**
     * Result code sent back after a confirmed receipt; IndentListActivity compares resultCode with
     * it to open CommentActivity, so it must differ from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int INDENT_SUCCEED = 4;
    private ListView indent_info_commodity_list_lv;
    private TextView indent_info_dno_tv, indent_info_addtime_tv,
            indent_info_market_tv, indent_info_status_tv, indent_info_cost_lv,
            indent_info_ps_lv, indent_info_heji_lv, indent_info_addressname_tv,
            indent_info_phone_tv, indent_info_address_tv;
    private View indent_info_bar;
    private Button indent_info_pay_btn, indent_info_comment_btn,
            indent_info_delete_btn, indent_info_cancel_btn,
            indent_info_verify_btn;
    /**
     * Order number from the launching intent; every IndentEngine call here is keyed by it rather
     * than by the loaded Indent.
     */
    private String dno;
    /**
     * Null until findIndentInfo succeeds; setData and the pay, comment and verify branches all
     * dereference it.
     */
    private Indent indent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indent_info);
        dno = getIntent().getStringExtra("dno");
        initView();
    }

    private void initView() {
        setMyTitle("订单详情");
        indent_info_commodity_list_lv = (ListView) findViewById(R.id.indent_info_commodity_list_lv);
        indent_info_dno_tv = (TextView) findViewById(R.id.indent_info_dno_tv);// 订单号
        indent_info_addtime_tv = (TextView) findViewById(R.id.indent_info_addtime_tv);// 下单时间
        indent_info_market_tv = (TextView) findViewById(R.id.indent_info_market_tv);// 商家
        indent_info_status_tv = (TextView) findViewById(R.id.indent_info_status_tv);// 状态
        indent_info_cost_lv = (TextView) findViewById(R.id.indent_info_cost_lv);// 商品总价
        indent_info_ps_lv = (TextView) findViewById(R.id.indent_info_ps_lv);// 配送费用
        indent_info_heji_lv = (TextView) findViewById(R.id.indent_info_heji_lv);// 合计
        indent_info_addressname_tv = (TextView) findViewById(R.id.indent_info_addressname_tv);// 收货人
        indent_info_phone_tv = (TextView) findViewById(R.id.indent_info_phone_tv);// 电话
        indent_info_address_tv = (TextView) findViewById(R.id.indent_info_address_tv);// 地址
        indent_info_bar = findViewById(R.id.indent_info_bar);
        indent_info_pay_btn = (Button) findViewById(R.id.indent_info_pay_btn);
        indent_info_comment_btn = (Button) findViewById(R.id.indent_info_comment_btn);
        indent_info_delete_btn = (Button) findViewById(R.id.indent_info_delete_btn);
        indent_info_cancel_btn = (Button) findViewById(R.id.indent_info_cancel_btn);
        indent_info_verify_btn = (Button) findViewById(R.id.indent_info_verify_btn);
        // Runs last so every view field is bound before the async callback's setData writes to
        // them.
        getData();
    }

    /**
     * Loads the order once per screen; no retry, the screen closes on failure.
     */
    private void getData() {
        showWaitDialog("请稍等...");
        IndentEngine.findIndentInfo(dno, new CallBack<Indent>() {
            @Override
            public void onSuccess(Indent result) {
                // Assigned before setData because setData reads the field, not the callback
                // argument.
                indent = result;
                setData();
                closeWaitDialog();
            }

            @Override
            public void onError(int code, String message) {
                T.show(getContext(), message);
                closeWaitDialog();
                // Without an order there is nothing to show or act on, so the error toast is
                // followed by leaving the screen.
                finish();
            }
        });
    }

    /**
     * Expects indent and its consignee to be non-null.
     */
    private void setData() {
        indent_info_dno_tv.setText(indent.getDno());// 订单号
        // The server time is in seconds and Date wants milliseconds, so 1500 becomes 1500000 ms
        // before formatting.
        indent_info_addtime_tv.setText(AppConstant.sdf.format(new Date(indent
                .getTime() * 1000)));// 下单时间
        indent_info_market_tv.setText(indent.getMarket());// 商家
        indent_info_status_tv.setText(IndentStatus.map.get(indent.getStatus()));// 状态
        // nformat formats the amount and "元" is appended, e.g. price, delivery fee and total each
        // as "<number>元".
        indent_info_cost_lv.setText(AppConstant.nformat.format(indent
                .getPrice()) + "元");// 商品总价
        indent_info_ps_lv.setText(AppConstant.nformat.format(indent.getPs())
                + "元");// 配送费用
        indent_info_heji_lv.setText(AppConstant.nformat.format(indent.getFee())
                + "元");// 合计
        indent_info_addressname_tv.setText(indent.getConsigne().getName());// 收货人
        indent_info_phone_tv.setText(indent.getConsigne().getPhone());// 电话
        indent_info_address_tv.setText(indent.getConsigne().getAddress());// 地址
        IndentCommodityShowListAdapter adapter = new IndentCommodityShowListAdapter(
                this, indent.getGoods());
        indent_info_commodity_list_lv.setAdapter(adapter);
        // Only makes buttons visible and never hides any, so the buttons' starting visibility
        // comes from the layout; a status outside 0..4 adds none. Status 3 is the only case with
        // two actions plus delete.
        switch (indent.getStatus()) {
            case 0:
                indent_info_delete_btn.setVisibility(View.VISIBLE);
                break;
            case 1:
                indent_info_pay_btn.setVisibility(View.VISIBLE);
                indent_info_cancel_btn.setVisibility(View.VISIBLE);
                break;
            case 2:
                indent_info_verify_btn.setVisibility(View.VISIBLE);
                break;
            case 3:
                indent_info_comment_btn.setVisibility(View.VISIBLE);
                indent_info_delete_btn.setVisibility(View.VISIBLE);
                break;
            case 4:
                indent_info_delete_btn.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Dispatches by view id; several branches rely on indent already being loaded.
     */
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.indent_info_cancel_btn:
                showWaitDialog("请稍等...");
                IndentEngine.cancelIndent(dno, new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        closeWaitDialog();
                        T.show(getContext(), "取消成功");
                        // RESULT_OK makes IndentListActivity reset to page 1 and reload, so the
                        // cancelled order's new state shows up.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        closeWaitDialog();
                        T.show(getContext(), message);
                    }
                });
                break;
            case R.id.indent_info_delete_btn:
                // Deletion goes through a confirmation dialog; only the positive button calls
                // removeIndent.
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle("删除订单");
                builder.setMessage("是否删除订单?");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                removeIndent();
                            }
                        });
                // The negative listener does nothing; the dialog closes on its own and the order
                // stays.
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                            }
                        });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.indent_info_comment_btn:
                intent = new Intent(getContext(), CommentActivity.class);
                // Passes the whole Indent as an extra, so it must be Serializable or Parcelable.
                intent.putExtra("data", indent);
                startActivity(intent);
                break;
            case R.id.indent_info_pay_btn:
                // Packs one order into an IndentPay: only the first commodity's name and
                // instruction are used, so getGoods() must hold at least one item, and the amount
                // charged is the order total from getFee.
                IndentPay data = new IndentPay();
                IndentPay.IndentCommodity goods = data.new IndentCommodity();
                goods.setName(indent.getGoods().get(0).getName());
                goods.setInstruction(indent.getGoods().get(0).getInstro());
                data.setGoods(goods);
                List<String> ordersno = new ArrayList<String>();
                ordersno.add(indent.getDno());
                data.setOrdersno(ordersno);
                data.setPaycost(indent.getFee());
                intent = new Intent(getContext(), PayActivity.class);
                intent.putExtra("data", data);
                startActivity(intent);
                break;
            case R.id.indent_info_verify_btn:
                showWaitDialog("请稍等...");
                // Confirms receipt; on success the Indent is returned with INDENT_SUCCEED so the
                // list screen can move straight on to commenting.
                IndentEngine.verifyLogistics(dno, new CallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        closeWaitDialog();
                        T.show(getContext(), "感谢您的支持!");
                        Intent intent = new Intent();
                        intent.putExtra("indent", indent);
                        setResult(INDENT_SUCCEED, intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String message) {
                        closeWaitDialog();
                        T.show(getContext(), message);
                    }
                });
                break;
        }
    }

    /**
     * Called only from the delete dialog's positive button; success returns RESULT_OK, which
     * triggers a list reload.
     */
    private void removeIndent() {
        showWaitDialog("请稍等...");
        IndentEngine.deleteIndent(dno, new CallBack() {
            @Override
            public void onError(int code, String message) {
                closeWaitDialog();
                T.show(getContext(), message);
            }

            @Override
            public void onSuccess(Object data) {
                closeWaitDialog();
                T.show(getContext(), "删除成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
