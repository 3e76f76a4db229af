/*
 * Holds the settings of one thumbnail export and is filled only through its Builder.
 * ThumbExportManager reads the URLs, sizes and timestamp to set up the exporter, and check gates
 * whether export runs at all. ThumbExportFilter reads the strategy, model, stitch, gyro and filter
 * settings while it renders.
 */
package com.melsatra.insta360.export2.thumb;

import android.text.TextUtils;

import com.melsatra.android.gpuimage.GPUImageFilter;
import com.melsatra.insta360.export2.render.FilterParam;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;

public class ThumbExportParam {

    /**
     * ThumbExportFilter treats only PERSPECTIVE, LITTLE_START and MAGIC_BALL specially; every
     * other value, including FISH_EYE and SLOMO, gets the fish-eye strategy.
     */
    public final static int STRATEGY_FISH_EYE = 0;
    public final static int STRATEGY_PERSPECTIVE = 1;
    public final static int STRATEGY_SLOMO = 2;
    public final static int STRATEGY_LITTLE_START = 3;
    public final static int STRATEGY_MAGIC_BALL = 4;

    /**
     * A marker with no members, retention or target, so nothing checks that an annotated int
     * really holds a STRATEGY_ value.
     */
    public @interface StrategyType {
    }

    /**
     * Output size; it goes to the exporter info and also sizes the filter's render surface.
     */
    private int targetW;
    private int targetH;
    /**
     * 0 in either dimension makes the manager take both dimensions from the first input file
     * instead.
     */
    private int sourceWidth;
    private int sourceHeight;
    /**
     * The first entry drives source, offset and gyro lookups; two entries mean dual-stream input.
     */
    private String[] inputUrl;
    private String outputUrl;
    /**
     * Passed to the exporter as an int, so values beyond the int range wrap.
     */
    private long timeStamp;
    private boolean useSeamless;
    /**
     * The constructor overwrites this with the builder's value, which is null unless setPreMatrix
     * was called; the filter then skips the pre matrix.
     */
    private Matrix4 preMatrix = new Matrix4();
    /**
     * fov and distance are used by the fish-eye, little-star and magic-ball strategies only when
     * both are above 0; perspective uses them unconditionally.
     */
    private double fov;
    private double distance;
    /**
     * Only the perspective strategy reads this; null keeps that strategy's default orientation.
     */
    private Quaternion initOrientation = null;
    @StrategyType
    private int strategyType;
    /**
     * When false, the strategy type is ignored and a default fish-eye strategy is used.
     */
    private boolean isPanaSource;
    /**
     * Selects planar render models when true and spherical ones when false.
     */
    private boolean isPanoOutPut;
    /**
     * A non-empty value replaces the offset stored in the input file when the render model is
     * chosen.
     */
    private String offset;
    /**
     * The builder's list is assigned directly, so adding filters through the same builder after
     * build changes this param too.
     */
    private List<FilterParam> filterParams;
    private boolean needStitch;
    private boolean needGyro;

    private ThumbExportParam(Builder builder) {
        targetW = builder.targetW;
        targetH = builder.targetH;
        sourceWidth = builder.sourceWidth;
        sourceHeight = builder.sourceHeight;
        inputUrl = builder.inputUrl;
        outputUrl = builder.outputUrl;
        timeStamp = builder.timeStamp;
        useSeamless = builder.useSeamless;
        preMatrix = builder.preMatrix;
        fov = builder.fov;
        distance = builder.distance;
        initOrientation = builder.initOrientation;
        strategyType = builder.strategyType;
        isPanoOutPut = builder.isPanoOutPut;
        isPanaSource = builder.isPanaSource;
        offset = builder.offset;
        filterParams = builder.filterParams;
        needStitch = builder.needStitch;
        needGyro = builder.needGyro;
    }

    /**
     * Requires at least one input URL and a non-empty output URL; sizes, strategy and filters are
     * not checked, so an empty inputUrl array fails.
     */
    public boolean check() {
        return inputUrl != null && inputUrl.length > 0 && !TextUtils.isEmpty(outputUrl);

    }

    public double getDistance() {
        return distance;
    }

    public List<FilterParam> getFilterParams() {
        return filterParams;
    }

    public double getFov() {
        return fov;
    }

    public Quaternion getInitOrientation() {
        return initOrientation;
    }

    public String[] getInputUrl() {
        return inputUrl;
    }

    public String getOffset() {
        return offset;
    }

