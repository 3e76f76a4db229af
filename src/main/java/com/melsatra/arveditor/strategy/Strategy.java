package com.melsatra.arveditor.strategy;

import com.melsatra.arveditor.filter.TextureFilter;

/**
 * What an INSEditor runs: input and output files, the filter frames are drawn through and the
 * editor's "Key=Value" options. Native code reads the values set here.
 */
public abstract class Strategy {

    public enum Type {
        Export
    }

    protected String mInput;
    protected String mOutput;
    protected TextureFilter mTextureFilter;
    protected String[] mOptions;

    public void setInput(String input) {
        mInput = input;
    }

    public void setOutput(String output) {
        mOutput = output;
    }

    public void setTextureFilter(TextureFilter textureFilter) {
        mTextureFilter = textureFilter;
    }

    public void setOptions(String[] options) {
        mOptions = options;
    }
}
