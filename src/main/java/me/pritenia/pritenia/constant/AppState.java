/*
 * Keeps one process-wide app state holding the logged-in user. It is restored lazily from
 * serialized storage under the key appState, and saveAppState writes it back on a background
 * executor.
 */
package me.pritenia.pritenia.constant;

import java.io.Serializable;

import me.pritenia.pritenia.MyApplication;
import me.pritenia.pritenia.bean.User;
import me.pritenia.pritenia.util.SerializeObjUtil;

/**
 * APP状态
 */
public class AppState implements Serializable {
	private static final String tag = "appState";

	private static AppState appState = null;

	public User user;
	
	/**
	 * Static, so Java serialization skips it and it starts at 0 in each process.
	 */
	public static long userUpdateTime = 0;

	private AppState() {
		
	}

	public static AppState getInstance() {

		// Only a call that finds no instance reads storage; if that read yields null, a fresh
		// empty instance is created below.
		if (appState == null)
			appState = (AppState) SerializeObjUtil.readUserInfo(tag,
					MyApplication.getApplication());

		if (appState == null) {
			appState = new AppState();
		}
		return appState;
	}

	public static void saveAppState() {
		MyApplication.executorService.execute(new Runnable() {
			public void run() {
				SerializeObjUtil.writeUserInfo(MyApplication.getApplication(), tag, appState);
			}
		});
	}

}
