/*
 * Runs exports on two engines behind one key-based API. startExport records, per caller key, the
 * id the engine returned: a String from the queue ExportManager for pano photos or an Integer from
 * ThumbExportManager for video thumbnails. Callbacks built for that export capture the key,
 * listener and params and pass each engine event to shared handlers, which render the stored id as
 * text and act only when it equals the reported id. A matched completion, cancel or error removes
 * the key, so isExporting turns false and the key can be reused; cancel and error also delete the
 * target file.
 */
package insta360.melsatra.com.sdk.support.export;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melsatra.insta360.export.services.ExportManager;
import com.melsatra.insta360.export.services.OnExportListener;
import com.melsatra.insta360.export.services.Request;
import com.melsatra.insta360.export2.RenderExportError;
import com.melsatra.insta360.export2.thumb.ThumbExportManager;
import com.melsatra.insta360.export2.thumb.ThumbExportParam;

import insta360.melsatra.com.sdk.support.utils.FileUtils;
import insta360.melsatra.com.sdk.support.utils.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.rajawali3d.math.Matrix4;

public class One2ExportManager {
    /**
     * Metadata keys attached to every pano request, each holding the matching ExportParams field.
     */
    private static final String KEY_METADATA_CREATE_TIME = "CreateTime";
    private static final String KEY_METADATA_GPS = "GPS";
    private static final String KEY_METADATA_MAKE = "Make";
    private static final String KEY_METADATA_MODEL = "Model";
    private static final Logger sLogger = Logger.getLogger(One2ExportManager.class);
    /**
     * Shared instance, so the key map and the registered engine are common to all callers.
     */
    private static One2ExportManager sIntance = null;
    private Context mContext;
    private ExportManager mExportManager;
    /**
     * Maps each caller key to the engine export id while that export runs: a String for the queue
     * engine, an Integer for the thumbnail engine. Callbacks test the type of the entry to decide
     * whether an event belongs to them.
     */
    private ConcurrentHashMap<Integer, Object> mExportInfoMap;

