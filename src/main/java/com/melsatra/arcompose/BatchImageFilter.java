package com.melsatra.arcompose;

/**
 * Renders a task's frames inside a BatchImageWorker. init runs once with the worker's EGL context
 * current, filter once per frame, deInit when the worker is released.
 */
public interface BatchImageFilter {
    int init(BatchTask task, BatchPipelineInfo info);

    int filter(BatchTask task, BatchPipelineInfo info, BatchData batchData);

    void deInit(BatchTask task, BatchPipelineInfo info);
}
