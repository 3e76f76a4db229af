package com.melsatra.insta360.sdk.render.source;

import com.melsatra.insta360.arutils.exception.SourceException;
import com.melsatra.insta360.arutils.source.ISource;

/**
 * Told when loading a source's texture ends.
 */
public interface OnLoadSourceListener {

    void loadSourceError(SourceException e);

    void loadSourceFinish(ISource source);
}
