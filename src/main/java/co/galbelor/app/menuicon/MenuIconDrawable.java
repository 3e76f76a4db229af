/*
 * Draws a three-line menu icon whose lines can morph along curved paths. Each line is a MorphLine
 * whose two endpoints follow their own PathPair, two curves walked one after the other as progress
 * goes from 0 to 1. Every draw places the endpoints for the current progress and strokes a
 * straight segment between them with one shared Paint. Path coordinates are authored for density 3
 * and rescaled to the device, and setFlipped mirrors the whole drawing vertically. All three lines
 * write into the same reusable point arrays and scratch fields, so drawing must stay on one
 * thread.
 */
package co.galbelor.app.menuicon;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MenuIconDrawable extends Drawable {

    private Rect bounds;
    private Paint paint;
    private MorphLine firstLine;
    private MorphLine secondLine;
    private MorphLine thirdLine;
    /**
     * Morph position from 0 to 1 that each MorphLine reads when drawing; PathPair.getPointAt maps
     * it onto the curves.
     */
    private float progress;

    /**
     * When true, each segment is pulled in by halfStroke at both ends, so the round caps do not
     * make the lines longer than butt caps would.
     */
    private final boolean roundCap;
    private final float halfStroke;
    private boolean flipped;

    /**
     * Stroke fraction to shorten the line when stroke caps are rounded
     */
    private float startFraction, endFraction;
    /**
     * Length of the line, offset values
     */
    private float length, dx, dy;
    /**
     * Reusable points
     */
    private final float[] startPoint = {0f, 0f};
    private final float[] endPoint = {0f, 0f};

    /**
     * Creates a new drawable
     */
    public MenuIconDrawable(Resources resources) {
        // Uses butt caps, so segments are drawn at their full length.
        this(resources, false);
    }

    public MenuIconDrawable(Resources resources, boolean roundCap) {

        this.roundCap = roundCap;
        final float pixelDensity = resources.getDisplayMetrics().density;
        // The stroke is 2 dp; at density 3 that is 6 px, which gives a halfStroke of 3 px.
        final float strokeWidth = 2f * pixelDensity;

        halfStroke = strokeWidth / 2f;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setStrokeCap(roundCap ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        // Intrinsic size is 23.5 dp, truncated to whole pixels; density 3 gives 70 px and density
        // 2 gives 47 px.
        final int scaledSize = (int) (23.5f * pixelDensity);
        bounds = new Rect(0, 0, scaledSize, scaledSize);

        // Line 1 paths

        Path line1start = new Path();
        line1start.moveTo(5.042f, 20);
        line1start.rCubicTo(8.125f, -16.317f, 39.753f, -27.851f, 55.49f, -2.765f);

        // Each flipped curve begins where its partner ends. Here 5.042 + 55.49 and 20 - 2.765 give
        // about 60.53, 17.235, so an endpoint moves without a jump when progress passes 0.5.
        Path line1start_flipped = new Path();
        line1start_flipped.moveTo(60.531f, 17.235f);
        line1start_flipped.rCubicTo(11.301f, 18.015f, -3.699f, 46.083f, -23.725f, 43.456f);

        scalePath(line1start, pixelDensity);
        scalePath(line1start_flipped, pixelDensity);

        PathPair line1PathPair = new PathPair(
                line1start,
                line1start_flipped
        );

        Path line1end = new Path();
        line1end.moveTo(64.959f, 20);
        // Relative control points: this curve ends at 64.959 - 22.557 = 42.402 and 20 + 42.699 =
        // 62.699, which is where line1end_flipped starts.
        line1end.rCubicTo(4.457f, 16.75f, 1.512f, 37.982f, -22.557f, 42.699f);

        Path line1end_flipped = new Path();
        line1end_flipped.moveTo(42.402f, 62.699f);
        line1end_flipped.cubicTo(18.333f, 67.418f, 8.807f, 45.646f, 8.807f, 32.823f);

        scalePath(line1end, pixelDensity);
        scalePath(line1end_flipped, pixelDensity);

        PathPair end2PathPair = new PathPair(
                line1end,
                line1end_flipped
        );

        firstLine = new MorphLine(
                line1PathPair,
                end2PathPair
        );

        // Line 2 paths

        Path line2start = new Path();
        line2start.moveTo(5.042f, 35);
        line2start.cubicTo(5.042f, 20.333f, 18.625f, 6.791f, 35f, 6.791f);

        Path line2start_flipped = new Path();
        line2start_flipped.moveTo(35f, 6.791f);
        line2start_flipped.rCubicTo(16.083f, 0f, 26.853f, 16.702f, 26.853f, 28.209f);

        scalePath(line2start, pixelDensity);
        scalePath(line2start_flipped, pixelDensity);

        PathPair line2StartPair = new PathPair(
                line2start,
                line2start_flipped
        );

        Path line2end = new Path();
        line2end.moveTo(64.959f, 35f);
        line2end.rCubicTo(0f, 10.926f, -8.709f, 26.416f, -29.958f, 26.416f);

        Path line2end_flipped = new Path();
        line2end_flipped.moveTo(35f, 61.416f);
        line2end_flipped.rCubicTo(-7.5f, 0f, -23.946f, -8.211f, -23.946f, -26.416f);

        scalePath(line2end, pixelDensity);
        scalePath(line2end_flipped, pixelDensity);

        PathPair line2EndPair = new PathPair(
                line2end,
                line2end_flipped
        );

        secondLine = new MorphLine(
                line2StartPair,
                line2EndPair
        );

        // Line 3 paths

        Path line3start = new Path();
        line3start.moveTo(5.042f, 50f);
        line3start.cubicTo(2.5f, 43.312f, 0.013f, 26.546f, 9.475f, 17.346f);

        Path line3start_flipped = new Path();
        line3start_flipped.moveTo(9.475f, 17.346f);
        line3start_flipped.rCubicTo(9.462f, -9.2f, 24.188f, -10.353f, 27.326f, -8.245f);

        scalePath(line3start, pixelDensity);
        scalePath(line3start_flipped, pixelDensity);

        PathPair line3StartPair = new PathPair(
                line3start,
                line3start_flipped
        );

        Path line3end = new Path();
        line3end.moveTo(64.959f, 50f);
        line3end.rCubicTo(-7.021f, 10.08f, -20.584f, 19.699f, -37.361f, 12.74f);

        Path line3end_flipped = new Path();
        line3end_flipped.moveTo(27.598f, 62.699f);
        line3end_flipped.rCubicTo(-15.723f, -6.521f, -18.8f, -23.543f, -18.8f, -25.642f);

        scalePath(line3end, pixelDensity);
        scalePath(line3end_flipped, pixelDensity);

        PathPair line3EndPair = new PathPair(
                line3end,
                line3end_flipped
        );

        thirdLine = new MorphLine(line3StartPair, line3EndPair);
    }

    private static void scalePath(Path path, float density) {
        // Paths are authored for density 3 and need no transform there. Other densities scale by
        // density / 3 around the origin; for example, density 2 maps 60.531, 17.235 to about
        // 40.35, 11.49.
        if (density == 3f)
            return;

        final Matrix scaleMatrix = new Matrix();

        final float scale = density / 3f;
        scaleMatrix.setScale(scale, scale, 0, 0);

        path.transform(scaleMatrix);
    }

    @Override
    public void draw(Canvas canvas) {

        // The pivot uses integer halves of the intrinsic size: 70 px gives 35, so y becomes 70 -
        // y. save and restore depend on the same flag, so the mirroring does not carry over into
        // later drawing on this canvas.
        if (flipped) {
            canvas.save();
            // Flip the canvas vertically around its center
            canvas.scale(1f, -1f, getIntrinsicWidth() / 2, getIntrinsicHeight() / 2);
        }

        // draw first line
        firstLine.drawSegment(canvas);
        // draw second line
        secondLine.drawSegment(canvas);
        // draw third line
        thirdLine.drawSegment(canvas);

        if (flipped) {
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Antialiased strokes over an otherwise empty area leave partly transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        // The size comes from the fixed bounds built in the constructor, not from setBounds.
        return bounds.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return bounds.width();
    }

    /**
     * Flips the icon
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidateSelf();
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setIconColor(int iconColor) {
        paint.setColor(iconColor);
        invalidateSelf();
    }


    /**
     * Two curves treated as one route: progress from 0 to 0.5 covers the first curve and 0.5 to 1
     * covers the second. Both lengths are measured once, at construction.
     */
    private static class PathPair {

        private final float firstLength;
        private final float secondLength;
        private final PathMeasure firstMeasure;
        private final PathMeasure secondMeasure;

        private PathPair(Path start, Path end) {
            firstMeasure = new PathMeasure(start, false);
            secondMeasure = new PathMeasure(end, false);
            firstLength = firstMeasure.getLength();
            secondLength = secondMeasure.getLength();
        }

        private void getPointAt(float progress, float[] point) {
            // Progress is doubled within each half: 0.25 lands halfway along the first curve,
            // exactly 0.5 at its end, and 0.75 halfway along the second. The tangent is not
            // needed, so null is passed for it.
            if (progress <= 0.5f) {
                firstMeasure.getPosTan(
                        firstLength * (progress * 2f),
                        point,
                        null);
            } else {
                secondMeasure.getPosTan(
                        secondLength * ((progress - 0.5f) * 2f),
                        point,
                        null);
            }
        }
    }

    /**
     * Non-static inner class, so it can read the drawable's progress, roundCap, paint and shared
     * point arrays.
     */
    private class MorphLine {

        private final PathPair startPath;
        private final PathPair endPath;

        private MorphLine(PathPair startPath, PathPair endPath) {
            this.startPath = startPath;
            this.endPath = endPath;
        }

        private void drawSegment(Canvas canvas) {
            // Both calls write into the drawable's shared arrays and overwrite the previous line's
            // points, which were already drawn.
            startPath.getPointAt(progress, startPoint);
            endPath.getPointAt(progress, endPoint);

            if (roundCap) {
                shortenSegment();
            }

            canvas.drawLine(
                    startPoint[0],
                    startPoint[1],
                    endPoint[0],
                    endPoint[1],
                    paint);
        }

        private void shortenSegment() {
            dx = endPoint[0] - startPoint[0];
            dy = endPoint[1] - startPoint[1];
            length = (float) Math.sqrt(dx * dx + dy * dy);

            // startFraction moves the start toward the end by halfStroke, and endFraction moves
            // the end back by halfStroke. For start 0,0, end 10,0 and halfStroke 3: length is 10,
            // fractions are 0.7 and 0.3, and the new points are 3,0 and 7,0. Round caps of radius
            // 3 then reach 0 and 10 again.
            startFraction = (length - halfStroke) / length;
            endFraction = halfStroke / length;

            // The start is derived from endPoint before endPoint is overwritten below, because
            // both steps need its original value.
            startPoint[0] = endPoint[0] - dx * startFraction;
            startPoint[1] = endPoint[1] - dy * startFraction;

            endPoint[0] = endPoint[0] - dx * endFraction;
            endPoint[1] = endPoint[1] - dy * endFraction;
        }
    }
}
