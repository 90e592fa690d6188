/*
 * Lists coupons from HomeEngine.findGetCoupon and claims the tapped one through
 * HomeEngine.getCoupon, reloading the list after a successful claim. The pull-to-refresh view is
 * used with pulling disabled, so getData runs only when the activity is created and after each
 * successful claim. Every load replaces the contents of the shared `list` that the adapter shows.
 */
package me.pritenia.pritenia.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.listview.CouponListAdapter;
import me.pritenia.pritenia.bean.Coupon;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class CouponGetActivity extends BaseActivity implements
		OnItemClickListener {

	private PullToRefreshListView coupon_listview;
	private CouponListAdapter adapter;
	private List<Coupon> list = new ArrayList<Coupon>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initView();
	}

	private void initView() {
		setMyTitle("优惠券");
		coupon_listview = (PullToRefreshListView) findViewById(R.id.coupon_listview);
		// DISABLED turns off both pull gestures, which is why no refresh listener is registered
		// here.
		coupon_listview.setMode(Mode.DISABLED);
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.empty_layout, null);
		coupon_listview.getRefreshableView().setEmptyView(view);
		adapter = new CouponListAdapter(this, list, 2);
		coupon_listview.setAdapter(adapter);
		coupon_listview.setOnItemClickListener(this);
		getData();
	}

	private void getData() {
		showWaitDialog("请稍等...");
		HomeEngine.findGetCoupon(new CallBack<List<Coupon>>() {

			@Override
			public void onSuccess(List<Coupon> data) {
				closeWaitDialog();
				// The list is cleared before the null check, so a null response leaves it empty.
				list.clear();
				if (data != null) {
					list.addAll(data);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(int code, String message) {
				T.show(getContext(), message);
				closeWaitDialog();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showWaitDialog("正在领取...");
		// position is offset by the pull-to-refresh header row
		HomeEngine.getCoupon(list.get(position - 1).getId(), new CallBack() {

			@Override
			public void onSuccess(Object data) {
				T.show(getContext(), "领取成功!");
				getData();
			}

			@Override
			public void onError(int code, String message) {
				// A failed claim only closes the dialog and shows the message; the list is not
				// reloaded.
				closeWaitDialog();
				T.show(getContext(), message);
			}
		});
	}
}
