package me.pritenia.pritenia.net;

import android.text.TextUtils;

public class MyURL {
    public static final String BASE_URL = "http://203.0.113.10/api";
    public static final String BASE_URL_BASE = "http://203.0.113.10";

    public static String getWholeUrl(String namecpace,String method){
        return BASE_URL + "/" + namecpace + "/" + method + ".php";
    }
    public static String getImgUrl(String url){
        if(TextUtils.isEmpty(url))
            return null;
        else
            return BASE_URL_BASE+url;
    }
}
