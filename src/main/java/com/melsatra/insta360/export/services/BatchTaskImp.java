/*
 * Runs one export job on the batch renderer. It turns a Request into what rendering needs: a
 * source with the request offset applied, a render model, an effect strategy, an optional sticker,
 * a per-frame post matrix from gyro data, and viewport and crop sizes. When onTaskComplete
 * receives the encoded bytes, it writes them to the output path, adds pano, extra and EXIF
 * metadata, and broadcasts one FINISH, CANCEL or ERROR intent. State shared with callers is the
 * task map, from which the request id is removed on completion, and mSendFlag, which limits each
 * task to a single result broadcast.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

import com.melsatra.arcompose.BatchImageFilter;
import com.melsatra.arcompose.BatchTask;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.MODEL_TYPE;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.arutils.utils.FulldataGyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.GyroStabilizerDecoder;
import com.melsatra.insta360.arutils.utils.MetaUtil;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.CylinderRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.DoublePlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.PerPlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarParallaxModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerInfo;
import com.melsatra.insta360.sdk.render.renderer.strategy.BaseRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.FishEyeStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.LittleStarStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.MagicBallStrategy;
import com.melsatra.insta360.sdk.render.renderer.strategy.SlomoStrategy;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Map;

import k.a.n.MathUtils;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

class BatchTaskImp extends BatchTask implements ITask {

    /**
     * Held weakly, so the task does not keep the Context from being collected; getContext returns
     * whatever the reference still holds.
     */
    private WeakReference<Context> mContextRef;
    private Request                mRequest;
    /**
     * Set true in onInit and false in onTaskComplete; isRunning reports it.
     */
    private boolean mIsRunning;
    /**
     * Map supplied by the creator, keyed by request id; onTaskComplete removes this task's id and
     * then drops the reference.
     */
    private Map    mTaskMap;
    /**
     * Set by the first send* call while holding the task's monitor; later send calls see it and do
     * nothing, so a task broadcasts at most one result.
     */
    protected boolean mSendFlag;

    /**
     * preLoadExtraData only needs mRequest, which is why it can run before the map and context are
     * stored.
     */
    public BatchTaskImp(Context context, Map map,Request request) {
        super(request.getInput());
        this.mRequest = request;
        preLoadExtraData();
        this.mTaskMap = map;
        mContextRef = new WeakReference<>(context);
        Log.i("xym", "BatchTaskImp init:" + mRequest.toString());
    }

    /**
     * Acts only when both files exist and the output is detected as an image. EXIF is copied from
     * the input first, then extra data and the request's own Make, Model, CreateTime and GPS are
     * written after it. Any Throwable, such as a ClassCastException from a metadata value of the
     * wrong type, is logged and swallowed, so FINISH still follows in onTaskComplete.
     */
    private void applyExtraInfo() {
        try {
            File tmpIn = new File(mRequest.getInput());
            File tmpOut = new File(mRequest.getOutput());
            if (tmpIn.exists() && tmpOut.exists()) {
                ISource inSource = SourceFactory.create(mRequest.getInput());
                ISource outSource = SourceFactory.create(mRequest.getOutput());
                if (inSource != null && outSource != null && outSource.getType() == SOURCE_TYPE.IMAGE) {
                    ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                    writeExtraData();
                    writeExifInfo();
                }
            }
        } catch (Throwable exception) {
            Log.e("error", "e:" + exception);
        }
    }

    /**
     * Pano info is written when the request asks for it. Otherwise it is written only when the
     * viewport equals the crop size, i.e. the export is uncropped, and the shape fits: a stitched
     * source of planar type needs a square or 2:1 viewport, and an unstitched non-NORMAL planar
     * source needs 2:1. Example: stitched planar with a 4000x2000 viewport and a 4000x2000 crop
     * writes it; a 3000x2000 crop does not.
     */
    private void applyPanoInfo() {
        ISource source = createSource();
        boolean isStitched = source.hasOffset();
        if (mRequest.needPanoInfo()) {
            ImageUtils.writePanoInfo(mRequest.getOutput());
        } else if (getViewportWidth() == getFboWidth() && getViewportHeight() == getFboHeight()) {
            //剪裁为原图后；保留原图的 pano 信息
            if (isStitched && ARComposerConfig.isPlanarType(mRequest.getType())) {
                if (getViewportWidth() == getViewportHeight()) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                } else if (getViewportWidth() == getViewportHeight() * 2) {
                    ImageUtils.writePanoInfo(mRequest.getOutput());
                }
            } else if (isStitched == false && source.getModelType() != MODEL_TYPE.NORMAL && ARComposerConfig.isPlanarType(mRequest.getType()) && getViewportWidth() == getViewportHeight() * 2) {
                ImageUtils.writePanoInfo(mRequest.getOutput());
            }
        }
    }

    /**
     * Builds a Matrix4 from the decoder's array and transposes it. For input not recognised as a
     * ONE-camera video, the matrix is also combined with the sign mask below.
     */
    private Matrix4 getMatrix(float[] matrix) {
        if (matrix == null) {
            new Matrix4();
        }
        Matrix4 matrix2 = new Matrix4(matrix);
        matrix2.transpose();
        // 非 ONE 相机的视频需要再做一次轴向变换
        if (!MetaUtil.isVideoOfOne(mRequest.getInput())) {
            Matrix4 axisMatrix = new Matrix4(new float[]{
                    1, 1, -1, 1,
                    1, 1, -1, 1,
                    -1, -1, 1, 1,
                    1, 1, 1, 1});
            // The product is element-wise, not a matrix product, so cells paired with -1 change
            // sign and the others stay as they are.
            MathUtils.multiplyElementwise(matrix2, axisMatrix);
        }
        return matrix2 ;
    }

    /**
     * A fresh source is built for each task, so each side's own request offset decides hasOffset;
     * type and seamless flag must also match.
     */
    private boolean isSameRenderModel(BatchTaskImp task) {
        Request task2Request = task.getRequest();
        ISource source = task.createSource();
        return task2Request.getType() == mRequest.getType() && source.hasOffset() == createSource().hasOffset()
                && task2Request.useSeamless() == mRequest.useSeamless();
    }

    /**
     * Runs a blocking parse in the constructor when the input's ARObject has no extra metadata
     * yet; a null ARObject is skipped.
     */
    private void preLoadExtraData() {
        ARObject obj = ARObject.create(mRequest.getInput());
        if (obj != null && !obj.hasExtraMetaData()) {
            obj.syncParse();
        }
    }

    /**
     * Null output does nothing. A write failure is logged, the stream is closed and the error is
     * rethrown as a RuntimeException; a close failure after a good write also becomes a
     * RuntimeException. onTaskComplete turns either case into error -202.
     */
    private void saveOutputToFile(byte[] out) {
        if (out == null) {
            return;
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mRequest.getOutput());
            fos.write(out);
        } catch (IOException e) {
            android.util.Log.e("Insta360", "failed to save file, path: " + mRequest.getOutput() + ": " + e);
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
            throw new RuntimeException(e);
        }

        try {
            fos.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps four request metadata keys: Make and Model to EXIF strings, CreateTime to an XMP GPano
     * tag, GPS through ExifDataTool. Null values and other keys are skipped. The same meta object
     * accumulates across keys and is written after each recognised key. With Make and GPS present,
     * for example, the output is written twice, the second time with both.
     */
    private void writeExifInfo() {
        ImageUtils.ImageMeta meta = new ImageUtils.ImageMeta();
        for (String key : mRequest.getMetadata().keySet()) {
            Object val = mRequest.getMetadata().get(key);
            if (val == null) {
                continue;
            }
            if (key.equals("Make")) {
                meta.exif.put("Exif.Image.Make", (String) val);
            } else if (key.equals("Model")) {
                meta.exif.put("Exif.Image.Model", (String) val);
            } else if (key.equals("CreateTime")) {
                meta.xmp.put("Xmp.GPano.SourceImageCreateTime", (String) val);
            } else if (key.equals("GPS")) {
                Gps gps = (Gps) val;
                ImageUtils.ExifDataTool.writeGps(meta.exif, new ImageUtils.GpsData(gps.getLatitude(), gps.getLongitude(), gps.getAltitude()));
            } else {
                continue;
            }
            ImageUtils.writeImageMeta(mRequest.getOutput(), meta);
        }
    }

    /**
     * Copies version, serial number, creation time, GPS, IP, camera type and firmware version from
     * the input's ARObject to the output's. It marks the output as a stitch file, stamps the
     * current time as export time, and commits.
     */
    private void writeExtraData() {
        ARObject obj = ARObject.create(mRequest.getInput());
        ARObject objOut = ARObject.create(mRequest.getOutput());
        objOut.setFileType("stitch");
        objOut.setVersion(obj.getVersion());
        objOut.setSerialNumber(obj.getSerialNumber());
        objOut.setCreationTime(obj.getCreationTime());
        objOut.setGps(obj.getGps());
        objOut.setIp(obj.getIp());
        objOut.setExportTime(System.currentTimeMillis());
        objOut.setCameraType(obj.getCameraType());
        objOut.setFWVersion(obj.getFWVersion());
        objOut.commit();
    }

    @Override
    public void cancel() {
        // Only logs. A cancel result reaches listeners only through onTaskComplete with -231.
        android.util.Log.e("error", "The batch task can't cancel for single");
    }

    /**
     * The first match wins. 120 fps input with type 100 gets SlomoStrategy, and any planar type
     * gets a default FishEyeStrategy that ignores fov and distance. Types 108 to 110 get the
     * anonymous strategy below; 101/104 get LittleStar and 103/105 MagicBall; anything else gets
     * FishEye. For the last three, fov and distance are passed only when both are positive, e.g.
     * fov 0 falls back to the no-argument constructor.
     */
    public IRenderEffectStrategy createRenderEffectStrategy() {
        int ptype = mRequest.getType();
        double fov = mRequest.getFov();
        double distance = mRequest.getDistance();
        android.util.Log.i("xxx", "in batch task imp");
        BaseRenderEffectStrategy strategy;
        if (MetaUtil.is120fpsVideo(mRequest.getInput()) && ptype == 100) {
            // 慢动作的全景视频映射模型;
            strategy = new SlomoStrategy();
        } else if (ARComposerConfig.isPlanarType(ptype)) {
            // 360视频支持 平面效果
            strategy = new FishEyeStrategy();
        } else if (ptype == 108 || ptype == 109 || ptype == 110) {
            strategy = new BaseRenderEffectStrategy() {
                @Override
                protected void initParams() {
                    // Uses the request fov and distance as they are, even when zero or negative,
                    // unlike the LittleStar, MagicBall and fallback FishEye branches.
                    mNormalFov = fov;
                    mNormalDistance = distance;
                }

                @Override
                public Quaternion changeDefaultOrientation(Quaternion orientation) {
                    // A non-null initial orientation from the request replaces the default one;
                    // otherwise the base behaviour applies.
                    if(mRequest.getInitOrientation() != null){
                        return mRequest.getInitOrientation();
                    }
                    return super.changeDefaultOrientation(orientation);
                }
            };
        } else if (ptype == 101 || ptype == 104) {
            if (fov > 0 && distance > 0) {
                strategy = new LittleStarStrategy(fov, distance, -1, -1, 0);
            } else {
                strategy = new LittleStarStrategy();
            }
        } else if (ptype == 103 || ptype == 105) {
            if (fov > 0 && distance > 0) {
                strategy = new MagicBallStrategy(fov, distance);
            } else {
                strategy = new MagicBallStrategy();
            }
        } else {
            if (fov > 0 && distance > 0) {
                strategy = new FishEyeStrategy(fov, distance);
            } else {
                strategy = new FishEyeStrategy();
            }
        }
        android.util.Log.i("xxx", "fkstrategy:" + strategy.getClass().getName());
        return strategy;
    }

    /**
     * Non-planar types pick a 3D model: 120 fps input with type 100 gets a stitched sphere, 109 a
     * per-planar model, 108 a cylinder, and other types a stitched or plain sphere depending on
     * the source offset. Planar types build a planar model and then adjust it when the source and
     * viewport aspect ratios differ.
     */
    public RenderModel createRenderModel(Insta360PanoRenderer panoRenderer) {
        String uuid = panoRenderer.getId();
        ISource source = createSource();

        RenderModel model = null;
        int ptype = mRequest.getType();
        if (MetaUtil.is120fpsVideo(mRequest.getInput()) && ptype == 100) {
            // 慢动作的全景视频映射模型;
            model = new SphericalStitchModel(panoRenderer.getId());
        } else if (ARComposerConfig.isPlanarType(ptype) == false) {
            if (ptype == 109) {
                model = new PerPlanarRenderModel(uuid, mRequest.getAngle() / 360f, mRequest.getRadius(), mRequest.getOffsetY());
            } else if (ptype == 108) {
                // The angle in degrees becomes a fraction of a full turn, e.g. 180 gives 0.5.
                float splitPercent = mRequest.getAngle() / 360f;
                model = new CylinderRenderModel(uuid, splitPercent, mRequest.getRadius(), mRequest.getOffsetY());
            } else if (source.hasOffset()) {
                model = new SphericalStitchModel(uuid);
            } else {
                model = new SphericalModel(uuid);
            }
        } else {
            int width = source.getWidth();
            int height = source.getHeight();
            // A zero source size falls back to the ARObject dimension, so sr below is not computed
            // from a zero width or height.
            if (width == 0 || height == 0) {
                ARObject obj = ARObject.create(mRequest.getInput());
                width = obj.getDimension()[0];
                height = obj.getDimension()[1];
                android.util.Log.i("BatchTaskImp", "use dimension");
            }

            // sr is the source aspect ratio and vr the viewport's; e.g. a 5760x2880 source gives
            // sr 2.0, and a 1920x1080 viewport gives vr about 1.78.
            float sr = width * 1.0f / height;
            float vr = getViewportWidth() * 1.0f / getViewportHeight();

            android.util.Log.i("BatchTaskImp", "w=" + width + " h=" + height + " vw=" + getViewportWidth() + " vh=" + getViewportHeight());

            PlanarRenderModel planarModel;
            // For stitched sources, a square viewport picks the parallax model, and a source
            // comment of "stereo" picks the double stitch model. Otherwise the shader stitch model
            // is used only for video whose gyro data reports stabilisation applied by default.
            if (source.hasOffset()) {
                // 如果是双鱼眼视频
                if (getViewportWidth() == getViewportHeight()) {
                    planarModel = new PlanarParallaxModel(uuid);
                } else {
                    if (source.getComment() != null && source.getComment().equals("stereo")) {
                        planarModel = new DoublePlanarStitchModel(uuid);
                    } else {
                        boolean isApplyGryoStabilizer = false;
                        if (source.getType() == SOURCE_TYPE.VIDEO) {
                            GyroStabilizerDecoder decoder = new GyroStabilizerDecoder(mRequest.getInput());
                            isApplyGryoStabilizer = decoder.isDefaultApplyed();
                        }
                        if (isApplyGryoStabilizer) {
                            planarModel = new ShaderPlanarStitchModel(panoRenderer.getId());
                        } else {
                            planarModel = new PlanarStitchModel(panoRenderer.getId());
                        }
                    }
                }
            } else {
                // Plane 4 units wide and 4/sr tall, e.g. sr 2 gives 4x2.
                planarModel = new PlanarModel(panoRenderer.getId(), 4.0f, 4.0f / sr);
            }
            model = planarModel;

            // Exact float comparison, so ratios that differ only by rounding also enter this
            // block.
            if (vr != sr) {
                android.util.Log.i("BatchTaskImp", "vr=" + vr + " sr=" + sr + " m=" + source.getModelType());
                // For top-bottom sources, y shifts by half the gap between height 4 and 4/vr; e.g.
                // vr 2 gives -(4-2)/2 = -1.
                if (source.getModelType() == MODEL_TYPE.SPHERICAL_TOP_BOTTOM) {
                    // 上下两张子图
                    model.setY(-(4.0f - 4.0f / vr) / 2);
                } else if (source.getModelType() == MODEL_TYPE.SPHERICAL_LEFT_RIGHT) {
                    // 左右两张子图
                    float offset = sr - vr * 1.0f;
                    // For left-right sources, x shifts by the ratio difference; e.g. sr 2 and vr
                    // 1.5 give setX(-0.5).
                    model.setX(-offset);
                } else if (source.getModelType() != MODEL_TYPE.SPHERICAL_MONO
                        && source.getModelType() == MODEL_TYPE.NORMAL) {
                    // Keeps the plane width and shrinks the height when the viewport is wider than
                    // the source; otherwise keeps the height and shrinks the width. E.g. if the
                    // plane reports 4x2 and vr is 1, width becomes 2 and height 2. The second call
                    // gets the values truncated to int, e.g. 1.33 becomes 1.
                    k.a.i.b camera = (k.a.i.b) model.getCamera();
                    double width1 = planarModel.getWidth();
                    double height1 = planarModel.getHeight();
                    if (vr > sr) {
                        height1 = width1 / vr;
                    } else {
                        width1 = vr * height1;
                    }
                    camera.y(width1, height1);
                    camera.t((int) width1, (int) height1);
                }
            }
        }

        return model;
    }

    /**
     * Returns a new source on every call with the request offset applied, so each caller does its
     * own SourceFactory lookup.
     */
    public ISource createSource() {
        ISource source = SourceFactory.create(mRequest.getInput());
        source.updateOffset(mRequest.getOffset());
        android.util.Log.i(TAG, "update offset:" + source.getOffset());
        return source;
    }

    /**
     * Returns null when the request has no sticker. Planar types get a planar sticker and others a
     * spherical one. The file is used only when the resource id is -1 and a file is set; otherwise
     * the resource id is passed as it is.
     */
    public ISticker createSticker(String uuid) {
        StickerInfo tmpInfo = mRequest.getSticker();
        if (tmpInfo == null) {
            return null;
        }
        if (ARComposerConfig.isPlanarType(mRequest.getType())) {
            if (tmpInfo.getResid() == -1 && tmpInfo.getFile() != null) {
                return StickerFactory.createPlanarSticker(getContext(), uuid, tmpInfo.getFile(),
                        tmpInfo.getAngle(), tmpInfo.getCenter(), tmpInfo.getRotation(), tmpInfo.getAlpha(), tmpInfo.isLogoMode());
            } else {
                return StickerFactory.createPlanarSticker(getContext(), uuid, tmpInfo.getResid(),
                        tmpInfo.getAngle(), tmpInfo.getCenter(), tmpInfo.getRotation(), tmpInfo.getAlpha(), tmpInfo.isLogoMode());
            }
        } else {
            if (tmpInfo.getResid() == -1 && tmpInfo.getFile() != null) {
                return StickerFactory.createSphericalSticker(getContext(), uuid, tmpInfo.getFile(),
                        tmpInfo.getAngle(), tmpInfo.getCenter(), tmpInfo.getRotation(), tmpInfo.getAlpha(), tmpInfo.isLogoMode());
            } else {
                return StickerFactory.createSphericalSticker(getContext(), uuid, tmpInfo.getResid(),
                        tmpInfo.getAngle(), tmpInfo.getCenter(), tmpInfo.getRotation(), tmpInfo.getAlpha(), tmpInfo.isLogoMode());
            }
        }
    }

    public Context getContext() {
        return mContextRef.get();
    }

    /**
     * The render target height is the crop rect height, not the viewport height.
     */
    public int getFboHeight() {
        return mRequest.getCropRect().getHeight();
    }

    public int getFboWidth() {
        return mRequest.getCropRect().getWidth();
    }

    /**
     * For video, reads the gyro matrix at ptsUs, using the full-data decoder for 120 fps input and
     * the regular one otherwise, and converts it through getMatrix. The request's fixed post
     * matrix is used when the decoder returns null or the source is not video.
     */
    public Matrix4 getPostMatrix(long ptsUs) {
        ISource source = createSource();
        if (source.getType() == SOURCE_TYPE.VIDEO) {
            float[] data = (MetaUtil.is120fpsVideo(mRequest.getInput())
                    ? new FulldataGyroStabilizerDecoder(mRequest.getInput())
                    : new GyroStabilizerDecoder(mRequest.getInput())).getMatrix(ptsUs, true);
            if (data != null) {
                Matrix4 matrix = getMatrix(data);
                android.util.Log.i("xym", "matrix4:" + matrix  + " framePtsUs:" + ptsUs);
                return matrix;
            } else {
                return mRequest.getPostMatrix();
            }
        } else {
            return mRequest.getPostMatrix();
        }
    }

    public Matrix4 getPreMatrix() {
        return mRequest.getPreMatrix();
    }

    public Request getRequest() {
        return mRequest;
    }

    public int getViewportHeight() {
        return mRequest.getHeight();
    }

    public int getViewportOffsetX() {
        // Negated crop left; e.g. left 100 gives offset -100.
        return -mRequest.getCropRect().left;
    }

    public int getViewportOffsetY() {
        // Crop bottom minus viewport height; e.g. bottom 1500 with viewport height 1000 gives 500.
        return mRequest.getCropRect().bottom - getViewportHeight();
    }

    public int getViewportWidth() {
        return mRequest.getWidth();
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public BatchImageFilter onCreateNewImageFilter() {
        return new BatchImageFilterProcessor();
    }

    @Override
    public int onInit() {
        mIsRunning = true;
        // 宽高按4对齐
        targetWidth = (int)((getFboWidth()) / 4 ) * 4;
        targetHeight = (int)((getFboHeight()) / 4 ) * 4;
        // Switches to png only for an output path ending in png, ignoring case; otherwise the
        // format inherited from BatchTask is kept.
        if (mRequest.getOutput().toLowerCase().endsWith("png")) {
            targetFormat = "png";
        }
        android.util.Log.i("BatchTaskImp", "targetWidth:" + targetWidth + " targetHeight:" + targetHeight);
        // Seeks to the request position before rendering begins; the method always returns 0.
        setPos(mRequest.getSeekPosition());
        android.util.Log.i("BatchTaskImp", "getSeekPosition:" + mRequest.getSeekPosition());
        android.util.Log.i("BatchTaskImp", "getQuality:" + mRequest.getQuality());
        return 0;
    }

    @Override
    public boolean onIsCompatibleWithTask(BatchTask task) {
        // Unchecked cast: the other task must be a BatchTaskImp, or a ClassCastException is
        // thrown.
        return isSameRenderModel((BatchTaskImp) task);
    }

    /**
     * Marks the task stopped and removes its id from the shared map before reporting. err 0 saves
     * and decorates the output, -231 is reported as a cancel, and any other code is reported as an
     * error with that code. On the -202 path the early return leaves mTaskMap set.
     */
    @Override
    public void onTaskComplete(int err, byte[] out) {
        mIsRunning = false;
        if (mTaskMap != null) {
            mTaskMap.remove(mRequest.getId());
        }
        if (err == 0) {
            android.util.Log.i("Insta360", "task complete, result: " + err + ", out size: " + out.length);
            // Order matters: the file must exist before pano info and extra info edit it, and
            // FINISH goes out only after both; a file that can't be written is an error (-202).
            try {
                saveOutputToFile(out);
            } catch (RuntimeException e) {
                sendError(mRequest.getId(), -202);
                return;
            }
            applyPanoInfo();
            applyExtraInfo();
            sendFinish(mRequest.getId());
        } else if (err == -231) {
            sendCancel(mRequest.getId());
            android.util.Log.e("Insta360", "task cancel: " + err);
        } else {
            sendError(mRequest.getId(), err);
            android.util.Log.e("Insta360", "task failed: " + err);
        }
        // Clearing the map reference makes a repeated call skip the removal; repeated broadcasts
        // are already blocked by mSendFlag.
        mTaskMap = null;
    }

    /**
     * The broadcast is limited to this app's package. Synchronising on the task makes the check
     * and set of mSendFlag atomic, so only the first of cancel, error or finish is sent, even
     * across threads.
     */
    protected void sendCancel(String id) {
        synchronized (this) {
            if (mSendFlag == false) {
                Intent i = new Intent();
                i.setAction("com.melsatra.insta360.export.CANCEL");
                i.putExtra("id", id);
                i.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(i);
                mSendFlag = true;
            }
        }
    }

    /**
     * Same once-only guard as sendCancel; the code travels in the "error" extra.
     */
    protected void sendError(String id, int err) {
        synchronized (this) {
            if (mSendFlag == false) {
                Intent i = new Intent();
                i.setAction("com.melsatra.insta360.export.ERROR");
                i.putExtra("id", id);
                i.putExtra("error", err);
                i.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(i);
                mSendFlag = true;
            }
        }
    }

    /**
     * Same guard; on the success path it is sent only after the file and its metadata are written.
     */
    protected void sendFinish(String id) {
        synchronized (this) {
            if (mSendFlag == false) {
                Intent i = new Intent();
                i.setAction("com.melsatra.insta360.export.FINISH");
                i.putExtra("id", id);
                i.setPackage(getContext().getPackageName());
                getContext().sendBroadcast(i);
                mSendFlag = true;
            }
        }
    }

    public boolean useSeamless() {
        return mRequest.useSeamless();
    }
}
