/*
 * Result listener whose error carries a typed value K, with a separate code-and-message error
 * path.
 */
package me.pritenia.pritenia.net;

public interface CallBack2<T,K> {
    public void onSuccess(T data);
    public void onError(int code,K error);
    public void onErrorInfo(int code, String errorMsg);
}
