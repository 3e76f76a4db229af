package com.melsatra.insta360.export.services;

/**
 * Follows export requests by id: progress (percent), the output's growing size, and the end
 * (complete, error code or cancel).
 */
public interface OnExportListener {

    void onProgress(String exportId, int progress);

    void onFileSizeChanged(String exportId, String path, long size);

    void onError(String exportId, int errorCode);

    void onCancel(String exportId);

    void onComplete(String exportId);
}
