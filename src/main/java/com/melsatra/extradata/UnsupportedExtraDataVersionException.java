package com.melsatra.extradata;

/**
 * The trailer's version is neither ARObject.FORMAT_AIR nor ARObject.FORMAT_ONE.
 */
public class UnsupportedExtraDataVersionException extends Exception {
    public UnsupportedExtraDataVersionException(String message) {
        super(message);
    }
}
