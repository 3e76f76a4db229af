/*
 * Base for export tasks: run marks the task running, and helpers broadcast progress, size changes
 * and the final result as intents restricted to this app's package and keyed by id. Cancel, error
 * and finish share mSendFlag under this object's lock, so only the first of them is sent and later
 * ones return. Progress and size broadcasts are not gated; they are skipped only when the context
 * is null.
 */
package com.melsatra.insta360.export.services;

import android.content.Context;
import android.content.Intent;

abstract class Task implements ITask,Runnable {
    protected Context mContext;
    /**
     * Set by run and not cleared here.
     */
    protected boolean mIsRunning;
    /**
     * Becomes true after the first result broadcast and stays set, blocking any further result.
     */
    protected boolean mSendFlag;

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    protected void sendCancel(String id){
        synchronized (this) {
            if (mSendFlag) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.melsatra.insta360.export.CANCEL");
            intent.putExtra("id", id);
            // Limits delivery to receivers in this app's own package.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            mSendFlag = true;
        }
    }

    protected void sendError(String id, int error){
        synchronized (this) {
            if (mSendFlag) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.melsatra.insta360.export.ERROR");
            intent.putExtra("id", id);
            intent.putExtra("error", error);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            mSendFlag = true;
        }
    }

    protected void sendFileSizeChanged(String id, String file, long length){
        synchronized (this) {
            if(mContext == null){
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.melsatra.insta360.export.SIZECHANGED");
            intent.putExtra("id", id);
            intent.putExtra("file", file);
            intent.putExtra("file_size", length);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    protected void sendFinish(String id){
        synchronized (this) {
            if (mSendFlag) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.melsatra.insta360.export.FINISH");
            intent.putExtra("id", id);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
            mSendFlag = true;
        }
    }

    protected void sendProgress(String id, float progress){
        synchronized (this) {
            if(mContext == null){
                return;
            }
            Intent intent = new Intent();
            intent.setAction("com.melsatra.insta360.export.PROGRESS");
            intent.putExtra("id", id);
            // Sent as a float extra; ExportTask passes an int progress, which is widened.
            intent.putExtra("progress", progress);
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void run() {
        mIsRunning = true;
    }
}
