/*
 * RxJava Func1 that casts its input to an ArrayList, passes it with the captured bundle to
 * SDKApi.access$13900, and returns that same bundle.
 */
package insta360.melsatra.com.sdk.support;

import java.util.ArrayList;

import rx.functions.Func1;

public final class BundleListFunc
        implements Func1 {
    public final SDKApi.OptimizedBundle bundle;

    public BundleListFunc(SDKApi.OptimizedBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public final Object call(Object value) {
        SDKApi.OptimizedBundle bundle = this.bundle;
        ArrayList list = (ArrayList) value;
        SDKApi.access$13900(bundle, list);
        return bundle;
    }
}
