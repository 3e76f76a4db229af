/*
 * Implements the interface a as an inert placeholder player. Every query returns a fixed value:
 * zero, false or null, except useGLTarget, which returns true, and getExtra, which returns a
 * Bundle. Every command, data-source setter, surface hook and listener setter does nothing. The
 * only state is that one Bundle, so nothing is played, loaded or reported through any listener.
 */
package insta360.melsatra.com.sdk.support.preview;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;

import com.melsatra.arplayer.GlTarget;
import com.melsatra.insta360.sdk.render.player.bgm.IBGMController;

import java.io.FileDescriptor;

import org.rajawali3d.materials.textures.a;

public class SurfacePlayerAdapter implements a {

    /**
     * Created once per adapter and never replaced, so every getExtra call returns this same
     * Bundle, and anything a caller puts in it stays visible to later callers of this instance.
     */
    private Bundle mExtra = new Bundle();

    @Override
    public int getCurrentPosition() {
        // Position, duration and volume are all reported as zero whatever was set or seeked
        // before, because no setter stores anything.
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public boolean isCompleteState() {
        // Together with isPlaying, this reports an adapter that is neither running nor finished,
        // whatever start, pause or stop calls came before.
        return false;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public void seekTo(int pos) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void setLooping(boolean looping) {

    }

    /**
     * Listeners are dropped without being stored, so no prepared, completion, seek, error, info,
     * buffering or fps event ever reaches the caller.
     */
    @Override
    public void setOnPreparedListener(e_2 onPreparedListener) {

    }

    @Override
    public void setOnCompletionListener(b onCompletionListener) {

    }

    @Override
    public void setOnSeekCompleteListener(h_2 onSeekCompleteListener) {

    }

    @Override
    public void setOnErrorListener(c onErrorListener) {

    }

    @Override
    public void setOnInfoListener(d_2 onInfoListener) {

    }

    @Override
    public void setOnBufferingUpdateListener(a_2 onBufferingUpdateListener) {

    }

    @Override
    public void setOnRendererFpsReportListener(f_2 onRenderFpsReportListener) {

    }

    /**
     * No data-source overload records its input, so a later initPlayer or start has nothing to
     * open.
     */
    @Override
    public void setDataSource(Context context, Uri uri) {

    }

    @Override
    public void setDataSource(String path) {

    }

    @Override
    public void setDataSource(FileDescriptor fd, long offset, long length) {

    }

    public void setDataSource(FileDescriptor fd) {}

    @Override
    public void onCreateSurface(Surface surface) {

    }

    @Override
    public void onReleaseSurface(Surface surface) {

    }

    @Override
    public void onCreateGLTarget(GlTarget target) {

    }

    @Override
    public void onReleaseGLTarget(GlTarget target) {

    }

    /**
     * Returns null, so callers must check the result before using it as an IBGMController.
     */
    public IBGMController getBGMController() {
        return null;
    }

    @Override
    public void onCreateSecSurface(Surface surface) {

    }

    @Override
    public void onReleaseSecSurface(Surface surface) {

    }

    public void setPlaybackSpeed(double speed){

    }

    @Override
    public void initPlayer(){

    }

    @Override
    public void start(){

    }

    @Override
    public void stop(){

    }

    /**
     * The only boolean query that reports true; onCreateGLTarget and onCreateSurface are both
     * no-ops, so neither path draws anything from this adapter.
     */
    @Override
    public boolean useGLTarget(){return true;}

    @Override
    public void setOnRenderingFpsUpdateListener(g_2 onRenderingFpsUpdateListener) {

    }

    @Override
    public void setOnStateChangedListener(i_2 onStateChangedListener) {

    }

    /**
     * Each setOption overload accepts and discards its value, so options have no effect here.
     */
    public void setOption(String name, boolean value){

    }

    public void setOption(String name, long value){

    }

    public void setOption(String name, int value){

    }

    public void setOption(String name, double value){

    }

    @Override
    public Bundle getExtra() {
        // Hands out the live field, not a copy, so changes a caller makes persist on this adapter.
        return mExtra;
    }

    @Override
    public boolean useDualStream() {
        return false;
    }

    @Override
    public boolean readExtras() {
        return false;
    }

    /**
     * Returns null rather than an empty string, so callers must check for null before using it.
     */
    @Override
    public String getGyro() {
        return null;
    }
}
