/*
 * Adapts OneWork.loadExtraData to a listener that also receives the work, so one listener can tell
 * several works apart. The error code and data are forwarded unchanged, and with a null listener
 * the load still runs but its result is discarded.
 */
package insta360.melsatra.com.sdk.support.thumbnail;

import insta360.melsatra.com.sdk.support.IWork;
import insta360.melsatra.com.sdk.support.work.OneWork;

public class WorkExtraDataHelper {

    public static void loadExtraData(OneWork work, final ILoadExtraDataListener loadExtraDataListener) {
        work.loadExtraData(new IWork.ILoadExtraDataListener() {
            @Override
            public void onExtraDataLoadFinish(int errCode, byte[] data) {
                if (loadExtraDataListener != null){
                    loadExtraDataListener.onExtraDataLoadFinish(work, errCode, data);
                }
            }
        });
    }

    public interface ILoadExtraDataListener {
        void onExtraDataLoadFinish(OneWork work, int errCode, byte[] data);
    }
}
