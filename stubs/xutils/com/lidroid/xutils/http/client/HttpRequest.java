// Replacement of xUtils 2: holds only the HttpMethod enum the app names.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        POST
    }

    private HttpRequest() {
    }
}
