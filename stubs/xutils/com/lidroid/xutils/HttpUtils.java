// Replacement of xUtils 2 HttpUtils: hands requests on to httpclient 4.5's DefaultHttpClient.
package com.lidroid.xutils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.impl.NoConnectionReuseStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

@SuppressWarnings("deprecation")
public class HttpUtils {

    private static final int CONNECTION_TIMEOUT = 15 * 1000;

    private final DefaultHttpClient httpClient;
    private String responseTextCharset = "UTF-8";

    public HttpUtils() {
        HttpParams params = new BasicHttpParams();
        DefaultHttpClient.setDefaultHttpParams(params);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
        httpClient = new DefaultHttpClient(params);
        // each HttpUtils serves one request here: close its connection once the body is read
        httpClient.setReuseStrategy(new NoConnectionReuseStrategy());
    }

    public HttpUtils configResponseTextCharset(String charSet) {
        if (charSet != null && charSet.length() > 0) {
            responseTextCharset = charSet;
        }
        return this;
    }

    public HttpUtils configSoTimeout(int timeout) {
        HttpConnectionParams.setSoTimeout(httpClient.getParams(), timeout);
        return this;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
        return this;
    }

    /** The DefaultHttpClient (an AbstractHttpClient) that carries the requests and the cookies. */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Sends the request with params as its body and reads the whole response before returning, so
     * the connection is released at once.
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        final String name = method.name();
        HttpEntityEnclosingRequestBase request = new HttpEntityEnclosingRequestBase() {
            @Override
            public String getMethod() {
                return name;
            }
        };
        request.setEntity(params == null ? null : params.getEntity());
        try {
            request.setURI(java.net.URI.create(url));
        } catch (IllegalArgumentException e) {
            throw new HttpException(e);
        }
        // Any status, error codes included, comes back as a ResponseStream here, unlike xUtils 2,
        // whose synchronous path throws an HttpException when the status is an error.
        try {
            HttpResponse response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            byte[] body = response.getEntity() == null ? null
                    : EntityUtils.toByteArray(response.getEntity());
            return new ResponseStream(status, body, responseTextCharset);
        } catch (IOException e) {
            request.abort();
            throw new HttpException(e);
        }
    }
}