    /**
     * Only the application context is stored, so the long-lived singleton keeps no caller context
     * such as an activity; the queue engine is registered once here.
     */
    private One2ExportManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mExportManager = new ExportManager(context.getApplicationContext(), new Handler(Looper.getMainLooper()));
        this.mExportManager.register();
        this.mExportInfoMap = new ConcurrentHashMap<>();
    }

    /**
     * Copies the pano settings into a background batch Request; only mSourcePath[0] is read, and
     * Make, Model, GPS and CreateTime go into metadata. mImageModeType selects the request's mode
     * at construction.
     */
    private Request buildPanoRequest(ExportParams params) {
        Request request = new Request(params.mImageModeType);
        request.setInput(params.mSourcePath[0]);
        request.setOutput(params.mTargetPath);
        request.setHeight(params.mHeight);
        request.setWidth(params.mWidth);
        request.setForegroundTask(false);
        request.setFragmentFormat(params.mNeedFragmentFormat);
        request.setColor(-1);
        request.setFov(params.mFov);
        request.setDistance(params.mDistance);
        request.setOffset(params.mOffset);
        request.setQuality(params.mQuality);
        request.setBitrate(params.mBitrate);
        request.setBatchProcesses(true);
        request.setNeedPanoInfo(params.mNeedPanoInfo);
        request.setMetadata(KEY_METADATA_MAKE, params.mMake);
        request.setMetadata(KEY_METADATA_MODEL, params.mModel);
        request.setMetadata(KEY_METADATA_GPS, params.mGps);
        request.setMetadata(KEY_METADATA_CREATE_TIME, params.mCreationTime);
        // The copy keeps params.mPreMatrix untouched, so building twice from the same params does
        // not compound the extra matrix.
        if (params.mExtraMatrix == null) {
            request.setPreMatrix(params.mPreMatrix);
        } else {
            // combines the extra matrix into a copy of the params' pre matrix
            Matrix4 matrix = new Matrix4(params.mPreMatrix);
            matrix.multiply(params.mExtraMatrix);
            request.setPreMatrix(matrix);
        }
        request.setPostMatrix(params.mPostMatrix);
        request.setSticker(params.mStickerInfo);
        return request;
    }

    /**
     * The frame is taken at mSeekPosition of mOriginDuration, in ms.
     */
    private ThumbExportParam buildThumbParam(ExportParams params) {
        // Example: mSeekPosition 0.25 and mOriginDuration 8000 give a timestamp of 2000; the
        // product is truncated by the long cast.
        return new ThumbExportParam.Builder()
                .setInputUrl(params.mSourcePath)
                .setOutputUrl(params.mTargetPath)
                .setSourceWidth(params.mSourceWidth)
                .setSourceHeight(params.mSourceHeight)
                .setTargetW(params.mWidth)
                .setTargetH(params.mHeight)
                .setFov(params.mFov)
                .setDistance(params.mDistance)
                .setPreMatrix(params.mPreMatrix)
                .setNeedGyro(params.mIsNeedGyro)
                .setNeedStitch(params.mIsNeedStitch)
                .setTimeStamp((long) (params.mSeekPosition * params.mOriginDuration))
                .build();
    }

    /**
     * Adapts export2 callbacks: engine int ids become strings for matching, and progress and file
     * size are forwarded only while the key maps to an Integer id.
     */
    private com.melsatra.insta360.export2.ExportManager.RenderExportCallback getExport2Callback(final int eventId, final ExportListener exportListener, final ExportParams exportParams) {
        return new com.melsatra.insta360.export2.ExportManager.RenderExportCallback() {
            @Override
            public void onComplete(int id, String path) {
                One2ExportManager.sLogger.d("export2 completely");
                One2ExportManager.this.onExportComplete("" + id, exportParams, eventId, exportListener);
            }

            @Override
            public void onCanceled(int id) {
                One2ExportManager.sLogger.d("export2 onCanceled");
                One2ExportManager.this.onExportCancel("" + id, eventId, exportListener, exportParams);
            }

            @Override
            public void onError(int id, RenderExportError error) {
                One2ExportManager.sLogger.e("export2 onError errorCode: " + error.getErrorCode() + ", errorDesc: " + error.getErrorDesc() + ", errorDomain: " + error.getErrorDomain());
                One2ExportManager.this.onExportError("" + id, error.getErrorCode(), eventId, exportListener, exportParams);
            }

            @Override
            public void onProgressChange(int id, double progress) {
                One2ExportManager.sLogger.d("id: " + id + ", progress: " + progress);
                // A missing entry, because the export already finished, or a String entry fails
                // the instanceof test, so the event is dropped.
                if (One2ExportManager.this.mExportInfoMap.get(eventId) instanceof Integer) {
                    int uuid = ((Integer) One2ExportManager.this.mExportInfoMap.get(eventId)).intValue();
                    // The fraction is scaled to percent and truncated: 0.456 becomes 45.
                    One2ExportManager.this.onExportProgress("" + id, (int) (100.0d * progress), uuid + "", exportListener, eventId);
                }
            }

            @Override
            public void onFileSizeChanged(int id, long size) {
                if (One2ExportManager.this.mExportInfoMap.get(eventId) instanceof Integer) {
                    int uuid = ((Integer) One2ExportManager.this.mExportInfoMap.get(eventId)).intValue();
                    // This engine reports no path, so listeners get null here.
                    One2ExportManager.this.onExportFileSizeChanged("" + id, null, size, uuid + "", exportListener, eventId);
                }
            }
        };
    }

    /**
     * Adapts queue-engine callbacks; progress and file size pass through only while the key maps
     * to a String id, while error, cancel and complete go to the shared handlers, which do their
     * own matching.
     */
    private OnExportListener getExportListener(final int eventId, final ExportListener exportListener, final ExportParams exportParams) {
        return new OnExportListener() {
            @Override
            public void onProgress(String exportId, int progress) {
                if (One2ExportManager.this.mExportInfoMap.get(eventId) instanceof String) {
                    One2ExportManager.this.onExportProgress(exportId, progress, (String) One2ExportManager.this.mExportInfoMap.get(eventId), exportListener, eventId);
                }
            }

            @Override
            public void onFileSizeChanged(String exportId, String path, long size) {
                if (One2ExportManager.this.mExportInfoMap.get(eventId) instanceof String) {
                    One2ExportManager.this.onExportFileSizeChanged(exportId, path, size, (String) One2ExportManager.this.mExportInfoMap.get(eventId), exportListener, eventId);
                }
            }

            @Override
            public void onError(String exportId, int errorCode) {
                One2ExportManager.sLogger.e("export error: " + errorCode);
                One2ExportManager.this.onExportError(exportId, errorCode, eventId, exportListener, exportParams);
            }

            @Override
            public void onCancel(String exportId) {
                One2ExportManager.sLogger.d("export cancel");
                One2ExportManager.this.onExportCancel(exportId, eventId, exportListener, exportParams);
            }

            @Override
            public void onComplete(String exportId) {
                One2ExportManager.sLogger.d("export completely");
                One2ExportManager.this.onExportComplete(exportId, exportParams, eventId, exportListener);
            }
        };
    }

    /**
     * Returns the single instance; only the first caller's context is used, and later callers get
     * the same engines and key map.
     */
    public static One2ExportManager getInstance(Context context) {
        if (sIntance == null) {
            sIntance = new One2ExportManager(context);
        }
        return sIntance;
    }

    /**
     * Thumbnail exports report only complete, cancel and error, so no progress or size reaches the
     * listener for VIDEO_THUMB.
     */
    private ThumbExportManager.RenderExportCallback getThumbnailRenderExportCallback(final int eventId, final ExportListener exportListener, final ExportParams exportParams) {
        return new ThumbExportManager.RenderExportCallback() {
            @Override
            public void onComplete(int id, String path) {
                One2ExportManager.sLogger.d("thumbnail export complete");
                One2ExportManager.this.onExportComplete("" + id, exportParams, eventId, exportListener);
            }

            @Override
            public void onCanceled(int id) {
                One2ExportManager.sLogger.d("thumbnail export cancel");
                One2ExportManager.this.onExportCancel("" + id, eventId, exportListener, exportParams);
            }

            @Override
            public void onError(int id, RenderExportError error) {
                One2ExportManager.sLogger.d("thumbnail export error");
                One2ExportManager.this.onExportError("" + id, error.getErrorCode(), eventId, exportListener, exportParams);
            }
        };
    }

    /**
     * The stored id, String or Integer, is turned into text and compared with the reported id: an
     * Integer entry 7 matches the id "7". On a match the key is removed before the listener's
     * onCancel runs, so isExporting is already false there.
     */
    private void onExportCancel(String id, int key, ExportListener exportListener, ExportParams exportParams) {
        String tmp = "";
        if (this.mExportInfoMap.get(key) instanceof String) {
            tmp = (String) this.mExportInfoMap.get(key);
        } else if (this.mExportInfoMap.get(key) instanceof Integer) {
            tmp = ((Integer) this.mExportInfoMap.get(key)) + "";
        }
        if (tmp != null && tmp.equals(id)) {
            this.mExportInfoMap.remove(Integer.valueOf(key));
            if (exportListener != null) {
                exportListener.onCancel(key);
            }
        }
        // Runs whether or not the id matched, so a stale cancel still deletes whatever is at the
        // target path.
        FileUtils.fullDelete(new File(exportParams.mTargetPath));
    }

    /**
     * Same matching as onExportCancel, but the target file is kept and its path is handed to
     * onComplete.
     */
    private void onExportComplete(String id, ExportParams exportParams, int key, ExportListener exportListener) {
        String tmp = "";
        if (this.mExportInfoMap.get(key) instanceof String) {
            tmp = (String) this.mExportInfoMap.get(key);
        } else if (this.mExportInfoMap.get(key) instanceof Integer) {
            tmp = ((Integer) this.mExportInfoMap.get(key)) + "";
        }
        if (id != null && id.equals(tmp)) {
            this.mExportInfoMap.remove(Integer.valueOf(key));
            if (exportListener != null) {
                exportListener.onComplete(key, exportParams.mTargetPath);
            }
        }
    }

    /**
     * Same matching as onExportCancel; a match removes the key and passes the engine's error code
     * to the listener.
     */
    private void onExportError(String id, int errorCode, int key, ExportListener exportListener, ExportParams exportParams) {
        String tmp = "";
        if (this.mExportInfoMap.get(key) instanceof String) {
            tmp = (String) this.mExportInfoMap.get(key);
        } else if (this.mExportInfoMap.get(key) instanceof Integer) {
            tmp = ((Integer) this.mExportInfoMap.get(key)) + "";
        }
        if (tmp != null && tmp.equals(id)) {
            this.mExportInfoMap.remove(Integer.valueOf(key));
            if (exportListener != null) {
                exportListener.onError(key, errorCode);
            }
        }
        // Deletes the partial output even when the id did not match.
        FileUtils.fullDelete(new File(exportParams.mTargetPath));
    }

    /**
     * tmp is the stored id already read by the caller; the event is passed on only if it equals
     * the reported id.
     */
    private void onExportFileSizeChanged(String id, String path, long size, String tmp, ExportListener exportListener, int key) {
        if (tmp != null && tmp.equals(id) && exportListener != null) {
            exportListener.onFileSizeChanged(key, path, size);
        }
    }

    /**
     * Forwards progress under the caller's key, not the engine id, once the stored id matches.
     */
    private void onExportProgress(String id, int progress, String tmp, ExportListener exportListener, int key) {
        if (tmp != null && tmp.equals(id) && exportListener != null) {
            exportListener.onProgress(key, progress);
        }
    }

    /**
     * Chooses the engine by type. Switching on a null mExportType throws NullPointerException, so
     * the type must be set before startExport.
     */
    private boolean useExport2(ExportParams.ExportType type) {
        switch (type) {
            case PANO_PHOTO:
            case TEMPLATE_ANIMATION:
            case UNPANO:
                return false;
            case BULLET_TIME:
            case FIX_FRAME:
            case CAPTURE_PANO_VIDEO:
            case VIDEO_THUMB:
                return true;
            default:
                sLogger.e("unknown export type!");
                return false;
        }
    }

    /**
     * True from a recorded start until a matched complete, cancel or error removes the entry.
     */
    public boolean isExporting(int key) {
        return this.mExportInfoMap.get(key) != null;
    }

    /**
     * Refuses a key already in the map, reports an existing target file as done at once, creates
     * the parent folder, then starts the engine chosen by useExport2. mTargetPath needs a parent
     * directory part, since getParentFile would otherwise return null.
     */
    public void startExport(int key, ExportParams exportParams, ExportListener exportListener) {
        String id = null;
        // A second start under a running key reports error -31000 to the listener and leaves the
        // running export untouched.
        if (this.mExportInfoMap.get(key) != null) {
            if (exportListener != null) {
                exportListener.onError(key, -31000);
                return;
            }
            return;
        }
        sLogger.d("startExport source: " + Arrays.toString(exportParams.mSourcePath) + ", target: " + exportParams.mTargetPath);
        // An existing file is taken as finished output: no engine runs and onComplete fires
        // synchronously inside this call.
        if (new File(exportParams.mTargetPath).exists()) {
            sLogger.d("try to export but file already existed, treat as export success");
            sLogger.d("export completely");
            this.mExportInfoMap.remove(Integer.valueOf(key));
            if (exportListener != null) {
                exportListener.onComplete(key, exportParams.mTargetPath);
                return;
            }
            return;
        }
        File targetFile = new File(exportParams.mTargetPath).getParentFile();
        if (!targetFile.exists()) {
            sLogger.d("export folder not exist, make dirs");
            targetFile.mkdirs();
        }
        sLogger.d("exportParams: " + exportParams.toString());
        // On the queue route only PANO_PHOTO enqueues work; for any other type id stays null and
        // the key is not recorded.
        if (!useExport2(exportParams.mExportType)) {
            switch (exportParams.mExportType) {
                case PANO_PHOTO:
                    id = this.mExportManager.enqueue(buildPanoRequest(exportParams), getExportListener(key, exportListener, exportParams));
                    break;
                case TEMPLATE_ANIMATION:
                case UNPANO:
                    break;
                default:
                    sLogger.d("unknown export type!");
                    break;
            }
            // Without a recorded id the handlers find no match, so no listener events are
            // delivered for this key.
            if (!TextUtils.isEmpty(id)) {
                this.mExportInfoMap.put(key, id);
                return;
            }
            return;
        }
        // On the export2 route only VIDEO_THUMB starts work, through ThumbExportManager; the other
        // three types record nothing.
        switch (exportParams.mExportType) {
            case BULLET_TIME:
            case FIX_FRAME:
            case CAPTURE_PANO_VIDEO:
                break;
            case VIDEO_THUMB:
                int thumbId = ThumbExportManager.getInstance().export(this.mContext, buildThumbParam(exportParams), getThumbnailRenderExportCallback(key, exportListener, exportParams));
                // A refused start (-1) is not recorded, as an empty id above.
                if (thumbId != -1) {
                    this.mExportInfoMap.put(key, thumbId);
                }
                break;
            default:
                sLogger.d("unknown export type!");
                break;
        }
    }

    /**
     * Asks the engine that matches the stored id's type to cancel; the entry stays until the
     * cancel callback removes it, and an unknown key does nothing. Integer ids are cancelled
     * through the export2 ExportManager instance.
     */
    public void stopExport(int key) {
        if (this.mExportInfoMap.get(key) instanceof String) {
            this.mExportManager.cancel((String) this.mExportInfoMap.get(key));
        }
        if (this.mExportInfoMap.get(key) instanceof Integer) {
            com.melsatra.insta360.export2.ExportManager.getInstance().cancel(((Integer) this.mExportInfoMap.get(key)).intValue());
        }
    }

    /**
     * Each callback gets the caller's key passed to startExport, named eventId here, not the
     * engine's id.
     */
    public interface ExportListener {
        void onCancel(int eventId);

        void onComplete(int eventId, String targetPath);

        void onError(int eventId, int errorCode);

        void onFileSizeChanged(int eventId, String path, long size);

        void onProgress(int eventId, int progress);
    }
}
