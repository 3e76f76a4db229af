/*
 * Rx map step that stores the emitted byte array in the bundle's mGyroData and emits that same
 * bundle, so the gyro bytes ride along to the save stage.
 */
package insta360.melsatra.com.sdk.support.thumbnail;

import rx.functions.Func1;

public final class GyroDataMapper implements Func1 {
    public final WorkThumbnailManager.SaveThumbnailBundle bundle;

    public GyroDataMapper(WorkThumbnailManager.SaveThumbnailBundle bundle) {
        this.bundle = bundle;
    }

    private Object call1(byte[] bytes) {
        WorkThumbnailManager.SaveThumbnailBundle bundle = this.bundle;
        bundle.mGyroData = (byte[])bytes;
        return bundle;
    }

    @Override
    public final Object call(Object o) {
        return this.call1((byte[])o);
    }
}
