package org.xutils.ex;

/**
 * Stand-in for xUtils3's org.xutils.ex.HttpException: a reply whose HTTP status is not 2xx,
 * with that status code and the reply body.
 */
public class HttpException extends java.io.IOException {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final String result;

    public HttpException(int code, String detailMessage, String result) {
        super(detailMessage);
        this.code = code;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "errorCode: " + code + ", msg: " + getMessage() + ", result: " + result;
    }
}
