/*
 * Main tabbed screen hosting four fragments (home, classify, shopping cart, user) in a TabHost.
 * onCreate registers three receivers, requests the classify data, builds the tabs, checks for a
 * newer app version and then starts SplashActivity on top. The location receiver and the two-step
 * market picker both end by calling onLocation on all four fragments; the connectivity receiver
 * calls LocationEngine.location when a network comes up; the back receiver switches to a tab index
 * sent by other screens. Tab changes start or stop the home fragment, and two back presses within
 * 3 seconds exit.
 */
package me.pritenia.pritenia.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.commodity.CommodityListActivity;
import me.pritenia.pritenia.activity.fragment.BaseFragment;
import me.pritenia.pritenia.activity.fragment.HomeFragment;
import me.pritenia.pritenia.bean.MarketAddress1;
import me.pritenia.pritenia.bean.MarketAddress2;
import me.pritenia.pritenia.bean.ShareInfo;
import me.pritenia.pritenia.bean.jsonbean.VersionJson;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.engine.CommodityEngine;
import me.pritenia.pritenia.engine.HomeEngine;
import me.pritenia.pritenia.engine.LocationEngine;
import me.pritenia.pritenia.engine.UserEngine;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.util.L;
import me.pritenia.pritenia.util.T;
import me.pritenia.pritenia.view.dialog.SelectDialog;
import me.pritenia.pritenia.view.dialog.SelectListDialog;
import me.pritenia.pritenia.view.dialog.WaitDialog;

/**
 * 主页面
 */
