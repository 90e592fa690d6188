/*
 * Lists the logistics coupons from CouponEngine.findLogisticsCoupon. When "isSelect" is true, a
 * tapped coupon is returned to the caller as "data" with RESULT_OK, provided the order's "cost"
 * reaches the coupon's limitcost. Unlike the other two coupon screens, this tap checks neither
 * status nor time window, only the spend limit. The list loads once in initView, and the callback
 * refills the list the adapter shares.
 */
package me.pritenia.pritenia.activity.indent;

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
import me.pritenia.pritenia.adapter.listview.CouponListAdapter;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.engine.CouponEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class CouponLogisticsActivity extends BaseActivity {

    private PullToRefreshListView coupon_listview;
    private List<Coupon> list = new ArrayList<>();
    private CouponListAdapter adapter;

    private boolean isSelect;
    /**
     * Read from the "cost" extra, defaulting to 0, and compared against each tapped coupon's
     * limitcost.
     */
    private double cost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        isSelect = getIntent().getBooleanExtra("isSelect", false);
        cost = getIntent().getDoubleExtra("cost", 0);

        initView();
    }


    private void initView() {
        setMyTitle("物流优惠券");
        coupon_listview = (PullToRefreshListView) findViewById(R.id.coupon_listview);
        coupon_listview.setMode(PullToRefreshBase.Mode.DISABLED);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        coupon_listview.getRefreshableView().setEmptyView(view);
        // Passes 1 as the third argument, the same value the order coupon screen uses.
        adapter = new CouponListAdapter(this, list, 1);
        coupon_listview.setAdapter(adapter);

        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelect) {
                    // The header row of the pull-to-refresh list takes position 0, so the data
                    // index is one less than the tapped position.
                    Coupon coupon = list.get(position - 1);//注意此处下标
                    // The spend limit is the only rule here: cost 30 with limitcost 30 is
                    // accepted, while 29.9 shows "当前订单未满30.0元".
                    if (cost >= coupon.getLimitcost()) {
                        Intent data = new Intent();
                        data.putExtra("data", coupon);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        T.show(getContext(), "当前订单未满" + coupon.getLimitcost() + "元");
                    }
                }
            }
        });
        getData();
    }

    private void getData() {
        // Both callbacks close this dialog, whether the load succeeds or fails.
        showWaitDialog("请稍等...");
        CouponEngine.findLogisticsCoupon(new CallBack<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> data) {
                closeWaitDialog();
                // A null result leaves the current rows. Otherwise the shared list is cleared and
                // refilled in place, so the adapter sees the new coupons after
                // notifyDataSetChanged.
                if (data != null) {
                    list.clear();
                    list.addAll(data);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(int code, String message) {
                T.show(getContext(), message);
                closeWaitDialog();
            }
        });
    }

}
