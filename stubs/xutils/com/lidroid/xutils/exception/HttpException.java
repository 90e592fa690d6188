// Replacement of xUtils 2: the exception HttpUtils.sendSync throws when a request cannot be made.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    public HttpException(Throwable cause) {
        super(cause);
    }
}
