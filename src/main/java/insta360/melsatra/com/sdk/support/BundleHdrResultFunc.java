/*
 * RxJava Func1 that casts its input to an HdrResult, passes it with the captured bundle to
 * SDKApi.access$16900, and returns that same bundle, so later steps receive the bundle and not the
 * result.
 */
package insta360.melsatra.com.sdk.support;

import com.melsatra.insta360.sdk.hdr.HdrResult;

import rx.functions.Func1;

public final class BundleHdrResultFunc
        implements Func1 {
    public final SDKApi.OptimizedBundle bundle;

    public BundleHdrResultFunc(SDKApi.OptimizedBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final Object call(Object value) {
        SDKApi.OptimizedBundle bundle = this.bundle;
        HdrResult hdrResult = (HdrResult) value;
        SDKApi.access$16900(bundle, hdrResult);
        return bundle;
    }
}
