// Replacement of xUtils 2: a fully read HTTP response (status code and body).
package com.lidroid.xutils.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class ResponseStream {

    private final int statusCode;
    private final String charset;
    private final byte[] body;

    /** Used by HttpUtils, which has already read the whole body and released the connection. */
    public ResponseStream(int statusCode, byte[] body, String charset) {
        this.statusCode = statusCode;
        this.body = body == null ? new byte[0] : body;
        this.charset = charset;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Reads the body line by line and joins the lines without line breaks. */
    public String readString() throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(body), charset));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }
}
