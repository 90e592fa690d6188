/*
 * Base screen for the app's activities: onCreate locks portrait and registers a receiver on the
 * INTENT_BACK action that can finish the screen, and onDestroy unregisters it. Subclasses also get
 * title-bar setters, one reusable wait dialog and three threading helpers: doInBackgroud runs work
 * on MyApplication.executorService, doInForeground posts it to the main-thread handler, and
 * delayedExecute chains the two. getDataFromService posts params to MyURL.getWholeUrl on a worker
 * thread, parses the reply with fastjson into the given class and reports to the CallBack from
 * that same worker thread.
 */
package me.pritenia.pritenia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.R;
import me.pritenia.pritenia.constant.AppConstant;
import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.HttpConn;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.view.dialog.WaitDialog;

public class BaseActivity extends Activity {

	/**
	 * Created while the activity is constructed and given no Looper, so it is bound to the main
	 * thread; doInForeground and delayedExecute rely on that to touch views.
	 */
	protected Handler handler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private WaitDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		backBroadcastReceiver = new MyBackBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("me.pritenia.pritenia.INTENT_BACK");
		this.registerReceiver(backBroadcastReceiver, intentFilter);
	}
	private MyBackBroadcastReceiver backBroadcastReceiver;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null only if onCreate never reached the receiver creation; unregistering a receiver that
		// was never registered would throw.
		if(backBroadcastReceiver!=null){
			unregisterReceiver(backBroadcastReceiver);
		}
	}
	
	class MyBackBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only BACK == BACK_HOME finishes this screen; a missing extra reads as 0 and is ignored.
			// MainActivity listens on the same action and switches tab instead.
			int back = intent.getIntExtra("BACK", 0);
			switch (back) {
			case AppConstant.BACK_HOME:
				finish();
				break;
			default:
				break;
			}
		}
	}
	
	public void back(View view){
		this.finish();
	}
	
	public void onActionOperateClick(View view){
		
	}
	 
	protected Context getContext(){
		return BaseActivity.this;
	}
	
	protected void setMyTitle(String title){
		
		// The title-bar setters do nothing when the current layout lacks the view id.
		TextView title_bar_tv  = (TextView) findViewById(R.id.title_bar_tv);
		if(title_bar_tv!=null){
			title_bar_tv.setText(title);
		}
	}
	
	protected void setMyRightBtn(String title){
		
		TextView title_bar_right_text  = (TextView) findViewById(R.id.title_bar_right_text);
		if(title_bar_right_text!=null){
			title_bar_right_text.setVisibility(  View.VISIBLE);
			title_bar_right_text.setText(title);
		}
	}
	
	protected void setMyRightImg(int resourceId){
		ImageView title_bar_right_img  = (ImageView) findViewById(R.id.title_bar_right_img);
		if(title_bar_right_img!=null){
			title_bar_right_img.setVisibility(  View.VISIBLE);
			title_bar_right_img.setImageResource(resourceId);
		}
	}

	/**
	 * 方法描述 :等候弹出框
	 */
	public void showWaitDialog(String msg) {

		// A dialog that is already showing is reused and only its text changes; otherwise a new
		// non-cancelable one replaces the reference, so repeated calls don't stack dialogs.
		if (dialog != null && dialog.isShowing()) {
			dialog.setContent(msg);
		}else{
			dialog = new WaitDialog(this);
			dialog.setContent(msg);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	public void closeWaitDialog() {
		// The reference is kept after cancel; the next showWaitDialog sees it is not showing and
		// builds a fresh one.
		if (dialog!=null) {
			try {
				dialog.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both callbacks run on the pool thread, so callers must go through doInForeground before
	 * touching views. Every failure, including an exception thrown inside onSuccess, is reported
	 * as onError with code 3 and the exception text.
	 */
	protected <T> void getDataFromService(final String namespace, final String method,
			final Map<String, Object> params, final Class<T> clazz,
			final CallBack<T> callBack) {
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpConn.connPost(MyURL.getWholeUrl(namespace, method), params);
					T t = JSON.parseObject(result, clazz);
					callBack.onSuccess(t);
				} catch (Exception e) {
					e.printStackTrace();
					callBack.onError(3, e.toString());
				}
			}
		});
	}
	
	/**
	 * A failing execute is only logged, so the runnable then never runs and no callback fires.
	 */
	protected void doInBackgroud (Runnable runnable) {
		try {
			MyApplication.executorService.execute(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void doInForeground(Runnable runnable) {
		try {
			handler.post(runnable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * time is in milliseconds; the sleep blocks a pool thread rather than the main thread, and run
	 * then executes on the main thread. SearchActivity uses 200 to raise the keyboard.
	 */
	protected void delayedExecute(final int time,final Runnable run) {
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(time);
				doInForeground(run);
			}
		});
	}
}
