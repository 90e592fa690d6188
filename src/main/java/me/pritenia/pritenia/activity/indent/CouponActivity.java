/*
 * Shows the user's coupons from CouponEngine.findCoupon. When opened with "isSelect" true, it lets
 * the caller pick one for an order worth "cost". A tap checks the coupon's status, its time window
 * and its minimum spend. Only a coupon that passes all three is returned with RESULT_OK under
 * "data", and the screen then closes. The list is loaded once in initView, and the result replaces
 * the contents of the list the adapter holds. Without "isSelect", taps do nothing and the screen
 * is only for browsing.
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

public class CouponActivity extends BaseActivity {

    private PullToRefreshListView coupon_listview;
    private List<Coupon> list = new ArrayList<>();
    private CouponListAdapter adapter;

    /**
     * Defaults to false, which makes the list read-only.
     */
    private boolean isSelect;
    /**
     * Defaults to 0 when the caller passes no cost, so only coupons whose limit is 0 or less can
     * pass the spend check.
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
        setMyTitle("我的优惠券");
        coupon_listview = (PullToRefreshListView) findViewById(R.id.coupon_listview);
        coupon_listview.setMode(PullToRefreshBase.Mode.DISABLED);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.empty_layout, null);
        coupon_listview.getRefreshableView().setEmptyView(view);
        // Passes 0 as the third argument, where the order and logistics coupon screens pass 1.
        adapter = new CouponListAdapter(this, list, 0);
        coupon_listview.setAdapter(adapter);

        coupon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isSelect) {
                    // The pull-to-refresh list counts a header row before the data, so the first
                    // coupon arrives as position 1.
                    Coupon coupon = list.get(position - 1);//注意此处下标
                    // Only status 1 can be chosen; 2 and 3 show why not, and any other status does
                    // nothing.
                    switch (coupon.getStatus()) {
                        case 1:
                            // Both sides are in seconds. getTime() is in milliseconds, so it is
                            // divided by 1000. With endtime 1000 and now at 1000 s, the coupon
                            // already counts as expired.
                            if (coupon.getEndtime() <= new Date().getTime() / 1000) {
                                T.show(getContext(), "优惠券已过期");
                                break;
                            } else if (coupon.getCreattime() >= new Date().getTime() / 1000) {
                                T.show(getContext(), "优惠券未到使用时间");
                                break;
                            } else {
                                // With cost 99.5 and limitcost 100 the user sees "当前订单未满100.0元";
                                // at cost 100 the coupon is returned.
                                if (cost >= coupon.getLimitcost()) {
                                    Intent data = new Intent();
                                    data.putExtra("data", coupon);
                                    setResult(RESULT_OK, data);
                                    finish();
                                } else {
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
        // Closed again in both callbacks, whichever way the request ends.
        showWaitDialog("请稍等...");
        CouponEngine.findCoupon(new CallBack<List<Coupon>>() {
            @Override
            public void onSuccess(List<Coupon> data) {
                closeWaitDialog();
                // A null result keeps the rows already shown. clear and addAll refill the same
                // list object the adapter holds, which is why notifyDataSetChanged picks up the
                // new rows.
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
