package com.melsatra.insta360.export.services;

/**
 * Ends an export job early: it was cancelled, or it cannot go on.
 */
public class StopExportException extends Exception {

    public StopExportException(String message) {
        super(message);
    }
}
