/*
 * Shows the signed-in user's avatar, name and points, and routes each tappable row to its screen;
 * guests are sent to login for every row except the service line. initView wires the clicks, draws
 * from AppState at once, then asks UserEngine to refresh the user and redraws on success.
 * userUpdateTime keeps the AppState.userUpdateTime value that was last drawn, and onResume
 * compares the two so it redraws only when the stored user has changed since.
 */
package me.pritenia.pritenia.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.indent.CouponActivity;
import me.pritenia.pritenia.activity.indent.IndentListActivity;
import me.pritenia.pritenia.activity.user.AddressListActivity;
import me.pritenia.pritenia.activity.user.LoginActivity;
import me.pritenia.pritenia.activity.user.UserInfoActivity;
import me.pritenia.pritenia.activity.user.setting.SettingActivity;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.MyURL;

public class UserFragment extends BaseFragment implements OnClickListener {
	private TextView title_bar_location;
	private ImageView home_user_head_iv;
	private TextView home_user_username_tv, home_user_integral_tv;
	private View view;
	/**
	 * Starts at 0 and is set only when a signed-in user is drawn, so after any newer AppState
	 * timestamp the next resume redraws.
	 */
	protected long userUpdateTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment_user, null);
		initView();
		return view;
	}

	private void initView() {
		title_bar_location = (TextView) view.findViewById(R.id.title_bar_location);
		home_user_head_iv = (ImageView) view.findViewById(R.id.home_user_head_iv);
		home_user_username_tv = (TextView) view.findViewById(R.id.home_user_username_tv);
		home_user_integral_tv = (TextView) view.findViewById(R.id.home_user_integral_tv);
		view.findViewById(R.id.home_user_setting_btn).setOnClickListener(this);
		view.findViewById(R.id.home_user_userinfo_line).setOnClickListener(this);
		view.findViewById(R.id.home_user_address_line).setOnClickListener(this);
		view.findViewById(R.id.home_user_indent_all_btn).setOnClickListener(this);
		view.findViewById(R.id.home_user_service_line).setOnClickListener(this);
		view.findViewById(R.id.home_user_indent_dfk_btn).setOnClickListener(this);
		view.findViewById(R.id.home_user_indent_dsh_btn).setOnClickListener(this);
		view.findViewById(R.id.home_user_indent_dpl_btn).setOnClickListener(this);
		view.findViewById(R.id.home_user_indent_ywc_btn).setOnClickListener(this);
		view.findViewById(R.id.home_user_userinfo).setOnClickListener(this);
		view.findViewById(R.id.home_user_juan_line).setOnClickListener(this);
		initData();
		// Errors are ignored; the screen keeps whatever initData drew from the cached AppState
		// user.
		UserEngine.updateUser(new CallBack<User>() {

			@Override
			public void onSuccess(User data) {
				initData();
			}

			@Override
			public void onError(int code, String message) {

			}
		});
	}

	/**
	 * Guests see the "点击登录" prompt, the default avatar and no points line. A signed-in user's
	 * avatar is loaded by URL through imageLoader.
	 */
	private void initData() {
		if (AppState.getInstance().user == null) {
			home_user_username_tv.setText("点击登录");
			home_user_integral_tv.setVisibility(View.GONE);
			home_user_head_iv.setImageResource(R.drawable.head_default);
		} else {
			User user = AppState.getInstance().user;
			imageLoader.displayImage(MyURL.getImgUrl(user.getUserface()), home_user_head_iv, AppConstant.options);
			home_user_username_tv.setText(user.getUsername());
			home_user_integral_tv.setVisibility(View.VISIBLE);
			home_user_integral_tv.setText(user.getIntegral());
			// Recording the timestamp here marks this user data as drawn, so onResume skips
			// needless redraws.
			userUpdateTime = AppState.userUpdateTime;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_user_service_line:
			// ACTION_DIAL only opens the dialer with the number filled in and places no call, and
			// this branch is reached without logging in.
			Uri uri = Uri.parse("tel:4000-000-000");
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;

		default:
			// Every other wired view first requires a signed-in user; guests go to the login
			// screen whichever row they tapped.
			if (AppState.getInstance().user == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				switch (v.getId()) {
				case R.id.home_user_setting_btn:
					startActivity(new Intent(getActivity(), SettingActivity.class));
					break;
				case R.id.home_user_address_line:
					startActivity(new Intent(getActivity(), AddressListActivity.class));
					break;
				case R.id.home_user_indent_all_btn:
					startActivity(new Intent(getActivity(), IndentListActivity.class));
					break;
				case R.id.home_user_indent_dfk_btn:
					// The four order-status buttons open the same order list with type 1 to 4,
					// while the all-orders button sends no type.
					startActivity(new Intent(getActivity(), IndentListActivity.class).putExtra("type", 1));
					break;
				case R.id.home_user_indent_dsh_btn:
					startActivity(new Intent(getActivity(), IndentListActivity.class).putExtra("type", 2));
					break;
				case R.id.home_user_indent_dpl_btn:
					startActivity(new Intent(getActivity(), IndentListActivity.class).putExtra("type", 3));
					break;
				case R.id.home_user_indent_ywc_btn:
					startActivity(new Intent(getActivity(), IndentListActivity.class).putExtra("type", 4));
					break;
				case R.id.home_user_userinfo_line:
					startActivity(new Intent(getActivity(), UserInfoActivity.class));
					break;
				case R.id.home_user_juan_line:
					startActivity(new Intent(getActivity(), CouponActivity.class));
					break;
				}
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws only when AppState holds a newer user record than the one last drawn.
		if (userUpdateTime < AppState.userUpdateTime) {
			initData();
		}
	}

	@Override
	public void onLocation() {
		// Shows the city most recently stored by LocationEngine in the title bar.
		title_bar_location.setText(LocationEngine.city);
	}
}
