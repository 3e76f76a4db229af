// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

/** Kind of recording named in the record callbacks; the SDK names no constant. */
public enum RecordType {
}
