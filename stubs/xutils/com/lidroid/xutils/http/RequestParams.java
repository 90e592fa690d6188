// Replacement of xUtils 2: request parameters, sent as a UTF-8 url-encoded form, or multipart when a File is added.
package com.lidroid.xutils.http;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

public class RequestParams {

    private static final ContentType TEXT_UTF8 = ContentType.create("text/plain", StandardCharsets.UTF_8);

    /** Parameters in the order they were added; a value is a String or a File. */
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public RequestParams() {
    }

    public void addBodyParameter(String key, File file) {
        names.add(key);
        values.add(file);
    }

    public void addBodyParameter(String name, String value) {
        names.add(name);
        values.add(value);
    }

    /** Used by HttpUtils: the body of the request. */
    public HttpEntity getEntity() {
        boolean multipart = false;
        for (Object v : values) {
            if (v instanceof File) {
                multipart = true;
                break;
            }
        }
        if (!multipart) {
            List<NameValuePair> pairs = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                pairs.add(new BasicNameValuePair(names.get(i), (String) values.get(i)));
            }
            return new UrlEncodedFormEntity(pairs, StandardCharsets.UTF_8);
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                .setCharset(StandardCharsets.UTF_8);
        for (int i = 0; i < names.size(); i++) {
            Object v = values.get(i);
            if (v instanceof File) {
                File f = (File) v;
                builder.addBinaryBody(names.get(i), f, ContentType.DEFAULT_BINARY, f.getName());
            } else {
                builder.addTextBody(names.get(i), v == null ? "" : (String) v, TEXT_UTF8);
            }
        }
        return builder.build();
    }
}
