/*
 * Stand-in for the entry point of the bundled 360-camera SDK. The SDK itself (src/main/java/insta360
 * and com/melsatra) is left out of the build: its stitching export renders with EGL/GLES and native
 * libraries that cannot run here, and about 185 of its classes are absent. export() therefore
 * reports failure at once, as the SDK does when an export cannot run.
 */
package insta360.melsatra.com.sdk.support;

import android.content.Context;

import insta360.melsatra.com.sdk.support.work.OneWork;

public class SDKApi {

    public interface IOperationResult {
        void onFail(int i);

        void onSuccess();
    }

    private static final SDKApi INSTANCE = new SDKApi();

    public static SDKApi getInstance() {
        return INSTANCE;
    }

    public void export(Context context, OneWork work, String targetPath, int width, int height, IOperationResult operationResult) {
        operationResult.onFail(-1);
    }
}
