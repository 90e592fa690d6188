package me.pritenia.pritenia.net;

import android.text.TextUtils;

public class MyURL {
    // the server address is a setting: the system property pritenia.server, else the written address
    public static final String BASE_URL_BASE = System.getProperty("pritenia.server", "http://203.0.113.10");
    public static final String BASE_URL = BASE_URL_BASE + "/api";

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
