/*
 * Loads a grid of privileges through HomeEngine.findCommodityPrivilege and, when one is tapped,
 * opens CommodityJRTJActivity with the privilege's id in the "id" extra that activity reads. The
 * grid gets a LayoutTransition in which appearing children turn in around the Y axis and
 * disappearing children turn away around the X axis. A failed load shows the message and closes
 * the activity.
 */
package me.pritenia.pritenia.activity.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.gridview.PrivilegeAdapter;
import me.pritenia.pritenia.bean.Privilege;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.T;

public class PrivilegeActivity extends BaseActivity implements
		OnItemClickListener {

	private PrivilegeAdapter adapter;
	private List<Privilege> list = new ArrayList<Privilege>();
	private GridView privilege_gv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege);
		initView();
	}

	private void initView() {
		setMyTitle("今日推荐");
		privilege_gv = (GridView) findViewById(R.id.privilege_gv);
		adapter = new PrivilegeAdapter(getContext(), list);
		privilege_gv.setAdapter(adapter);
		privilege_gv.setOnItemClickListener(this);

		LayoutTransition transition = new LayoutTransition();
		privilege_gv.setLayoutTransition(transition);

		// The target can be null because LayoutTransition sets each child it animates as the
		// target; the duration reuses the transition's default for appearing changes.
		ObjectAnimator customAppearingAnim = ObjectAnimator.ofFloat(null,
				"rotationY", 90f, 0f).setDuration(
				transition.getDuration(LayoutTransition.APPEARING));
		customAppearingAnim.addListener(new AnimatorListenerAdapter() {
			// Sets rotationY back to 0 when the animation ends, so the child is left flat however
			// the animation finished.
			public void onAnimationEnd(Animator anim) {
				((View) ((ObjectAnimator) anim).getTarget())
						.setRotationY(0.f);
			}
		});

		// Turns a removed child from 0 to 90 degrees around the X axis, which ends with it
		// edge-on.
		ObjectAnimator customDisappearingAnim = ObjectAnimator.ofFloat(null,
				"rotationX", 0f, 90f).setDuration(
				transition.getDuration(LayoutTransition.DISAPPEARING));
		customDisappearingAnim.addListener(new AnimatorListenerAdapter() {
			// The animation stops at 90 degrees, so resetting rotationX to 0 keeps the view from
			// staying edge-on if it is shown again.
			public void onAnimationEnd(Animator anim) {
				((View) ((ObjectAnimator) anim).getTarget())
						.setRotationX(0.f);
			}
		});
		transition.setAnimator(LayoutTransition.APPEARING,
				customAppearingAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING,
				customDisappearingAnim);
		getData();
	}

	private void getData() {
		showWaitDialog("请稍等...");
		HomeEngine.findCommodityPrivilege(new CallBack<List<Privilege>>() {

			@Override
			public void onSuccess(List<Privilege> data) {
				closeWaitDialog();
				// Items are appended without clearing, which matches getData being called only
				// once, from initView.
				if (data != null) {
					list.addAll(data);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(int code, String message) {
				closeWaitDialog();
				T.show(getContext(), message);
				// Without data the screen has nothing to show, so an error closes it after the
				// message.
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// GridView positions index `list` directly, unlike the header-offset positions in
		// CouponGetActivity.
		startActivity(new Intent(getContext(),
				CommodityJRTJActivity.class).putExtra(
				"id", list.get(position).getId()));
	}
}
