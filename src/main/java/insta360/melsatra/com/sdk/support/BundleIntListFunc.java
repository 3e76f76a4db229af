/*
 * RxJava Func1 that casts its input to an ArrayList, passes it with the stored key and bundle to
 * SDKApi.access$20800, and returns the same bundle instance instead of the list.
 */
package insta360.melsatra.com.sdk.support;

import java.util.ArrayList;

import rx.functions.Func1;

public final class BundleIntListFunc
        implements Func1 {
    public final int key;
    public final SDKApi.OptimizedBundle bundle;

    public BundleIntListFunc(int key, SDKApi.OptimizedBundle bundle) {
        this.key = key;
        this.bundle = bundle;
    }

    @Override
    public final Object call(Object value) {
        int key = this.key;
        SDKApi.OptimizedBundle bundle = this.bundle;
        ArrayList list = (ArrayList) value;
        SDKApi.access$20800(key, bundle, list);
        return bundle;
    }
}
