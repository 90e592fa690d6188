/*
 * Drives the home screen: an auto-scrolling image carousel plus four shortcut buttons, two of
 * which send users who are not logged in to the login screen. Images are first taken from a local
 * cache and then always requested from the server. A successful request replaces the list,
 * refreshes the pager, rewrites the cache and restarts the timer. With an empty cache, a
 * connectivity receiver is registered, and a regained connection reruns the whole load. A timer
 * thread ticks every five seconds and asks the handler to advance the page, unless the user is
 * touching the pager or has just released it.
 */
package me.pritenia.pritenia.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.home.CommodityJRCXActivity;
import me.pritenia.pritenia.activity.home.CommodityWDQDActivity;
import me.pritenia.pritenia.activity.home.CouponGetActivity;
import me.pritenia.pritenia.activity.home.PrivilegeActivity;
import me.pritenia.pritenia.activity.user.LoginActivity;
import me.pritenia.pritenia.adapter.viewpager.ImagePagerAdapter;
import me.pritenia.pritenia.bean.HomeImg;
import me.pritenia.pritenia.constant.AppState;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.SerializeObjUtil;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.CirclePageIndicator;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
	private View view;
	private TextView title_bar_location;
	private ImagePagerAdapter adapter;
	private ArrayList<HomeImg> imgs = new ArrayList<HomeImg>();
	private ViewPager home_home_vp;
	/**
	 * Message code for one automatic page advance.
	 */
	private static final int PAGER_AOTU = 4;
	/**
	 * True while a finger is on the pager or after onMyStop; timer ticks are then dropped.
	 */
	private boolean isTimerNotRun;
	private Timer timer;
	private TimerTask task;
	private NetBroadcastReceiver  netReceiver;

	/**
	 * Hides the base class's static handler by name. Timer messages come here, while
	 * doInForeground still posts to the shared one.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PAGER_AOTU:
				if (home_home_vp != null) {
					int cur = home_home_vp.getCurrentItem();
					// Advances one page and wraps from the last page to the first; with three
					// images the order is 0, 1, 2, 0.
					if (cur != adapter.getCount() - 1) {
						home_home_vp.setCurrentItem(cur + 1);
					} else {
						home_home_vp.setCurrentItem(0);
					}
				}
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment_home, null);
		initview();
		return view;
	}

	private void initview() {
		title_bar_location = (TextView) view.findViewById(R.id.title_bar_location);
		home_home_vp = (ViewPager) view.findViewById(R.id.home_home_vp);
		view.findViewById(R.id.home_home_jrcx).setOnClickListener(this);
		view.findViewById(R.id.home_home_jryh).setOnClickListener(this);
		view.findViewById(R.id.home_home_wdqd).setOnClickListener(this);
		view.findViewById(R.id.home_home_yhq).setOnClickListener(this);
		
		home_home_vp.setOnTouchListener(new View.OnTouchListener () {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isTimerNotRun = true;
					break;
				case MotionEvent.ACTION_UP:
					isTimerNotRun = false;
					// Makes the next timer tick skip its advance, so the page does not jump right
					// after a manual swipe.
					stopTime = 1;
					break;
				}
				// Returning false leaves the event to the pager, so swiping still works.
				return false;
			}
		});
		getImgs();
	}

	private void getImgs() {
		// Cached images show at once while the network request is in flight.
		ArrayList<HomeImg> cachedImgs = (ArrayList<HomeImg>) SerializeObjUtil.readUserInfo("home_imgs", getActivity());
		if(cachedImgs != null && cachedImgs.size()>0){
			imgs.clear();
			imgs.addAll(cachedImgs);
		}else{
			netReceiver = new NetBroadcastReceiver();  
			IntentFilter  filter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);  
			getActivity().registerReceiver(netReceiver, filter);
		}
		// The adapter is given imgs, which onSuccess later refills before calling
		// notifyDataSetChanged.
		adapter = new ImagePagerAdapter(getActivity(), imgs);
		home_home_vp.setAdapter(adapter);
		CirclePageIndicator home_home_viewpager_indicator = (CirclePageIndicator) view.findViewById(R.id.home_home_viewpager_indicator);
		home_home_viewpager_indicator.setViewPager(home_home_vp);// 滑动下标小点
	
		HomeEngine.findHomeImg(new CallBack<List<HomeImg>>() {
			@Override
			public void onSuccess(List<HomeImg> data) {
				imgs.clear();
				imgs.addAll(data);
				adapter.notifyDataSetChanged();
				SerializeObjUtil.writeUserInfo(getActivity(), "home_imgs", imgs);
				// Restarts the countdown so the new images get a full interval before the first
				// advance.
				startTimer();
			}
			
			@Override
			public void onError(int code, String message) {
				T.show(getActivity(), message);
			}
		});
		// Starts scrolling right away over any cached images; a successful request restarts it.
		startTimer();
	}

	/**
	 * Ticks left to skip before automatic advancing resumes; set to 1 when a touch is released.
	 */
	private int stopTime = 0;
	private void startTimer() {
		// Cancelling the old task and timer first keeps a single timer thread, because startTimer
		// can run twice per load.
		if(task != null){
			task.cancel();
		}
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Example: a release sets stopTime to 1. The next tick lowers it to 0 without
				// moving, and the tick after that advances the page, five to ten seconds after the
				// release.
				if( stopTime <= 0){
					if (!isTimerNotRun) {
						Message msg = new Message();
						msg.what = PAGER_AOTU;
						// Sent to the handler so that the pager changes in handleMessage rather
						// than on the timer thread.
						handler.sendMessage(msg);
					}
				}else{
					stopTime--;
				}
			}
		};

		timer.schedule(task, 5000, 5000);// 延时五秒后，开始执行滚动计时器
	}

	@Override
	public void onLocation() {
		title_bar_location.setText(LocationEngine.city);
	}

	/**
	 * Resumes automatic scrolling.
	 */
	public void onMyStart() {
		super.onStart();
		isTimerNotRun = false;
	}

	/**
	 * Pauses automatic scrolling; the timer keeps ticking but every tick is dropped.
	 */
	public void onMyStop() {
		super.onPause();
		isTimerNotRun = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_home_jrcx:
			startActivity(new Intent(getActivity(), CommodityJRCXActivity.class));
			break;
		case R.id.home_home_jryh:
			startActivity(new Intent(getActivity(), PrivilegeActivity.class));
			break;
		case R.id.home_home_wdqd:
			// This entry and the coupon entry both need a signed-in user; otherwise the login
			// screen opens instead.
			if (AppState.getInstance().user == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), CommodityWDQDActivity.class));
			}
			break;
		case R.id.home_home_yhq:
			if (AppState.getInstance().user == null) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), CouponGetActivity.class));
			}
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no more page messages are sent after the fragment is
		// destroyed.
		timer.cancel();
		try {
			if(netReceiver!=null){
				getActivity().unregisterReceiver(netReceiver);
				netReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	class NetBroadcastReceiver extends BroadcastReceiver {  
		@Override  
		public void onReceive(Context context, Intent intent) {  
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifiState = wifi == null ? null : wifi.getState();
			NetworkInfo.State mobileState = mobile == null ? null : mobile.getState();
			// Reloads when mobile data is connected while Wi-Fi is known but down, or when Wi-Fi
			// is connected. Other changes are ignored.
			if(wifiState!=null&&mobileState!=null&&NetworkInfo.State.CONNECTED!=wifiState&& NetworkInfo.State.CONNECTED == mobileState){  
				// This receiver is unregistered before reloading, so that later connectivity changes
				// do not reload again; getImgs registers a new one while nothing is cached.
				try {
					if(netReceiver!=null){
						getActivity().unregisterReceiver(netReceiver);
						netReceiver = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reruns the full load, which builds a new adapter and indicator and sends a new
				// request.
				getImgs();
			}else if(wifiState!=null&& NetworkInfo.State.CONNECTED == wifiState){  
				try {
					if(netReceiver!=null){
						getActivity().unregisterReceiver(netReceiver);
						netReceiver = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				getImgs();
			}  
		}  
	} 

}