    public String getOutputUrl() {
        return outputUrl;
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    @StrategyType
    public int getStrategyType() {
        return strategyType;
    }

    public int getTargetH() {
        return targetH;
    }

    public int getTargetW() {
        return targetW;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public boolean isNeedGyro() {
        return needGyro;
    }

    public boolean isNeedStitch() {
        return needStitch;
    }

    public boolean isPanaSource() {
        return isPanaSource;
    }

    public boolean isPanoOutPut() {
        return isPanoOutPut;
    }

    public boolean useSeamless() {
        return useSeamless;
    }

    /**
     * Unset numbers stay 0 and booleans stay false, except needStitch and needGyro, which start
     * true.
     */
    public static final class Builder {
        private int targetW;
        private int targetH;
        private String[] inputUrl;
        private String outputUrl;
        private long timeStamp;
        private boolean useSeamless;
        private Matrix4 preMatrix;
        private int sourceWidth;
        private int sourceHeight;
        private double fov;
        private double distance;
        private Quaternion initOrientation;
        @StrategyType
        private int strategyType;
        private boolean isPanaSource;
        private boolean isPanoOutPut;
        private String offset;
        private List<FilterParam> filterParams = new ArrayList<>();
        private boolean needStitch = true;
        private boolean needGyro = true;

        public ThumbExportParam build() {
            return new ThumbExportParam(this);
        }

        /**
         * Appends rather than replaces, so calling it twice adds two filters; the renderer applies
         * filters in the order these calls were made.
         */
        public Builder setBeautyFilter(GPUImageFilter filter) {
            filterParams.add(FilterParam.create(filter));
            return this;
        }

        public Builder setDistance(double distance) {
            this.distance = distance;
            return this;
        }

        public Builder setFov(double fov) {
            this.fov = fov;
            return this;
        }

        public Builder setInitOrientation(Quaternion initOrientation) {
            this.initOrientation = initOrientation;
            return this;
        }

        public Builder setInputUrl(String[] inputUrl) {
            this.inputUrl = inputUrl;
            return this;
        }

        public Builder setIsPanaSource(boolean isPanaSource) {
            this.isPanaSource = isPanaSource;
            return this;
        }

        public Builder setIsPanoOutPut(boolean panoOutPut) {
            isPanoOutPut = panoOutPut;
            return this;
        }

        /**
         * Appends to the same list as the other filter setters, keeping call order.
         */
        public Builder setLutFilter(GPUImageFilter filter) {
            filterParams.add(FilterParam.create(filter));
            return this;
        }

        public Builder setNeedGyro(boolean needGyro) {
            this.needGyro = needGyro;
            return this;
        }

        public Builder setNeedStitch(boolean needStitch) {
            this.needStitch = needStitch;
            return this;
        }

        public Builder setOffset(String offset) {
            this.offset = offset;
            return this;
        }

        public Builder setOutputUrl(String outputUrl) {
            this.outputUrl = outputUrl;
            return this;
        }

        public Builder setPreMatrix(Matrix4 preMatrix) {
            this.preMatrix = preMatrix;
            return this;
        }

        public Builder setSourceHeight(int sourceHeight) {
            this.sourceHeight = sourceHeight;
            return this;
        }

        public Builder setSourceWidth(int sourceWidth) {
            this.sourceWidth = sourceWidth;
            return this;
        }


        /**
         * The annotation is not enforced; any int is stored.
         */
        public Builder setStrategyType(@StrategyType int strategyType) {
            this.strategyType = strategyType;
            return this;
        }

        /**
         * Appends to the shared filter list, like the beauty and LUT setters.
         */
        public Builder setStyleFilter(GPUImageFilter filter) {
            filterParams.add(FilterParam.create(filter));
            return this;
        }

        public Builder setTargetH(int targetH) {
            this.targetH = targetH;
            return this;
        }

        public Builder setTargetW(int targetW) {
            this.targetW = targetW;
            return this;
        }

        public Builder setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        /**
         * Turns the renderer's seamless worker on or off when the renderer is created.
         */
        public Builder setUseSeamless(boolean useSeamless) {
            this.useSeamless = useSeamless;
            return this;
        }

        /**
         * Appends to the shared filter list; a watermark added last is drawn after the earlier
         * filters.
         */
        public Builder setWaterMarkFilter(GPUImageFilter filter) {
            filterParams.add(FilterParam.create(filter));
            return this;
        }
    }
}
