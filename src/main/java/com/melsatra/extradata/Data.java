package com.melsatra.extradata;

/**
 * The AIR trailer's json, as Gson maps it: a version, b file type, c capture info, d user options.
 */
public class Data {
    public int a;
    public String b;
    public Info c;
    public ExtraData d;

    public static class Info {
        public Orientation a;
        public String b;        // serial number
        public long c;          // creation time
        public long d;          // export time
        public String e;        // ip
        public String f;        // camera type
        public String g;        // firmware version
        public String h;        // offset
        public Gps i;
        public Gyro j;
    }

    public static class ExtraData {
        public String a;        // filter
        public String b;        // beauty filter
        public boolean c;       // remove purple
        public Euler d;
        public boolean e;       // gyro enabled
        public boolean f;       // euler enabled
    }
}
