/*
 * Builds URLs for a second server that uses .do endpoints under BASE_URL. For example,
 * getWholeUrl("user","register") gives BASE_URL + "/user/register.do". The one-argument
 * getWholeUrl returns null for a null or empty path and otherwise appends the path to BASE_URL.
 */
package me.pritenia.pritenia.net;

import android.text.TextUtils;

public class MyURL2 {
    public static final String BASE_URL =  "http://192.168.9.109:8081/pritenia";
    private static final String SERVICEBASE_UR_NOMARL = "http://192.168.9.109:8081/pritenia/quhuwai/uploadImage";
    private static final String SERVICEBASE_URL_SHRINK = "http://192.168.9.109:8081/pritenia/quhuwai/uploadImage/shrink";
    public static final String SERVICEBASE_URL_UPLOAD = "http://192.168.9.109:8081/pritenia/quhuwai/uploadFile.do";
    public static final String SERVICE_URL = "http://192.168.9.109:8081/pritenia/quhuwai/webservice/";
    public static final String TWO_DIMENSION_URL = "http://192.168.9.109:8081/pritenia/quhuwai/QR";

    public static String getWholeUrl(String namecpace,String method){
        return BASE_URL + "/" + namecpace + "/" + method +".do";
    }
    public static String getWholeUrl(String api){
        if(TextUtils.isEmpty(api))
            return null;
        else
            return BASE_URL+api;
    }

}
