package com.melsatra.insta360.export.services;

/**
 * An export request whose parameters cannot be exported (sizes, bitrate, input or output).
 */
public class ExportParamsException extends Exception {

    public ExportParamsException(String message) {
        super(message);
    }
}
