/*
 * Rx map step that stores the emitted byte array in the bundle's mExtraThumbnailData and emits
 * that same bundle, so one SaveThumbnailBundle collects results across stages.
 */
package insta360.melsatra.com.sdk.support.thumbnail;

import rx.functions.Func1;

public final class ExtraThumbnailMapper implements Func1 {
    public final WorkThumbnailManager.SaveThumbnailBundle bundle;

    public ExtraThumbnailMapper(WorkThumbnailManager.SaveThumbnailBundle bundle) {
        this.bundle = bundle;
    }

    private Object call1(byte[] bytes) {
        WorkThumbnailManager.SaveThumbnailBundle bundle = this.bundle;
        bundle.mExtraThumbnailData = (byte[])bytes;
        return bundle;
    }

    @Override
    public final Object call(Object o) {
        return this.call1((byte[])o);
    }
}
