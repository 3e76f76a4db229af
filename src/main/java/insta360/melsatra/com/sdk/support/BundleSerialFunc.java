/*
 * RxJava Func1 that casts its input to a String, passes it with the captured bundle to
 * SDKApi.access$17700, and returns that bundle; an input that is not a String throws
 * ClassCastException.
 */
package insta360.melsatra.com.sdk.support;

import rx.functions.Func1;

public final class BundleSerialFunc
        implements Func1 {
    public final SDKApi.OptimizedBundle bundle;

    public BundleSerialFunc(SDKApi.OptimizedBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final Object call(Object value) {
        SDKApi.OptimizedBundle bundle = this.bundle;
        String text = (String) value;
        SDKApi.access$17700(bundle, text);
        return bundle;
    }
}
