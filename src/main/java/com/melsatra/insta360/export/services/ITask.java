package com.melsatra.insta360.export.services;

/**
 * A running export job of the service.
 */
interface ITask {

    void cancel();

    boolean isRunning();
}