public class MainActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Registered in onCreate and unregistered in onDestroy; it handles location results on the
	 * INTENT_ALL action.
	 */
	private MyLocationBroadcastReceiver receiver;
	private NetBroadcastReceiver netReceiver;
	private MyBackBroadcastReceiver backReceiver;
	/**
	 * The order in which tabs are added fixes the indexes the back receiver uses: 0 home, 1
	 * classify, 2 shopping cart, 3 user.
	 */
	private TabHost tabhost;
	/**
	 * Typed as HomeFragment rather than BaseFragment because onTabChanged calls its onMyStart and
	 * onMyStop.
	 */
	private HomeFragment homeFragment;
	private BaseFragment classifyFragment;
	private BaseFragment shoppingCartFragment;
	private BaseFragment userFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		receiver = new MyLocationBroadcastReceiver();
		IntentFilter filter = new IntentFilter("me.pritenia.pritenia.INTENT_ALL");
		this.registerReceiver(receiver, filter);
		netReceiver = new NetBroadcastReceiver();
		this.registerReceiver(netReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		backReceiver = new MyBackBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("me.pritenia.pritenia.INTENT_BACK");
		this.registerReceiver(backReceiver, intentFilter);
		CommodityEngine.findClassify(null);
		initView();
		examineVerson();
		// Started after all setup, so the splash opens above an already built main screen.
		startActivity(new Intent(MainActivity.this, SplashActivity.class));
	}
	
	private void initView() {
		tabhost = (TabHost) this.findViewById(android.R.id.tabhost);
		// setup() must run before addTab on a TabHost obtained with findViewById.
		tabhost.setup();
		
		// All four indicators share one item layout and differ only in icon selector and label.
		View homeTab = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_home_tab_item, null);
		View classifysTab = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_home_tab_item, null);
		View shoppingCartTab = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_home_tab_item, null);
		View userTab = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.layout_home_tab_item, null);
		
		((ImageView) homeTab.findViewById(R.id.tab_item_image))
				.setBackgroundResource(R.drawable.tab_item_ic_home_selector);
		((ImageView) classifysTab.findViewById(R.id.tab_item_image))
				.setBackgroundResource(R.drawable.tab_item_ic_type_selector);
		((ImageView) shoppingCartTab.findViewById(R.id.tab_item_image))
				.setBackgroundResource(R.drawable.tab_item_ic_cart_selector);
		((ImageView) userTab.findViewById(R.id.tab_item_image))
				.setBackgroundResource(R.drawable.tab_item_ic_user_selector);

		((TextView) homeTab.findViewById(R.id.tab_item_name)).setText("首页");
		((TextView) classifysTab.findViewById(R.id.tab_item_name)).setText("分类");
		((TextView) shoppingCartTab.findViewById(R.id.tab_item_name)).setText("购物车");
		((TextView) userTab.findViewById(R.id.tab_item_name)).setText("个人中心");

		// Each tab's content id is a fragment container; the same ids are looked up below to reach
		// the fragments.
		tabhost.addTab(tabhost.newTabSpec("homeTab").setIndicator(homeTab)
				.setContent(R.id.HomeFragment));
		tabhost.addTab(tabhost.newTabSpec("classifysTab")
				.setIndicator(classifysTab).setContent(R.id.ClassifyFragment));
		tabhost.addTab(tabhost.newTabSpec("shoppingCartTab")
				.setIndicator(shoppingCartTab).setContent(R.id.ShoppingCartFragment));
		tabhost.addTab(tabhost.newTabSpec("userTab")
				.setIndicator(userTab).setContent(R.id.UserFragment));
		FragmentManager fragmentManager = this.getSupportFragmentManager();
		// The casts require the layout's fragments at these ids to be a HomeFragment and
		// BaseFragment subclasses.
		homeFragment = (HomeFragment) fragmentManager
				.findFragmentById(R.id.HomeFragment);
		classifyFragment = (BaseFragment) fragmentManager
				.findFragmentById(R.id.ClassifyFragment);
		shoppingCartFragment = (BaseFragment) fragmentManager
				.findFragmentById(R.id.ShoppingCartFragment);
		userFragment = (BaseFragment) fragmentManager
				.findFragmentById(R.id.UserFragment);
		tabhost.setOnTabChangedListener(this);
	}
	
    long backPressTimes[]= new long[2];
	@Override
	public void onBackPressed() {
		// Shift out the oldest and append the newest. Two presses under 3000 ms apart finish the
		// screen: presses at 10000 and 11500 differ by 1500, so it finishes. Because backPressTimes
		// starts as zeros, a first press before 3000 ms of uptime also finishes.
		System.arraycopy(backPressTimes, 1, backPressTimes, 0, backPressTimes.length-1) ;
		backPressTimes[backPressTimes.length-1]=SystemClock.uptimeMillis() ;
		if(backPressTimes[backPressTimes.length-1]-backPressTimes[0]<3000){
			finish();
		}else{
			Toast.makeText(this, "再点一次退出", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Two-level picker: province names first, then the chosen province's cities. Each choice is
	 * packed into an int, one byte per level, stored as index+1 so that choosing index 0 first
	 * still leaves a nonzero higher byte. Example: tapping province index 2 gives (0<<8)+2+1 = 3,
	 * whose upper bits are 0, so the city list opens with selectItem 3; tapping city index 0 then
	 * gives (3<<8)+0+1 = 769, so item1 = 3 and item2 = 1, meaning markets.get(2) and list.get(0).
	 * Each level holds up to 255 entries.
	 */
	public void selectLocation(View view){
		CommodityEngine.findMarkets(new CallBack<List<MarketAddress1>>() {
			// Kept in the anonymous callback so the nested dialog callbacks can index the province
			// list.
			List<MarketAddress1> markets;
			@Override
			public void onSuccess(List<MarketAddress1> data) {
				markets=data;
				String[] array = new String[markets.size()];
				for(int i=0;i<markets.size();i++){
					array[i] = markets.get(i).getName();
				}
				selectMarket(array,0,"请选择省");
			}
			
			private void selectMarket(String[] array,final int selectItem,String title) {
				SelectListDialog.showSelectDialog(title, array, MainActivity.this, new CallBack<Integer>(){
					@Override
					public void onSuccess(Integer t) {
						int select=(selectItem<<8)+t+1;
						// Upper bits zero means only a province has been chosen so far.
						if(select>>8==0){
							int item = select&0xff;
							List<MarketAddress2> list = markets.get(item-1).getData();
							String[] array = new String[list.size()];
							for(int i=0;i<list.size();i++){
								array[i] = list.get(i).getName();
							}
							selectMarket(array,select,"请选择城市");
						}else if(select>>16==0){
							int item2 = select&0xff;
							int item1 = (select>>8)&0xff;
							MarketAddress1 address1 = markets.get(item1-1);
							List<MarketAddress2> list = markets.get(item1-1).getData();
							LocationEngine.province = address1.getName();
							LocationEngine.city = list.get(item2-1).getName();
							CommodityListActivity.selectMarket=null;
							homeFragment.onLocation();
							classifyFragment.onLocation();
							shoppingCartFragment.onLocation();
							userFragment.onLocation();
						}
					}

					@Override
					public void onError(int code, String message) {
						T.show(MainActivity.this, message);
					}
					
				});
			}

			// A failed market fetch shows nothing and opens no dialog.
			@Override
			public void onError(int code, String message) {
				
			}
		});
	}
	
	/**
	 * The body is empty and super is not called, so nothing is written to outState, fragment state
	 * included.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters each of the three receivers registered in onCreate.
		unregisterReceiver(receiver);
		if (netReceiver != null) {
			unregisterReceiver(netReceiver);
		}
		if(backReceiver!=null){
			unregisterReceiver(backReceiver);
		}
	}

	/**
	 * Listens on the INTENT_ALL action.
	 */
	private class MyLocationBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int key = intent.getIntExtra("intent_key", 0);
			switch (key) {
			// Only intent_key == location_success refreshes the four fragments; other values are ignored.
			case AppConstant.location_success:
				L.i("定位更新数据!!");
				homeFragment.onLocation();
				classifyFragment.onLocation();
				shoppingCartFragment.onLocation();
				userFragment.onLocation();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Click handler dispatched by view id; any other id does nothing. The share dialog's item 0
	 * calls shareWeixin(false) and item 1 calls shareWeixin(true).
	 */
	public void onClick(View view){
		Intent intent =null;
		switch (view.getId()) {
		case R.id.search_home_btn:
			intent = new Intent(MainActivity.this, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.home_share_btn:
			final SelectDialog selectDialog = new SelectDialog(this);
			selectDialog.setItem("分享到微信好友", "分享到朋友圈");
			selectDialog.setTitle("分享");
			selectDialog.setOnDialogClickListener(new SelectDialog.OnDialogItemClickListener() {
				public void click(int item) {
					switch (item) {
					case 0:
						shareWeixin(false);
						break;
					case 1:
						shareWeixin(true);
						break;
					}
				}
			});
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * A non-cancelable wait dialog stays up while HomeEngine.findShareInfo runs with argument 4;
	 * both callbacks cancel it first, then either pass the data and isToPYQ to HomeEngine.share or
	 * show the error message.
	 */
	private void shareWeixin(final boolean isToPYQ){
		final WaitDialog dialog = new WaitDialog(this);
    	dialog.setContent("请稍等...");
    	dialog.setCancelable(false);
    	dialog.show();
		HomeEngine.findShareInfo(4, new CallBack<ShareInfo>() {
			@Override
			public void onSuccess(ShareInfo data) {
				dialog.cancel();
				HomeEngine.share(isToPYQ, data, MainActivity.this);
			}
			
			@Override
			public void onError(int code, String message) {
				dialog.cancel();
				T.show(MainActivity.this, message);
			}
		});
	}
	/**
	 * Reacts to CONNECTIVITY_ACTION by reading the wifi and mobile states; a state stays null when
	 * the device has no network of that type.
	 */
	class NetBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取手机的连接服务管理器，这里是连接管理器类
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
			NetworkInfo.State gprs = gprsInfo == null ? null : gprsInfo.getState();
			// Locates when mobile is connected while wifi is present but down, or whenever wifi is
			// connected; both present and both down does nothing. With no mobile network info and
			// wifi down, no branch matches.
			if (wifi != null && gprs != null
					&& NetworkInfo.State.CONNECTED != wifi
					&& NetworkInfo.State.CONNECTED == gprs) {
				LocationEngine.location();
			} else if (wifi != null
					&& gprs != null
					&& NetworkInfo.State.CONNECTED != wifi
					&& NetworkInfo.State.CONNECTED != gprs) {// 手机没有任何的网络
			} else if (wifi != null
					&& NetworkInfo.State.CONNECTED == wifi) {
				LocationEngine.location();
			}
		}
	}
	
	/**
	 * Sends the installed versionCode to UserEngine.findNewVersion; errors are dropped silently.
	 */
	private void examineVerson() {
		try {
			final PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			int versionCode = info.versionCode;
			UserEngine.findNewVersion(versionCode, new CallBack<VersionJson>() {
				@Override
				public void onSuccess(final VersionJson t) {
					// Only a non-null result shows the dialog; errors are ignored. getData is opened
					// as a VIEW URI.
					if (t != null) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainActivity.this);
						builder.setTitle("版本升级");
						builder.setMessage(t.getMsg());
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(t
												.getData());
										intent.setData(content_url);
										startActivity(intent);
									}
								});
						// Cancel only dismisses the dialog.
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						AlertDialog alertDialog = builder.create();
						alertDialog.show();
					}
				}

				@Override
				public void onError(int code, String message) {

				}
			});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The home fragment runs only while its tab is selected: selecting home calls onMyStart, and
	 * any other tab calls onMyStop.
	 */
	@Override
	public void onTabChanged(String tabId) {
		if("homeTab".equals(tabId)){
			homeFragment.onMyStart();
		}else{
			homeFragment.onMyStop();
		}
	}
	
	/**
	 * Other screens broadcast INTENT_BACK with BACK equal to BACK_HOME; their own BaseActivity
	 * receivers finish them, while this one selects the tab in BACK_HOME_PAGE, defaulting to 0
	 * (home). SearchActivity's cart button sends 2, the shopping cart tab.
	 */
	class MyBackBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int back = intent.getIntExtra("BACK", 0);
			switch (back) {
			case AppConstant.BACK_HOME:
				int page = intent.getIntExtra("BACK_HOME_PAGE", 0);
				tabhost.setCurrentTab(page);
				break;
			default:
				break;
			}
		}
		
	}
}
