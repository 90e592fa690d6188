/*
 * Posts form parameters to the PHP server and returns text that is either the reply body or a
 * generated JSON error with msg and resultCode. commonPost and commonPostTest build the same URL
 * from MyURL.BASE_URL and call connPost. connPost shares one cookie store across all requests
 * through the static cookies field.
 */
package me.pritenia.pritenia.net;

import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.AbstractHttpClient;

public class HttpConn {

    public static CookieStore cookies = null;

    /**
     * Exceptions escaping connPost become resultCode 100 text. Failures inside the send itself are
     * already turned into resultCode 1 by connPost, so callers can see either code.
     */
    public static String commonPost(String namecpace,String method,Map<String,Object> param){
        String result;
        try {
            result = connPost(MyURL.getWholeUrl(namecpace, method), param);
        } catch(JSONException e){
            e.printStackTrace();
            result = "{\"msg\":\"网络连接错误:JSON\",\"resultCode\":100}";
        } catch (IOException e) {
            e.printStackTrace();
            result = "{\"msg\":\"网络连接错误:IO\",\"resultCode\":100}";
        }
        catch (Exception e){
            e.printStackTrace();
            result = "{\"msg\":\"网络连接错误\",\"resultCode\":100}";
        }
        return result;
    }
    /**
     * Example: getWholeUrl("buyer","userinfo") gives BASE_URL + "/buyer/userinfo.php", the same as
     * MyURL.getWholeUrl.
     */
    public static String getWholeUrl(String namecpace,String method){
        return MyURL.BASE_URL + "/" + namecpace + "/" + method + ".php";
    }
    public static  String commonPostTest(String namecpace,String method,Map<String,Object> param){
        String result;
        try {
            result = connPost(getWholeUrl(namecpace, method), param);
        } catch(JSONException e){
            e.printStackTrace();
            result = "{\"msg\":\"网络连接错误:JSON\",\"resultCode\":100}";
        } catch (IOException e) {
            e.printStackTrace();
            result = "{\"msg\":\"网络连接错误:IO\",\"resultCode\":100}";
        }
        catch (Exception e){
            e.printStackTrace();
            result = "{\"msg\":\"网络连接错误\",\"resultCode\":100}";
        }
        return result;
    }

    public static String connPost(String uri, Map<String, Object> map)
            throws IOException, JSONException {
        HttpUtils http = new HttpUtils();
        http.configResponseTextCharset("UTF-8");
        http.configSoTimeout(15 * 1000);
        // reuse the cookie store of the first client so the session survives between requests
        if(cookies!=null)
        {
            http.configCookieStore(cookies);
        }
        else
        {
            cookies = ((AbstractHttpClient)http.getHttpClient()).getCookieStore();
        }
        RequestParams param = new RequestParams();
        if (map != null) {
            for (String key : map.keySet()) {
                // Null values are skipped, File values go as file parts, and anything else is sent
                // as its toString text, so a double cost of 2.5 is sent as "2.5".
                if(map.get(key) != null) {

                    if(map.get(key) instanceof File){
                        param.addBodyParameter(key,(File)(map.get(key)));
                    }
                    else {
                        param.addBodyParameter(key, map.get(key).toString());
                    }
                }
            }
        }

        try {
            ResponseStream ret = http.sendSync(HttpRequest.HttpMethod.POST,
                    uri,
                    param);
            // Any status other than 200 yields a resultCode 1 error whose msg ends with that
            // status, for example 500.
            if (ret.getStatusCode() != 200) {
                return "{\"msg\":\"网络连接错误:Service Error"+ret.getStatusCode()+"\",\"resultCode\":1}";
            }
            return ret.readString();
        } catch (Exception e) {
            e.printStackTrace();
            return "{\"msg\":\"网络连接错误\",\"resultCode\":1}";
        }
    }


}
