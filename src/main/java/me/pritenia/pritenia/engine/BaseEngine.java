/*
 * Runs work on a shared three-thread pool and posts results back through one Handler, so listeners
 * never run on the pool. Subclasses make a blocking HTTP call inside doInBackgroud, then report
 * through the callBack* helpers. Those helpers skip a null listener and queue onSuccess, onError
 * or onErrorInfo on the Handler's thread. error() forwards a failure text both to SystemEngine and
 * to a local text log.
 */
package me.pritenia.pritenia.engine;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.pritenia.pritenia.net.CallBack;
import me.pritenia.pritenia.net.CallBack2;
import me.pritenia.pritenia.net.HttpConn;
import me.pritenia.pritenia.net.MyURL;
import me.pritenia.pritenia.util.LogTxtUtil;

//########提供基本功能方法##########
public class BaseEngine {
	/**
	 * At most three background tasks run at once and later ones wait in the queue, so a long sleep
	 * in delayedExecute or a slow request holds up the rest.
	 */
	protected static ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * new Handler() binds to the Looper of the thread running this static initializer, so the
	 * class must first be loaded on the main thread for doInForeground to reach the UI.
	 */
	protected static Handler handler = new Handler();
	/**
	 * 从服务器获取数据
	 * */
	protected static void getDataFromService(final String namespace, final String method, final Map<String, Object> params, final CallBack<String> callBack){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				try{
					// The POST blocks this pool thread, and any exception, including one from
					// building the URL, is turned into onError with code 3 instead of onSuccess.
					final String result = HttpConn.connPost(MyURL.getWholeUrl(namespace, method), params);
					doInForeground(new Runnable(){
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				}catch(final Exception e){
					e.printStackTrace();
					doInForeground(new Runnable() {
						@Override
						public void run() {
							callBack.onError(3, e.toString());
						}
					});
				}
			}
		});	
	}

	/**
	 * Blocks the calling thread until the reply arrives, which is why callers only invoke it from
	 * inside doInBackgroud.
	 */
	protected static String getDataFormSeviceSync(final String namespace, final String method, final Map<String, Object> params){
		return HttpConn.commonPost(namespace, method, params);
	}

	protected static String getDataFormSeviceSync2(final String namespace, final String method, final Map<String, Object> params){
		return HttpConn.commonPostTest(namespace, method, params);
	}

	protected static void doInBackgroud(Runnable runnable){
		try{
			// If the pool rejects the task, the exception is only printed, the runnable never runs
			// and no callback fires.
			executorService.execute(runnable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//在前台执行，需要更新ui
	protected static void doInForeground(Runnable runnable){
		try{
			handler.post(runnable);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//定时后执行
	protected static void delayedExecute(final int time, final Runnable run){
		doInBackgroud(new Runnable() {
			@Override
			public void run() {
				// Sleeps on a pool thread for time milliseconds, then hands run to the Handler, so
				// run executes on the Handler's thread about time ms later.
				SystemClock.sleep(time);
				doInForeground(run);
			}
		});
	}

	//回调
	protected static void callBackError(final CallBack callBack, final int code, final String errorMsg){
		if(callBack!=null){
			doInForeground(new Runnable() {
				@Override
				public void run() {
					callBack.onError(code, errorMsg);
				}
			});
		}
	}

	//回调
	protected static void callBackSucceed(final CallBack callBack, final Object t){
		if(callBack!=null){
			doInForeground(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(t);
				}
			});
		}
	}

	//回调
	protected static void callBackError(final CallBack2 callBack, final int code, final Object error){
		if(callBack!=null){
			doInForeground(new Runnable() {
				@Override
				public void run() {
					callBack.onError(code, error);
				}
			});
		}
	}

	/**
	 * Same pattern as callBackError for CallBack2, but routes a text message to onErrorInfo
	 * instead of an error object.
	 */
	protected static void callBackErrorInfo(final CallBack2 callBack, final int code, final String errorMsg){
		if(callBack!=null){
			doInForeground(new Runnable() {
				@Override
				public void run() {
					callBack.onErrorInfo(code, errorMsg);
				}
			});
		}
	}

	//回调
	protected static void callBackSucceed(final CallBack2 callBack, final Object t){
		if(callBack!=null){
			doInForeground(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(t);
				}
			});
		}
	}

	//发送错误信息
	protected static void error(String info){
		// The same text goes to SystemEngine with the fixed argument 1 and to the local text log.
		SystemEngine.sendErrorInfo(info,1);
		LogTxtUtil.print(info);
	}

}
