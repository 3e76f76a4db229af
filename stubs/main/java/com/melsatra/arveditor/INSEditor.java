// Stand-in: the native video editor (decodes the input, draws each frame through the strategy's
// texture filter, encodes and muxes the output, reporting through its callbacks); called members
// only. It makes the strategy asked for and keeps the callback, but runs no edit: start() returns
// at once and no callback is made.
package com.melsatra.arveditor;

import com.melsatra.arveditor.strategy.Strategy;
import com.melsatra.arveditor.strategy.StrategyExport;

public class INSEditor {

    public interface Callback {
        void onEditorCanceled();

        void onEditorEnd();

        void onEditorError(int error);

        void onEditorProgress(double progress);

        void onEditorUpdate(int status);
    }

    private Strategy mStrategy;
    private Callback mCallback;

    public Strategy createStrategy(Strategy.Type type) {
        mStrategy = new StrategyExport();
        return mStrategy;
    }

    public void releaseStrategy() {
        mStrategy = null;
    }

    public void addCallback(Callback callback) {
        mCallback = callback;
    }

    public void start() {
    }

    public void stop() {
    }
}
