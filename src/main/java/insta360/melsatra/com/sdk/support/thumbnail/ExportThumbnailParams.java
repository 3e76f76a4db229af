package insta360.melsatra.com.sdk.support.thumbnail;

import insta360.melsatra.com.sdk.support.export.ExportParams;

/**
 * A queued thumbnail job: what to export and whom to tell.
 */
public class ExportThumbnailParams {
    public ExportParams mExportParams;
    public ThumbnailGenerator.IGenerateThumbnailCallback mGenerateThumbnailCallback;

    public ExportThumbnailParams(ExportParams exportParams, ThumbnailGenerator.IGenerateThumbnailCallback generateThumbnailCallback) {
        mExportParams = exportParams;
        mGenerateThumbnailCallback = generateThumbnailCallback;
    }
}
