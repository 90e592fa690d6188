/*
 * Gives fragments a shared image loader, a location hook, and helpers that run work on the
 * application's executor pool or post it through a handler. Delayed execution chains the two: it
 * sleeps on a pool thread, then posts.
 */
package me.pritenia.pritenia.activity.fragment;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.pritenia.pritenia.MyApplication;

public abstract class BaseFragment extends Fragment{
	
	/**
	 * Static, so every fragment shares this one handler, created by the thread that initialises
	 * the class.
	 */
	protected static Handler handler = new Handler();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public abstract void onLocation();
	
	/**
	 * 在后台执行的操作
	 * @param run
	 */
	protected void doInBackgroud(Runnable run){
		try {
			MyApplication.executorService.execute(run);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * 在前台执行的操作
	 * @param run
	 */
	protected void doInForeground(Runnable run){
		try {
			handler.post(run);
		} catch (Exception e) {
			e.printStackTrace();
		}
	};
	
	/**
	 * 延时执行
	 * @param time 延时的时间，毫秒
	 * @param run
	 */
	protected void delayedExecute(final int time,final Runnable run){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				SystemClock.sleep(time);
				doInForeground(run);
			}
		});
	};

}
