/*
 * Checked exception carrying a numeric error code and the source that failed; its message reports
 * both when the source and its data are present.
 */
package com.melsatra.insta360.arutils.exception;

import com.melsatra.insta360.arutils.source.ISource;

public class SourceException extends Exception {

    //不能找到Source
    public static final int ERROR_NOT_FOUND_SOURCE = 101;
    //解码失败
    public static final int ERROR_DECODE_FAILED = 102;
    //未知类型
    public static final int ERROR_UNKNOW_TYPE = 103;
    //状态不对
    public static final int ERROR_ILLEGAL_STATE = 104;

    private ISource source = null;


    private int errorCode = -1;

    public SourceException(int code, ISource source){
        this.source = source;
        this.errorCode = code;
    }

    public int getError() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        // With no source or data it falls back to the inherited message, which is null because no
        // constructor passes one up.
        if(source != null && source.getData() != null){
            return "errorCode:" + errorCode + " source:" + source.getData().toString();
        }
        return super.getMessage();
    }

    public ISource getSource() {
        return source;
    }
}
