package com.melsatra.insta360.arutils.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The lenses of a picture, parsed from its offset string: the lens count n, then for each lens
 * its circle's radius, centre x and centre y (pixels) and its yaw, pitch and roll (degrees),
 * then the picture's width and height, and optionally the lens version (LENSTYPE) and the offset
 * version, all joined by '_'. For example
 * "2_676.50_717.25_714.00_0.00_0.00_0.36_674.55_2160.15_724.35_0.00_0.00_0.00_2880_1440".
 * The lenses are taken as equidistant fisheyes of 210 degrees (the projection polynomial is the
 * angle itself), blended over 10 degrees.
 */
public class FishEyeMode {

    private static final float FIELD_OF_VIEW = 210;
    private static final float BLEND_WIDTH = 10;
    private static final double[] MAP_PARAMS = {0, 1, 0, 0, 0};

    private final List<IFishEyeLens> lenses = new ArrayList<>();

    /**
     * Null for an offset that doesn't parse.
     */
    public static FishEyeMode parseOffset(String offset) {
        try {
            String[] fields = offset.trim().split("_");
            int count = Integer.parseInt(fields[0]);
            int width = (int) Float.parseFloat(fields[1 + 6 * count]);
            int height = (int) Float.parseFloat(fields[2 + 6 * count]);
            int lenVersion = fields.length > 3 + 6 * count ? Integer.parseInt(fields[3 + 6 * count]) : 0;
            int offsetVersion = fields.length > 4 + 6 * count ? Integer.parseInt(fields[4 + 6 * count]) : 0;
            FishEyeMode mode = new FishEyeMode();
            for (int i = 0; i < count; i++) {
                Lens lens = new Lens();
                int first = 1 + 6 * i;
                lens.centerR = Float.parseFloat(fields[first]);
                lens.centerX = Float.parseFloat(fields[first + 1]);
                lens.centerY = Float.parseFloat(fields[first + 2]);
                lens.yaw = Float.parseFloat(fields[first + 3]);
                lens.pitch = Float.parseFloat(fields[first + 4]);
                lens.roll = Float.parseFloat(fields[first + 5]);
                lens.originWidth = width;
                lens.originHeight = height;
                lens.lenVersion = lenVersion;
                lens.offsetVersion = offsetVersion;
                mode.lenses.add(lens);
            }
            return mode;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public IFishEyeLens getLens(int index) {
        return lenses.get(index);
    }

    public int getLensCount() {
        return lenses.size();
    }

    /**
     * Two modes are equal when their lenses have the same values, whichever strings they came
     * from.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof FishEyeMode && lenses.toString().equals(((FishEyeMode) other).lenses.toString());
    }

    @Override
    public int hashCode() {
        return lenses.toString().hashCode();
    }

    private static class Lens implements IFishEyeLens {
        float centerX;
        float centerY;
        float centerR;
        float yaw;
        float pitch;
        float roll;
        int originWidth;
        int originHeight;
        int lenVersion;
        int offsetVersion;

        @Override
        public float getCenterX() {
            return centerX;
        }

        @Override
        public float getCenterY() {
            return centerY;
        }

        @Override
        public float getCenterR() {
            return centerR;
        }

        @Override
        public float getYawAngle() {
            return yaw;
        }

        @Override
        public float getPitchAngle() {
            return pitch;
        }

        @Override
        public float getRollAngle() {
            return roll;
        }

        @Override
        public int getOriginWidth() {
            return originWidth;
        }

        @Override
        public int getOriginHeight() {
            return originHeight;
        }

        @Override
        public float getFieldOfView() {
            return FIELD_OF_VIEW;
        }

        @Override
        public float getBlendWidth() {
            return BLEND_WIDTH;
        }

        @Override
        public double map(double angleDegrees) {
            double result = 0;
            for (int i = MAP_PARAMS.length - 1; i >= 0; i--) {
                result = result * angleDegrees + MAP_PARAMS[i];
            }
            return result;
        }

        @Override
        public double[] getMapParams() {
            return MAP_PARAMS.clone();
        }

        @Override
        public int getLenVersion() {
            return lenVersion;
        }

        @Override
        public int getOffsetVersion() {
            return offsetVersion;
        }

        @Override
        public String toString() {
            return centerR + "_" + centerX + "_" + centerY + "_" + yaw + "_" + pitch + "_" + roll
                    + "_" + originWidth + "_" + originHeight + "_" + lenVersion + "_" + offsetVersion;
        }
    }
}
