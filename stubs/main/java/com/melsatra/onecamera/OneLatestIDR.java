// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera;

/** The stream's latest key frame; the SDK reads no member of it. */
public class OneLatestIDR {
}
