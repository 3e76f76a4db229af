/*
 * Process-wide singleton that starts thumbnail exports and tracks them by a local integer id.
 * export validates the param, then builds a ThumbExportInfo holding the source size and a
 * ThumbExportFilter. It wraps that in a OneThumbExport, registers it in mTasks and starts it. Each
 * state notification is mapped onto RenderExportCallback, and the task is then released and
 * dropped from the map. cancel finds a running task by its id.
 */
package com.melsatra.insta360.export2.thumb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melsatra.arvmedia.exporter.ExportError;
import com.melsatra.arvmedia.exporter.OneExportCallback;
import com.melsatra.arvmedia.exporter.OneThumbExport;
import com.melsatra.arvmedia.exporter.TextureFilter;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.export2.RenderExportError;

import java.util.HashMap;
import java.util.Map;

public class ThumbExportManager {

    private static final String TAG = "ExportManager";
    private static ThumbExportManager sInstance;
    /**
     * The next task id, starting at 0. It is incremented before buildExportInfo, so a build
     * failure still uses up an id.
     */
    private int mCurrentIndex;
    /**
     * Bound to the main looper and handed to every task along with its state callback.
     */
    private Handler mHandler;
    /**
     * Holds tasks from start until their first state notification, which removes them.
     */
    private Map<Integer, OneThumbExport> mTasks = new HashMap<>();

    public interface RenderExportCallback {
        void onComplete(int taskLocalId, String uri);

        void onError(int taskLocalId, RenderExportError error);

        void onCanceled(int taskLocalId);
    }

    /**
     * A source is always opened from the first URL, but its size is used only when the param's
     * width or height is 0. With two URLs the width is doubled, so two 2880x2880 streams give srcW
     * 5760 and srcH 2880. Returns null when that fallback is needed but the source is null or
     * reports a non-positive size.
     */
    private OneThumbExport.ThumbExportInfo buildExportInfo(ThumbExportParam param, Context context) {
        OneThumbExport.ThumbExportInfo exportInfo = new OneThumbExport.ThumbExportInfo();

        exportInfo.setEnableX264Decoder(false);

        int srcW, srcH;
        ISource source = SourceFactory.create(param.getInputUrl()[0]);
        exportInfo.setInputUrl(param.getInputUrl());
        srcW = param.getSourceWidth();
        srcH = param.getSourceHeight();
        if (srcW == 0 || srcH == 0) {
            if (source == null || source.getWidth() <= 0 || source.getHeight() <= 0) {
                Log.e(TAG, "param error! source is Unavailable . url = " + param.getInputUrl()[0]);
                return null;
            }
            srcW = param.getInputUrl().length == 2 ? source.getWidth() * 2 : source.getWidth();
            srcH = source.getHeight();
        }
        exportInfo.setSrcW(srcW);
        exportInfo.setSrcH(srcH);
        exportInfo.setTargetW(param.getTargetW());
        exportInfo.setTargetH(param.getTargetH());
        exportInfo.setTextureFilter(buildTextureFilter(context, param));
        return exportInfo;
    }

    private ThumbExportManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * The filter gets the full URL array and the target size here, because its init reads both.
     */
    private TextureFilter buildTextureFilter(Context context, ThumbExportParam param) {
        ThumbExportFilter filter = new ThumbExportFilter(context, param);
        filter.setInput(param.getInputUrl());
        filter.setTargetSize(param.getTargetW(), param.getTargetH());
        return filter;
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ThumbExportManager getInstance() {
        if (sInstance == null) {
            sInstance = new ThumbExportManager();
        }
        return sInstance;
    }

    /**
     * Unknown ids and tasks that already reported a state are ignored.
     */
    public void cancel(int taskLocalId) {
        OneThumbExport exportTask = mTasks.get(taskLocalId);
        if (exportTask != null) {
            exportTask.cancel();
        }
    }

    /**
     * Returns the new task id, or -1 when the param is null, fails check, or the export info
     * cannot be built.
     */
    public int export(Context context, ThumbExportParam param, RenderExportCallback callback) {
        if (param != null && param.check()) {
            int id = mCurrentIndex++;


            OneThumbExport.ThumbExportInfo info = buildExportInfo(param, context);
            if (info == null) {
                Log.e(TAG, "export failed, build exportInfo failed.");
                return -1;
            }

            OneThumbExport export = new OneThumbExport(info);
            export.setStateCallback(new OneExportCallback() {
                @Override
                public void onExportStateNotify(int state, ExportError error) {
                    // With no callback the task is still released and unregistered, so it does not
                    // linger in mTasks.
                    if (callback == null) {
                        export.release();
                        mTasks.remove(id);
                        return;
                    }
                    // 0: error, 1: canceled, 2: completed
                    if (state == 0) {
                        callback.onError(id, new RenderExportError(error));

                        if (error != null) {
                            Log.e(TAG, error.getErrorCode() + ", " + error.getDomain() + error.getDesc());
                        }
                    } else if (state == 1) {
                        callback.onCanceled(id);
                    } else if (state == 2) {
                        callback.onComplete(id, param.getOutputUrl());
                    }
                    // Any state value, including ones other than 0, 1 and 2, ends the task here.
                    export.release();
                    mTasks.remove(id);
                }
            }, mHandler);

            // The long timestamp is cast to int, keeping only its low 32 bits for values outside
            // the int range.
            export.setOutputInfo((int) param.getTimeStamp(), param.getOutputUrl());
            // The task is registered before start so that cancel can find it at once.
            mTasks.put(id, export);
            export.start();

            return id;
        } else {
            Log.e(TAG, "export failed, param error");
        }
        return -1;
    }


}
