package com.melsatra.arcompose;

/**
 * One decoded frame of a task, handed to BatchImageFilter.filter: the texture holding it and its
 * presentation time.
 */
public class BatchData {
    public BatchTask task;
    public int textureId;
    public long framePtsUs;
}
