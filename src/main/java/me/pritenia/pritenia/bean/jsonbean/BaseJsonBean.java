package me.pritenia.pritenia.bean.jsonbean;

/**
 * Des:服务器返回数据的通用外壳 {"resultCode":int,"msg":String,"data":T}
 * resultCode 0 means success; a missing key also reads as 0. The jsonbean subclasses bind T so that
 * fastjson knows the type of data; parsed as the raw BaseJsonBean.class, data stays a JSON value.
 */
public class BaseJsonBean<T> {
    private int resultCode;
    private String msg;
    private T data;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
