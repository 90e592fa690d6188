/*
 * Shows a product detail screen with an image carousel that advances by itself, plus favourite,
 * cart and add-to-cart buttons. initView attaches an ImagePagerAdapter, which starts with an empty
 * image list, and a circle indicator to the ViewPager, then starts a Timer. The timer ticks on its
 * own thread and sends a PAGER_AOTU message to the handler, which moves the pager forward and
 * wraps from the last page to the first. The cart button broadcasts a request to return home on
 * page 2. The other two buttons only change their own labels.
 */
package me.pritenia.pritenia.activity.commodity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.pritenia.pritenia.R;
import me.pritenia.pritenia.activity.BaseActivity;
import me.pritenia.pritenia.adapter.viewpager.ImagePagerAdapter;
import me.pritenia.pritenia.bean.HomeImg;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.view.CirclePageIndicator;

public class CommodityInfoActivity extends BaseActivity{
	private ViewPager commodity_info_vp;
	private ImagePagerAdapter adapter;
	/**
	 * what-code the timer task uses to ask the handler for the next carousel page.
	 */
	private static final int PAGER_AOTU = 0x04;
	private TimerTask task;
	private Timer timer;
	private Button commodity_collect_btn,commodity_cart_btn,commodity_add_cart_btn;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAGER_AOTU:
				if(commodity_info_vp!=null){
					int index = commodity_info_vp.getCurrentItem();
					// Wrap-around: with 3 pages, index 2 goes back to 0, while index 0 or 1 moves
					// to index+1.
					if (index==adapter.getCount()-1) {
						commodity_info_vp.setCurrentItem(0);
					}else{
						commodity_info_vp.setCurrentItem(index+1);
					}
				}
			break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity_info);
		initView();
	}
	
	private void initView(){
		setMyTitle("商品详情");
		commodity_cart_btn = (Button) findViewById(R.id.commodity_cart_btn);
		commodity_add_cart_btn = (Button) findViewById(R.id.commodity_add_cart_btn);
		commodity_collect_btn = (Button) findViewById(R.id.commodity_collect_btn);
		commodity_info_vp = (ViewPager) findViewById(R.id.commodity_info_vp);
		adapter = new ImagePagerAdapter(this, new ArrayList<HomeImg>());
		commodity_info_vp.setAdapter(adapter);
		CirclePageIndicator commodity_viewpager_indicator = (CirclePageIndicator) findViewById(R.id.commodity_viewpager_indicator);
		commodity_viewpager_indicator.setViewPager(commodity_info_vp);
		startTimer();
	}
	
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.commodity_collect_btn:
			commodity_collect_btn.setText("已收藏");
			break;
		case R.id.commodity_cart_btn:
			// Asks a receiver of me.pritenia.pritenia.INTENT_BACK to go home on page 2; this
			// activity does not finish itself here.
			sendBroadcast(
					new Intent("me.pritenia.pritenia.INTENT_BACK")
					.putExtra("BACK",AppConstant.BACK_HOME)
					.putExtra("BACK_HOME_PAGE",2)
					);
			break;
		case R.id.commodity_add_cart_btn:
			commodity_add_cart_btn.setText("已加入");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no more page-turn messages are sent after the activity is
		// destroyed.
		timer.cancel();
	}

	private void startTimer() {
		// Any earlier task and timer are cancelled first, so repeated calls leave just one
		// carousel timer running.
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = PAGER_AOTU;
				handler.sendMessage(msg);
			}
		};
		// First tick after 5000 ms, then one every 5000 ms.
		timer.schedule(task, 5000, 5000);
	}
}
