// Stand-in for the camera's driver (a device): called members only.
package com.melsatra.onecamera.camerarequest;

/** Reads one kind (extra_type) of a file's extra data; gyro data by index or time range. */
public class GetFileExtra {

    public String uri;
    public int extra_type;
    public GyroOptionIndexRange mGyroOptionIndexRange;
    public GyroOptionTimeRange mGyroOptionTimeRange;
}
