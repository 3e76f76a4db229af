/*
 * Turns batches of accelerometer and gyroscope samples into stabilizing rotation matrices, each
 * keyed by its sample's timestamp, and can also record or dump those samples. Public calls post
 * messages to a dedicated handler thread. That thread rotates each sample by an optional 3x3
 * rebase matrix, feeds it to GyroStabilizer, widens the smoothed 3x3 result to 4x4, and queues it
 * in MatrixList. getStabilizerMatrix later returns an exact or slerp-interpolated matrix for any
 * timestamp. A cache of recent samples, under its own lock, is shared by feeding, recording and
 * getLatestIDRGyro; stopRecordGyro returns samples only after a matching startRecordGyro.
 */
package com.melsatra.onecamera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.melsatra.algorithm.GyroStabilizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class OneStabilizer {

    private static final String TAG = "OneStabilizer";

    /**
     * 200 * 1,000,000 ns, which is 200 ms.
     */
    private static final long LEADING_DURATION_NS = 200 * 1000000L;
    /**
     * Message codes dispatched by StabilizerHandler; each value must stay distinct so
     * handleMessage picks the right branch.
     */
    private static final int MSG_START_DUMP_DATA = 3;
    private static final int MSG_STOP_DUMP_DATA = 4;
    private static final int MSG_START_RECORD_GYRO = 5;
    private static final int MSG_STOP_RECORD_GYRO = 6;
    private static final int MSG_CALCULATE_MATRIX = 8;
    private static final int MSG_UPDATE_GYRO_REBASE_MATRIX = 9;
    private static final int MSG_FEED_GYRO_DATA = 10;

    /**
     * Bound on the sample cache; adding the 401st sample removes the oldest, so it holds at most
     * 400.
     */
    private static final int MAX_CACHE_ITEMS = 400;

    /**
     * Created with capacity 1000; the handler thread writes it in onFeedGyro and callers read it
     * in getStabilizerMatrix, both under its monitor.
     */
    private MatrixList mMatrixList;

    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private GyroStabilizer mGyroStabilizer;

    /**
     * Set only on the handler thread, whereas mRecordStarted flips at once on the caller's thread,
     * so recording really starts and stops in message order.
     */
    private boolean mRecording;
    private boolean mRecordStarted;               //true means start but end haven't yet.
    /**
     * Lower bound on the timestamps that addValidGyro keeps.
     */
    private long mFirstFrameNs;
    private OneGyroDataCollection mRecordResult;
    /**
     * Makes release run its teardown only once, even when finalize calls it again.
     */
    private boolean mReleased;
    /**
     * Selects which branch onFeedGyro takes; only the false branch caches samples without
     * computing matrices and writes the dump.
     */
    private boolean mCalculateMatrix;

    // most recent gyro samples, oldest dropped first
    private LinkedList<OneGyroField> mLatestGryoData = new LinkedList<>();

    private boolean mDumpDataStarted;
    private PrintStream mPrintStream;
    private FileOutputStream mDumpFos;
    /**
     * Updated by calculateMatrix only when it begins calculation.
     */
    private boolean mWithoutYawRotation;

    private long originLastGyroTsMs;
    /**
     * Lets the first-sample distance be logged once per recording; stopRecordGyro resets it.
     */
    private boolean bFirstGyroTS;

    /**
     * Nine floats read row-major by applyMatrix; null means samples are used as received.
     */
    private float[] mGyroRebaseMatrix;

    public OneStabilizer(Context context, float[] gyroRebaseMatrix, int base) {
        if(gyroRebaseMatrix != null){
            // Cloned so later edits to the caller's array do not change the rotation in use.
            mGyroRebaseMatrix = gyroRebaseMatrix.clone();
            Log.i(TAG, "gyro rebase matrix: " + Arrays.toString(gyroRebaseMatrix));
        }

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();

        mMatrixList = new MatrixList(1000);
        mGyroStabilizer = new GyroStabilizer(base, 6);

        mHandler = new StabilizerHandler(mHandlerThread.getLooper(), this);
    }

    /**
     * Treats matrix as row-major 3x3 and returns a new array whose entry i is row i dotted with
     * val. With matrix {0,1,0, 1,0,0, 0,0,1} and val (1,2,3) the result is (2,1,3). The input
     * array is left untouched, which is why stopRecordGyro can replace arrays without altering
     * cached samples.
     */
    private double[] applyMatrix(double[] val, float[] matrix) {
        double res[] = new double[3];
        for(int i=0;i<3;i++){
            res[i] = matrix[i*3]*val[0] + matrix[i*3+1]*val[1] + matrix[i*3+2]*val[2];
        }
        return res;
    }

    /**
     * Feeds one sample into the stabilizer.
     * @param timestampSecond sample time in seconds
     */
    private void inputGyro(double[] acceleroments, double[] gyroments, double timestampSecond) {
        // onFeedGyro already converted the nanosecond timestamp, so 1,500,000,000 ns arrives here
        // as 1.5.
        mGyroStabilizer.inputGyroData(acceleroments, gyroments, timestampSecond);
    }

    /**
     * Row i of the 3x3 m lands in mat[4i..4i+2], so m[3..5] go to mat[4..6]. The fourth slot of
     * each group and the translation are zeroed and mat[15] is 1. mat needs at least 16 entries.
     */
    private static void matrix3x3To4x4(double[] m, float[] mat) {

        /* copy the transpose */
        mat[0]  = (float) m[0];
        mat[1]  = (float) m[1];
        mat[2]  = (float) m[2];

        mat[3]  = 0.0f;

        mat[4]  = (float) m[3];
        mat[5]  = (float) m[4];
        mat[6]  = (float) m[5];

        mat[7]  = 0.0f;

        mat[8]  = (float) m[6];
        mat[9]  = (float) m[7];
        mat[10] = (float) m[8];

        mat[11] = 0.0f;

        /* no translation */
        mat[12] = 0.0f;
        mat[13] = 0.0f;
        mat[14] = 0.0f;
        mat[15] = 1.0f;
    }

    /**
     * Only samples at or after mFirstFrameNs are kept. With the first frame at 1,000,000,000 ns, a
     * sample at 999,000,000 has diff -1,000,000 and is dropped. mRecordResult is set before the
     * start message is sent. A copy is recorded, so stopRecordGyro's rebase rotates no cached
     * sample.
     */
    private void addValidGyro(OneGyroField gyroFieldCopy) {

        // Negative when the sample predates the first frame.
        long diffNs = (gyroFieldCopy.timestampNs - mFirstFrameNs);

        if (diffNs >= 0) {

            if(!bFirstGyroTS){
                bFirstGyroTS = true;
                Log.i(TAG, "first gyro timestampNs distance " +  + diffNs);
            }
            // A new field object, though its accels and gyros arrays are shared with the cached
            // sample.
            OneGyroField recorded = new OneGyroField();
            recorded.timestampNs = gyroFieldCopy.timestampNs;
            recorded.accels = gyroFieldCopy.accels;
            recorded.gyros = gyroFieldCopy.gyros;
            mRecordResult.gyroFields.add(recorded);
        }
        else {
            Log.w(TAG, "gyro data too early ahead of the first frame, won't record currently("
                + (gyroFieldCopy.timestampNs - mFirstFrameNs));
        }
    }

    /**
     * Runs on the handler thread. It replays cached samples that arrived before this message so
     * they still reach the record, and later samples are added by onFeedGyro while mRecording is
     * true.
     */
    private void onStartRecordGyro() {
        mRecording = true;
        synchronized (mLatestGryoData) {
            for (OneGyroField gyroField : mLatestGryoData) {
                addValidGyro(gyroField);
            }
        }
    }

    /**
     * Once this runs, onFeedGyro appends nothing more; stopRecordGyro waits for it before reading
     * the result.
     */
    private void onStopRecordGyro() {
        mRecording = false;
    }

    private void onDumpData() {

    }

    /**
     * Runs on the handler thread and takes the cache lock, then the matrix-list lock, so
     * getLatestIDRGyro and getStabilizerMatrix never see a half-updated batch.
     */
    private void onFeedGyro(LinkedList<OneGyroField> gyroFields) {
        synchronized (mLatestGryoData) {
            if(mCalculateMatrix){
                synchronized (mMatrixList) {
                    for (int i = 0; i < gyroFields.size(); i++) {
                        OneGyroField gyro = gyroFields.get(i);

                        // Converts nanoseconds to seconds; for example 2,000,000,000 ns becomes
                        // 2.0.
                        double tsSec = gyro.timestampNs / 1e9;


                        // Filled by getSmoothedMatrix as a row-major 3x3 rotation.
                        double[] mat = new double[9];

                        // Only the stabilizer input is rotated; the sample that is cached and
                        // recorded keeps the raw axes, and stopRecordGyro rotates the recorded
                        // copy later.
                        if(mGyroRebaseMatrix != null){
                            inputGyro(applyMatrix(gyro.accels, mGyroRebaseMatrix), applyMatrix(gyro.gyros, mGyroRebaseMatrix), tsSec);
                        }
                        else{
                            inputGyro(gyro.accels, gyro.gyros, tsSec);
                        }
                        if(mWithoutYawRotation){
                            mGyroStabilizer.getSmoothedMatrix(mat, -1);
                        }
                        else{
                            mGyroStabilizer.getSmoothedMatrix(mat, -1);
                        }

                        OneMatrixInfo matrixInfo = new OneMatrixInfo();

                        // A fresh array per sample, because MatrixList keeps the reference rather
                        // than copying it.
                        float[] mat4x4 = new float[16];
                        matrix3x3To4x4(mat, mat4x4);
                        matrixInfo.matrix4x4 = mat4x4;
                        matrixInfo.timestampNs = gyro.timestampNs;

                        // only samples whose matrix was accepted are cached
                        if(mMatrixList.addMatrix(matrixInfo)){
                            mLatestGryoData.addLast(gyro);
                            if (mRecording) {
                                addValidGyro(gyro);
                            }
                            // Trimming after the add keeps the cache at 400 items or fewer.
                            if (mLatestGryoData.size() > MAX_CACHE_ITEMS) {
                                mLatestGryoData.removeFirst();
                            }
                        }

                    }
                }

            }
            else{
                // With matrix calculation off, every sample is cached whatever its order, and
                // MatrixList is not touched.
                for (int i = 0; i < gyroFields.size(); i++) {
                    OneGyroField gyro = gyroFields.get(i);
                    mLatestGryoData.addLast(gyro);
                    if (mRecording) {
                        addValidGyro(gyro);
                    }
                    if (mLatestGryoData.size() > MAX_CACHE_ITEMS) {
                        mLatestGryoData.removeFirst();
                    }
                    // dump gyro data to file.
                    if (mDumpDataStarted) {
                        // Each line holds timestamp, gyro x, y, z and then accel x, y, z, joined
                        // by underscores, one sample per line.
                        mPrintStream.print(gyro.timestampNs);
                        mPrintStream.print('_');
                        mPrintStream.print(gyro.gyros[0]);
                        mPrintStream.print('_');
                        mPrintStream.print(gyro.gyros[1]);
                        mPrintStream.print('_');
                        mPrintStream.print(gyro.gyros[2]);
                        mPrintStream.print('_');
                        mPrintStream.print(gyro.accels[0]);
                        mPrintStream.print('_');
                        mPrintStream.print(gyro.accels[1]);
                        mPrintStream.print('_');
                        mPrintStream.print(gyro.accels[2]);
                        mPrintStream.println();
                    }
                }
            }
        }
    }

    /**
     * Turning calculation off empties the matrix list, so getStabilizerMatrix returns false until
     * new matrices are added.
     */
    private void onCalculateMatrix(boolean calculateMatrix){
        mCalculateMatrix = calculateMatrix;

        if(!calculateMatrix){
            Log.i(TAG, "clear cached matrix");
            synchronized (mMatrixList) {
                mMatrixList.clear();
            }
        }
    }

    private void onStartDumpData() {
        Log.i(TAG, "start dump data");
        mDumpDataStarted = true;
    }

    /**
     * Runs on the handler thread after any earlier feed messages, so all samples queued before the
     * stop are written before the stream closes.
     */
    private void onStopDumpData() {
        Log.i(TAG, "stop dump data");
        mDumpDataStarted = false;
        try {
            mPrintStream.close();
            mDumpFos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mDumpFos = null;
    }

    /**
     * Cloned so the caller cannot change it later. It runs between feed batches, so each batch
     * uses a single matrix.
     */
    private void onUpdateGyroRebaseMatrix(float[] gyroRebaseMatrix){
        if(gyroRebaseMatrix != null){
            mGyroRebaseMatrix = gyroRebaseMatrix.clone();
        }
        else{
            mGyroRebaseMatrix = null;
        }
    }

    /**
     * The boolean travels as arg1, 1 for begin and 0 for end. noyaw is kept only when beginning.
     */
    public void calculateMatrix(boolean begin, boolean noyaw) {
        if(begin){
            mWithoutYawRotation = noyaw;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_CALCULATE_MATRIX, begin ? 1: 0, 0));
    }

    /**
     * Releases the handler thread if the owner never called release; the mReleased check prevents
     * a second teardown.
     */
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Binary search for the last cached sample whose timestamp is not after timestampNs; mid
     * rounds up so the loop always shrinks. For timestamps 10, 20, 30 and a query of 25, mid 1
     * (20) moves start to 1, then mid 2 (30) moves end to 1, so 20 is returned. A query earlier
     * than every sample still returns the first sample. Returns null only when the cache is empty.
     */
    public synchronized OneGyroField getLatestIDRGyro(long timestampNs) {
        synchronized (mLatestGryoData) {
            if (mLatestGryoData.isEmpty()) {
                return null;
            }
            // binary search for the last sample not later than timestampNs
            int startPos = 0;
            int endPos = mLatestGryoData.size() - 1;
            while (startPos != endPos) {
                int mid = (startPos + endPos + 1) / 2;
                if (mLatestGryoData.size() <= mid) {
                    Log.e(TAG, "error startPos "+ startPos + " endPos " + endPos + " mid " +  mid + " size " + mLatestGryoData.size());
                    throw new IndexOutOfBoundsException(" getLatestIDRGyro");
                }
                if (mLatestGryoData.get(mid).timestampNs <= timestampNs) {
                    startPos = mid;
                } else {
                    endPos = mid - 1;
                }
            }
            return mLatestGryoData.get(startPos);
        }
    }

    /**
     * stabilizerEnabled is passed as findLastForLatePts, so late timestamps get the newest matrix
     * only when it is true. stabilizerMatrixDst must hold at least 16 floats; it is left untouched
     * when false is returned.
     */
    public boolean getStabilizerMatrix(long timestampNs, float[] stabilizerMatrixDst, boolean stabilizerEnabled) {
        float[] matrixSrc = null;
        synchronized (mMatrixList) {
            matrixSrc = mMatrixList.getMatrix(timestampNs, stabilizerEnabled);
        }
        if (matrixSrc == null) {
            return false;
        }
        System.arraycopy(matrixSrc, 0, stabilizerMatrixDst, 0, 4 * 4);
        return true;
    }

    /**
     * Quits the looper and joins the thread, so on return no handler code is running. mHandler is
     * null afterwards, so posting methods must not be called after release.
     */
    public void release() {
        if (mReleased) {
            return;
        }
        if (mRecordStarted) {
            Log.w(TAG, "release record: recording not stopped");
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mHandlerThread = null;
            mHandler = null;
        }
        if (mGyroStabilizer != null) {
            mGyroStabilizer.release();
            mGyroStabilizer = null;
        }
        mReleased = true;
    }

    public void setMsgFeedGyroData(LinkedList<OneGyroField> gyroData) {
        // The list is passed by reference and read later on the handler thread, so the caller must
        // not change it after posting.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FEED_GYRO_DATA, gyroData));
    }

    /**
     * Opens the file on the caller's thread and rethrows an open failure as RuntimeException.
     * mDumpDataStarted turns true only once the handler processes the start message.
     */
    public void startDumpData(String dumpPath) {
        if (mDumpDataStarted) {
            return;
        }
        try {
            mDumpFos = new FileOutputStream(dumpPath);
            mPrintStream = new PrintStream(mDumpFos);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_DUMP_DATA, 10));
    }

    /**
     * Calling it twice without stopRecordGyro throws. mRecordResult is created before the message
     * is posted, so the handler thread can append to it as soon as it runs.
     */
    public void startRecordGyro(long firstFrameNs) {
        if (mRecordStarted) {
            throw new RuntimeException("gyro record started already");
        }

        Log.i(TAG, "first frame sys time: " + firstFrameNs);

        mRecordStarted = true;
        mFirstFrameNs = firstFrameNs;
        mRecordResult = new OneGyroDataCollection();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORD_GYRO));
    }

    /**
     * Does nothing unless the handler thread has already marked dumping started.
     */
    public void stopDumpData() {
        if (!mDumpDataStarted) {
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_DUMP_DATA));
    }

    // blocks until the handler thread has stopped recording
    public OneGyroDataCollection stopRecordGyro() {
        // Without a running record, an empty collection is returned instead of null.
        if (!mRecordStarted) {
            Log.w(TAG, "gyro record not start yet");
            return new OneGyroDataCollection();
        }
        mRecordStarted = false;
        bFirstGyroTS = false;
        // Waiting for the handler to finish onStopRecordGyro ensures no sample is appended while
        // the result is read and rotated below.
        TaskWaiter waiter = new TaskWaiter();
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORD_GYRO, waiter));
        waiter.await();

        OneGyroDataCollection data = mRecordResult;
        mRecordResult = null;

        // rotate recorded samples by the rebase matrix
        if(mGyroRebaseMatrix != null){
            // Each record gets new rotated arrays from applyMatrix, so the arrays shared with
            // cached samples keep their raw values.
            for (OneGyroField tmpGyro : data.gyroFields) {
                tmpGyro.accels = applyMatrix(tmpGyro.accels, mGyroRebaseMatrix);
                tmpGyro.gyros  = applyMatrix(tmpGyro.gyros,  mGyroRebaseMatrix);
            }
        }

        return data;
    }

    /**
     * Blocks until the handler thread has stored the new matrix; passing null stops the rotation.
     * Feed batches posted earlier are still processed with the old matrix.
     */
    public void updateGyroRebaseMatrix(float[] gyroRebaseMatrix) {
        TaskWaiter waiter = new TaskWaiter();
        Object param[] = new Object[2];
        param[0] = gyroRebaseMatrix;
        param[1] = waiter;
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_GYRO_REBASE_MATRIX, param));
        waiter.await();
    }

    /**
     * Holds the stabilizer weakly so queued messages do not keep it alive; after it is collected,
     * messages are dropped.
     */
    private static class StabilizerHandler extends Handler {

        private WeakReference<OneStabilizer> mStabilizer;

        public StabilizerHandler(Looper looper, OneStabilizer stabilizer) {
            super(looper);
            mStabilizer = new WeakReference<>(stabilizer);
        }

        @Override
        public void handleMessage(Message msg) {
            OneStabilizer stabilizer = mStabilizer.get();

            if (stabilizer == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CALCULATE_MATRIX:
                    stabilizer.onCalculateMatrix(msg.arg1 != 0);
                    break;
                case MSG_FEED_GYRO_DATA:
                    stabilizer.onFeedGyro((LinkedList<OneGyroField>) msg.obj);
                    break;
                // dump start/stop messages
                case MSG_START_DUMP_DATA:
                    stabilizer.onStartDumpData();
                    break;
                case MSG_STOP_DUMP_DATA:
                    stabilizer.onStopDumpData();
                    break;
                case MSG_START_RECORD_GYRO:
                    stabilizer.onStartRecordGyro();
                    break;
                case MSG_STOP_RECORD_GYRO:
                    // The waiter is signalled only after recording has stopped, releasing the
                    // caller blocked in stopRecordGyro.
                    stabilizer.onStopRecordGyro();
                    ((TaskWaiter) msg.obj).done();
                    break;
                case MSG_UPDATE_GYRO_REBASE_MATRIX:
                    Object param[] = (Object[]) msg.obj;
                    float[] gyroRebaseMatrix = (float[])param[0];
                    TaskWaiter waiter = (TaskWaiter) param[1];
                    stabilizer.onUpdateGyroRebaseMatrix(gyroRebaseMatrix);
                    waiter.done();
                    break;
                default:
                    Log.e(TAG, "unknown message: " + msg.what);
                    break;
            }
        }
    }

    /**
     * Timestamps never decrease along the queue, because addMatrix rejects older entries. At
     * capacity, the oldest entry is dropped.
     */
    private static class MatrixList {
        private ArrayList<OneMatrixInfo> mQueue;
        private int mCapacity;
        private boolean mTrace = false;

        public MatrixList(int capacity) {
            mCapacity = capacity;
            mQueue = new ArrayList<>();
        }

        /**
         * Removes the first count entries; each removal shifts the rest of the list.
         */
        private void removeOldGyro(int count) {
            for (int i = 0; i < count; i++) {
                mQueue.remove(0);
            }
        }

        /**
         * Exact hits at either end return the stored array itself, earlier timestamps return the
         * oldest entry, and later ones depend on the flag. Anything in between is interpolated
         * from its two neighbours.
         */
        public synchronized float[] getMatrix(long timestampNs, boolean findLastForLatePts) {
            if (mQueue.isEmpty()) {
                Log.w(TAG, "mQueue.isEmpty() ts timestampNs " + timestampNs);
                return null;
            }
            // Returns the oldest matrix without removing anything.
            if (timestampNs < mQueue.get(0).timestampNs) {
                Log.e(TAG, "early ts timestampNs " + timestampNs + " mQueue.get(0).timestampNs " + mQueue.get(0).timestampNs + " mQueue.size() " + mQueue.size());
                return mQueue.get(0).matrix4x4;
            }
            if (timestampNs > mQueue.get(mQueue.size() - 1).timestampNs) {
                //clear old matrix
                removeOldGyro(mQueue.size() - 1);
                if (findLastForLatePts) {
                    Log.w(TAG, "late ts " + timestampNs + " mQueue.get(mQueue.size() - 1).timestampNs " + mQueue.get(mQueue.size() - 1).timestampNs + " mQueue.size() " + mQueue.size() + " use last one ");
                    return mQueue.get(mQueue.size() - 1).matrix4x4;
                }
                else {
                    return null;
                }
            }
            if (timestampNs == mQueue.get(0).timestampNs) {
                if (mTrace) {
                    Log.d(TAG, "found gyro 0 and size is " + mQueue.size() + " ts " + timestampNs);
                }
                return mQueue.get(0).matrix4x4;
            }
            if (mQueue.get(mQueue.size() - 1).timestampNs == timestampNs) {
                if (mTrace) {
                    Log.d(TAG, "found gyro " + (mQueue.size() - 1) + " and size is " + mQueue.size() + " ts " + timestampNs);
                }
                return mQueue.get(mQueue.size() - 1).matrix4x4;
            }
            // binary search for the last entry not later than timestampNs
            int startPos = 0;
            int endPos = mQueue.size() - 1;
            while (startPos != endPos) {
                int mid = (startPos + endPos + 1) / 2;
                if (mQueue.get(mid).timestampNs <= timestampNs) {
                    startPos = mid;
                } else {
                    endPos = mid - 1;
                }
            }
            // Exact end matches returned earlier, so startPos is normally below the last index and
            // endPos is its successor.
            endPos = startPos + 1 >= mQueue.size() ? startPos : startPos + 1;
            if (mTrace) {
                Log.d(TAG, "found gyro ([" + startPos + "] " + mQueue.get(startPos).timestampNs + ")" +
                        ", " + timestampNs +
                        ",([" + endPos + "] + " + mQueue.get(endPos).timestampNs + ")" +
                        " and size is " + mQueue.size());
            }
            OneMatrixInfo posStart = mQueue.get(startPos);
            OneMatrixInfo posEnd = mQueue.get(endPos);

            // Drops entries older than the lower neighbour, since queries are expected to move
            // forward in time.
            removeOldGyro(startPos);

            long diffStartEnd = posEnd.timestampNs - posStart.timestampNs;
            // both neighbours share the same timestamp
            if (diffStartEnd == 0) {
                return posStart.matrix4x4;
            }
            // interpolate between the two neighbouring rotations
            Quaternion StartQuaternion = new Quaternion();
            StartQuaternion.fromMatrix(new Matrix4(posStart.matrix4x4));
            Quaternion EndQuaternion = new Quaternion();
            EndQuaternion.fromMatrix(new Matrix4(posEnd.matrix4x4));
            // Fraction of the way from start to end; start 1000, end 2000 and query 1250 give
            // 0.25.
            double alpha = (timestampNs - posStart.timestampNs) / (double) diffStartEnd;

            // Alpha 0 yields the start rotation and 1 the end rotation.
            StartQuaternion.slerp(EndQuaternion, (float) alpha);
            Matrix4 interpolatedMat = StartQuaternion.toRotationMatrix();
            // The rotation matrix is transposed before its 16 floats are returned.
            interpolatedMat.transpose();
            return interpolatedMat.getFloatValues();
        }

        public synchronized boolean addMatrix(OneMatrixInfo matrixInfo) {
            //if not from smaller time to bigger one, return false.
            if((!mQueue.isEmpty()) && (mQueue.get(mQueue.size() -1).timestampNs > matrixInfo.timestampNs)){
                Log.e(TAG, "matrix info error, failed add matrix " + mQueue.get(mQueue.size() -1).timestampNs
                        + " new add ts " + matrixInfo.timestampNs);
                return false;
            }
            // With capacity 1000, adding a 1001st entry first removes the oldest.
            if (mQueue.size() >= mCapacity) {
                mQueue.remove(0);
            }
            mQueue.add(matrixInfo);

            return true;
        }

        public synchronized void clear(){
            mQueue.clear();
        }
    }

    /**
     * A 4x4 matrix of 16 floats paired with the timestamp of the sample it came from.
     */
    private static class OneMatrixInfo {
        long timestampNs;
        float[] matrix4x4;
    }
}
