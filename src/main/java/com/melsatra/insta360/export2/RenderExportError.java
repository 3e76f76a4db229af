/*
 * Holds an export failure as an error code, domain and description. The values are read once from
 * an ExportError or passed in directly, and nothing changes them after construction.
 */
package com.melsatra.insta360.export2;

import com.melsatra.arvmedia.exporter.ExportError;

public class RenderExportError {

    private int mErrorCode;
    private String mErrorDomain;
    private String mErrorDesc;

    public RenderExportError(ExportError exportError) {
        mErrorCode = exportError.getErrorCode();
        mErrorDomain = exportError.getDomain();
        mErrorDesc = exportError.getDesc();
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDesc() {
        return mErrorDesc;
    }

    public String getErrorDomain() {
        return mErrorDomain;
    }

    public RenderExportError(int errorCode, String errorDomain, String errorDesc) {
        mErrorCode = errorCode;
        mErrorDomain = errorDomain;
        mErrorDesc = errorDesc;
    }

}
