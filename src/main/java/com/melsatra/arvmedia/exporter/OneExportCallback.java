package com.melsatra.arvmedia.exporter;

public interface OneExportCallback {
    /**
     * state 0: error (with error), 1: canceled, 2: completed.
     */
    void onExportStateNotify(int state, ExportError error);
}
