/*
 * Runs one export job: run checks the Request and copies its settings into an ARTextureComposer,
 * starts it asynchronously, then blocks on a semaphore. The semaphore is released by one of three
 * paths: the composer calls back with complete or error, or cancel is called. Each of those paths
 * releases the composer, broadcasts one result through Task and releases the semaphore, so run can
 * finish and remove the job from the shared task map. When an image is produced, metadata from the
 * input is written onto the output. A volatile cancel flag is checked between setup steps, and the
 * composer field is guarded by this object's lock.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.text.TextUtils;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.android.gpuimage.GPUImageFilterGroup;
import com.melsatra.arcompose.ARCompose;
import com.melsatra.arcompose.ImageUtils;
import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.Gps;
import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.source.SOURCE_TYPE;
import com.melsatra.insta360.arutils.source.SourceFactory;
import com.melsatra.insta360.arutils.utils.ExifTools;
import com.melsatra.insta360.export.exporter.ARComposerConfig;
import com.melsatra.insta360.export.offscreen.ARTextureComposer;
import com.melsatra.nativeutils.Log;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

class ExportTask extends Task
        implements ARCompose.OnCompleteListener, ARCompose.OnErrorListener,
        ARCompose.OnProgressListener, ARCompose.OnOutputFileUpdateListener {
    private static final String TAG = "ExportTask";
    /**
     * Starts with zero permits, so waitEnd blocks until cancel, onComplete or onError releases
     * one; if that happens before run reaches waitEnd, acquire returns at once.
     */
    private Semaphore mSemaphore;

    private Request mRequest;
    /**
     * Written by cancel on a caller's thread and read by checkCancel on the thread running run,
     * hence volatile.
     */
    private volatile boolean mCancel;
    private ARTextureComposer mARComposer;
    /**
     * Map of running tasks keyed by request id; run removes this task's entry in its finally block
     * whatever the outcome.
     */
    private Map mTaskMap;

    public ExportTask(Context context, Map taskMap, Request request){
        mSemaphore = new Semaphore(0);

        mRequest = request;
        mContext = context;
        mTaskMap = taskMap;
        Log.i("xym","ExportTask init:"+mRequest.toString());
    }

    /**
     * Turns the cancel flag into an exception so run can stop between setup steps; run catches it
     * and releases the composer.
     */
    private void checkCancel() throws StopExportException{
        if(mCancel){
            throw new StopExportException("cancel task!!!");
        }
    }
    /**
     * Parses the input's extra metadata synchronously before composing, only when ARObject reports
     * none yet; a null ARObject skips this.
     */
    private void preLoadExtraData(){
        ARObject arObject = ARObject.create(mRequest.getInput());
        if(arObject != null){
            if(!arObject.hasExtraMetaData()){
                arObject.syncParse();
            }
        }
    }

    /**
     * Shares the object lock with the start block in run, so the composer can't be released
     * halfway through startAsync; nulling the field makes later calls do nothing, e.g. cancel
     * after onComplete.
     */
    private synchronized void release(){
        if(mARComposer!=null){
            Log.i(TAG,"realese arcompose:"+mRequest.getId());

            mARComposer.release();
            mARComposer = null;
        }
    }

    private void setConfigByType(ARTextureComposer composer, int type) throws ExportParamsException {

        // Zero width or height passes; only empty paths or negative sizes are rejected.
        if(TextUtils.isEmpty(mRequest.getInput())
                ||TextUtils.isEmpty(mRequest.getOutput())
                ||mRequest.getWidth()<0
                ||mRequest.getHeight() < 0) {
            android.util.Log.e(TAG, "input output width height error!! " + "width:"
                    + mRequest.getWidth() + " height:" + mRequest.getHeight() + " input:"
                    + mRequest.getInput() + " output:" + mRequest.getOutput());

            throw new ExportParamsException("input output width height error!!");
        }

        // Video types need a bitrate above zero; other types use quality, which defaults to 100 in
        // Request.
        if(ARComposerConfig.isVideoType(type)){
            if(mRequest.getBitrate()<=0) {
                android.util.Log.e(TAG, "bitrate has not set!!!");
                throw new ExportParamsException("bitrate has not set!!!");
            }
            composer.setBitrate(mRequest.getBitrate());
        }else{
            composer.setQuality(mRequest.getQuality());
        }

        composer.setSeekPos(mRequest.getSeekPosition());

        // Listeners are registered before the input is set, so every composer callback reaches
        // this task.
        composer.setOnErrorListener(this);
        composer.setOnProgressListener(this);
        composer.setOnCompleteListener(this);
        composer.setOnOutputFileUpdateListener(this);

        composer.setInput(mRequest.getInput());
        composer.setOutput(mRequest.getOutput());

        composer.setHeight(mRequest.getHeight());
        composer.setWidth(mRequest.getWidth());

        composer.setCropRect(mRequest.getCropRect());

        composer.setUseHardwareEncoder(mRequest.useHardwareEncoder());
        composer.setUseHardwareDecoder(mRequest.useHardwareDecoder());

        // Optional values below are passed on only when set (non-zero, non-null, non-empty or
        // positive), so the composer keeps its own values otherwise.
        if(mRequest.getColor() != 0){
            composer.setColor(mRequest.getColor());
        }
        composer.setStickerInfo(mRequest.getSticker());
        composer.setRmPurple(mRequest.getRmPurple());

        // A filter whose createFilter returns null is skipped; the group is still set even if none
        // were added.
        if(!mRequest.getFilterParams().isEmpty()){
            GPUImageFilterGroup groupFilter = new GPUImageFilterGroup();
            for(FilterParam filterParam : mRequest.getFilterParams()){
                GPUImageFilter filter =  filterParam.createFilter(mContext);
                if(filter != null){
                    groupFilter.addFilter(filter);
                }
            }
            composer.setExtraGPUImageFilter(groupFilter);
        }

        if(mRequest.getPreMatrix() != null){
            composer.setPreMatrix(mRequest.getPreMatrix());
        }

        if(mRequest.getPostMatrix() != null){
            composer.setPostMatrix(mRequest.getPostMatrix());
        }

        if(!TextUtils.isEmpty(mRequest.getOffset())){
            composer.setOffset(mRequest.getOffset());
        }

        if(mRequest.getFov()>0) {
            composer.setFov(mRequest.getFov());
        }
        if(mRequest.getDistance() > 0) {
            composer.setDistance(mRequest.getDistance());
        }

        composer.setFragmentFormat(mRequest.isFragmentFormat());

        composer.setUseSeamless(mRequest.useSeamless());

        composer.setNeedPanoInfo(mRequest.needPanoInfo());

        // Every metadata entry is forwarded as a composer option; writeExifInfo later reads some
        // of the same keys.
        Set<String> keys = mRequest.getMetadata().keySet();
        for (String key : keys) {
            composer.setOption(key, mRequest.getMetadata().get(key));
        }
    }

    /**
     * Clears any earlier output so the composer starts from a missing file; the result of delete
     * is ignored.
     */
    private void tryToDeleteOutputFile(){
        File file = new File(mRequest.getOutput());
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * An interrupt ends the wait early and run moves on to its finally block.
     */
    private void waitEnd(){
        try {
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Called from another thread, or by run on bad parameters. The flag is set before release
     * takes the lock, so run's locked checkCancel either sees it or finishes startAsync before the
     * composer is released.
     */
    @Override
    public void cancel() {
        Log.i("xym","cancel : "+mRequest.getId());
        mCancel = true;
        release();
        // Sent only if no finish or error broadcast has gone out, per Task's send flag.
        sendCancel(mRequest.getId());
        mSemaphore.release();
    }

    @Override
    public void onComplete() {
        Log.i("xym","onComplete : "+mRequest.getId());
        // The composer is released before the output file is post-processed.
        release();
        try {
            File inputFile = new File(mRequest.getInput());
            File outputFile = new File(mRequest.getOutput());
            // Metadata is copied only when both files exist, both sources are recognized and the
            // output is an image. Input EXIF is copied first, then extra data, then the requested
            // tags are written. Any throwable is logged and the finish broadcast still follows.
            if (inputFile.exists() && outputFile.exists()){
                ISource src = SourceFactory.create(mRequest.getInput());
                ISource dst = SourceFactory.create(mRequest.getOutput());
                if (src != null && dst != null) {
                    if (dst.getType() == SOURCE_TYPE.IMAGE) {
                        ExifTools.copyExifFromOtherFile(mRequest.getInput(), mRequest.getOutput());
                        writeExtraData();
                        writeExifInfo();
                    }
                }
            }

        }catch (Throwable e){
            Log.e("error","e:"+e);
        }
        sendFinish(mRequest.getId());
        // Lets run return from waitEnd.
        mSemaphore.release();
    }

    @Override
    public void onError(int errorType) {
        Log.i("xym","onError : "+mRequest.getId());
        release();
        sendError(mRequest.getId(), errorType);
        mSemaphore.release();
    }

    @Override
    public void onOutputFileUpdate() {
        File file = new File(mRequest.getOutput());
        if(file.exists()) {
            sendFileSizeChanged(mRequest.getId(), mRequest.getOutput(), file.length());
        }
    }

    @Override
    public void onProgress(int progress) {
        sendProgress(mRequest.getId(), progress);
    }

    @Override
    public void run() {
        super.run();
        try {
            Log.i(TAG, "run begin:" + mRequest.getId() + " threadId:" + Thread.currentThread().getId());
            checkCancel();
            preLoadExtraData();

            // Published under the lock so cancel's release sees it and can free it.
            ARTextureComposer composer = new ARTextureComposer(mContext, mRequest.getType());
            synchronized (this) {
                mARComposer = composer;
            }
            checkCancel();
            setConfigByType(composer, mRequest.getType());
            checkCancel();
            tryToDeleteOutputFile();

            // Checking and starting inside one lock means a cancel that set the flag first stops
            // the start, and a later one releases a started composer.
            synchronized (this) {
                checkCancel();
                mARComposer.startAsync();
            }
            checkCancel();

            waitEnd();
        }catch (StopExportException e){
            Log.e(TAG, "error:"+e.getMessage());
            release();
        } catch (ExportParamsException e){
            // Bad parameters are reported to listeners as a cancel broadcast.
            cancel();
        } finally {
            Log.i(TAG, "run end:" + mRequest.getId());
            mTaskMap.remove(mRequest.getId());
        }
    }

    /**
     * Maps four metadata keys (Make, Model, CreateTime, GPS) onto EXIF or XMP tags and skips the
     * others. The meta object accumulates and is written after each recognized key, so with Make
     * and GPS present there are two writes, the second carrying both tags. Values are cast to
     * String or Gps, and anything thrown is caught in onComplete.
     */
    private void writeExifInfo(){
        ImageUtils.ImageMeta meta = new ImageUtils.ImageMeta();
        for(String key: mRequest.getMetadata().keySet()){
            Object value = mRequest.getMetadata().get(key);
            if (value == null) {
                continue;
            }
            if(key.equals("Make")){
                meta.exif.put("Exif.Image.Make", (String)value);
            } else if (key.equals("Model")) {
                meta.exif.put("Exif.Image.Model", (String)value);
            } else if (key.equals("CreateTime")){
                meta.xmp.put("Xmp.GPano.SourceImageCreateTime", (String) value);
            } else if (key.equals("GPS")) {
                Gps gps = (Gps) value;
                ImageUtils.ExifDataTool.writeGps(meta.exif, new ImageUtils.GpsData(gps.getLatitude(),gps.getLongitude(), gps.getAltitude()));
            } else {
                continue;
            }
            ImageUtils.writeImageMeta(mRequest.getOutput(), meta);
        }
    }

    /**
     * Copies camera and capture fields from the input's ARObject onto the output's, marks the
     * output as a stitch with the current export time, then commits. Anything thrown here is
     * caught by onComplete's handler.
     */
    private void writeExtraData(){
        ARObject oriARObject = ARObject.create(mRequest.getInput());
        ARObject newARObject = ARObject.create(mRequest.getOutput());
        newARObject.setFileType("stitch");
        newARObject.setVersion(oriARObject.getVersion());
        newARObject.setSerialNumber(oriARObject.getSerialNumber());
        newARObject.setCreationTime(oriARObject.getCreationTime());
        newARObject.setGps(oriARObject.getGps());
        newARObject.setIp(oriARObject.getIp());
        newARObject.setExportTime(System.currentTimeMillis());
        newARObject.setCameraType(oriARObject.getCameraType());
        newARObject.setFWVersion(oriARObject.getFWVersion());
        newARObject.commit();

    }

}
