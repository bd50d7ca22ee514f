// Stand-in for the xUtils 2 fork used by this app (not on Maven Central), written for this project.
package com.lidroid.xutils.exception;

/** An HTTP failure: the response status, 0 for an I/O error, or a code the caller chose. */
public class HttpException extends Exception {

    private final int exceptionCode;

    public HttpException(int exceptionCode) {
        super(String.valueOf(exceptionCode));
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
