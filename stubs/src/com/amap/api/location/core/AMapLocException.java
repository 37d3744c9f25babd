// Stand-in for AMap location 1.x com.amap.api.location.core.AMapLocException (error of a fix).
package com.amap.api.location.core;

public class AMapLocException extends Exception {
    public static final int ERROR_CODE_NONE = 0;

    private final int errorCode;

    public AMapLocException() {
        this(ERROR_CODE_NONE, "success");
    }

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
