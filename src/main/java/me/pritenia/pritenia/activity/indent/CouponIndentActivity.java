/*
 * Lists the order coupons from CouponEngine.findIndentCoupon. When "isSelect" is true, a tap hands
 * a coupon back to the caller. First the tap checks that the coupon's status is 1, that the
 * current time lies inside its window and that the order's "cost" reaches its limit. A valid pick
 * is returned as the "data" extra with RESULT_OK, and the screen closes. Any failed check leaves
 * the screen open with a message. Data is fetched once when the views are built. The callback
 * refills the list shared with the adapter.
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
import java.util.Date;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.CouponListAdapter;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.engine.CouponEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class CouponIndentActivity extends BaseActivity {

    private PullToRefreshListView coupon_listview;
    private List<Coupon> list = new ArrayList<>();
    private CouponListAdapter adapter;

    /**
     * False unless the caller asks for selection, in which case taps are ignored.
     */
    private boolean isSelect;
    /**
     * The order amount the coupon's limitcost is compared against; it is 0 when the extra is
     * absent.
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
        setMyTitle("订单优惠券");
        coupon_listview = (PullToRefreshListView) findViewById(R.id.coupon_listview);
        coupon_listview.setMode(PullToRefreshBase.Mode.DISABLED);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        coupon_listview.getRefreshableView().setEmptyView(view);
        // Passes 1 as the third argument, as the logistics coupon screen does.
        adapter = new CouponListAdapter(this, list, 1);
        coupon_listview.setAdapter(adapter);

        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelect) {
                    // Positions from the pull-to-refresh list are shifted by its header row, so
                    // position 1 maps to list index 0.
                    Coupon coupon = list.get(position - 1);//注意此处下标
                    // Status 2 and 3 only show a message; status values other than 1, 2 and 3
                    // leave the tap without any feedback.
                    switch (coupon.getStatus()) {
                        case 1:
                            // The current time is turned from milliseconds to seconds to match
                            // endtime. An endtime equal to the current second already counts as
                            // expired.
                            if (coupon.getEndtime() <= new Date().getTime() / 1000) {
                                T.show(getContext(), "优惠券已过期");
                                break;
                            } else if (coupon.getCreattime() >= new Date().getTime() / 1000) {
                                T.show(getContext(), "优惠券未到使用时间");
                                break;
                            } else {
                                // The check includes equality: a cost of exactly limitcost, say 50
                                // against 50, is accepted.
                                if (cost >= coupon.getLimitcost()) {
                                    Intent data = new Intent();
                                    data.putExtra("data", coupon);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
                                    // A double limit prints with a decimal, so a limit of 50 reads
                                    // "当前订单未满50.0元".
                                    T.show(getContext(), "当前订单未满" + coupon.getLimitcost() + "元");
                                    break;
                                }
                            }
                            break;
                        case 2:
                            T.show(getContext(), "优惠券已使用");
                            break;
                        case 3:
                            T.show(getContext(), "优惠券无效");
                            break;
                    }
                }
            }
        });
        getData();
    }

    private void getData() {
        // The wait dialog stays up until one of the two callbacks closes it.
        showWaitDialog("请稍等...");
        CouponEngine.findIndentCoupon(new CallBack<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> data) {
                closeWaitDialog();
                // On null the old rows stay. Otherwise the adapter's own list is refilled in place
                // and told to redraw.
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
