/*
 * Result listener: onSuccess receives the data, and onError receives a numeric code and message.
 */
package me.pritenia.pritenia.net;

public interface CallBack<T> {
    public void onSuccess(T data);
    public void onError(int code,String errorMsg);
}
