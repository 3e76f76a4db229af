/*
 * Static helpers that apply view settings to a renderer and its render model: VR split-screen mode
 * with head tracking, effect strategies, gyro matrices, two kinds of video anti-shake, a logo
 * sticker, and a classification of the current source. Each anti-shake change runs inside a
 * Runnable handed to renderer.internalOfferTask instead of running during the call. Both
 * anti-shake kinds register and remove the controller under the same key,
 * VideoAntiShakeController's simple class name. The logo helpers share LOGO_NAME as the sticker
 * key, and the SourceType from getSourceType decides which axis and rotation offset setLogo uses.
 */
package insta360.melsatra.com.sdk.support.preview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.melsatra.extradata.ARObject;
import com.melsatra.extradata.protobuf.ExtraMetadata;
import com.melsatra.insta360.sdk.render.controller.GestureController;
import com.melsatra.insta360.sdk.render.controller.HeadTrackerController;
import com.melsatra.insta360.sdk.render.controller.gyro.VideoAntiShakeController;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.PlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.ShaderPlanarStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalStitchModel;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ISticker;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerFactory;
import com.melsatra.insta360.sdk.render.renderer.screen.DoubleScreen;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;

import insta360.melsatra.com.sdk.support.Logo;
import insta360.melsatra.com.sdk.support.camera.One2Camera;
import insta360.melsatra.com.sdk.support.utils.Logger;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class ApplyAttributeUtils {

    /**
     * ONE is returned only for a parsed source that has the ONE camera type and a USB trigger;
     * every other case gives DEFAULT.
     */
    public enum SourceType {
        DEFAULT, ONE
    }

    private static final Logger sLogger = Logger.getLogger(ApplyAttributeUtils.class);
    private static final String CAMERA_TYPE_INSTA360_ONE = "Insta360 ONE";
    /**
     * Used both as the sticker key in the sticker manager and as the child-node name that hasLogo
     * searches for.
     */
    public static final String LOGO_NAME = "logo_name";

    public static void setVRModeEnabled(
            boolean enabled,
            Activity activity,
            boolean hasHeadTrackerGroup,
            Insta360PanoRenderer renderer, GestureController gestureController,
            HeadTrackerController headTrackerController, int activityOrientation) {
        // The casts below need a DoubleScreen, so with any other screen the method returns and
        // nothing changes.
        if (!(renderer.getRenderScreen() instanceof DoubleScreen)) {
            return;
        }
        if (enabled) {
            // Layer 0 is reset to an identity quaternion so that head tracking starts from a
            // neutral orientation.
            renderer.getRenderModel().getLayerAt(0).setOrientation(new org.rajawali3d.math.Quaternion());
            ((DoubleScreen) renderer.getRenderScreen()).setSingle(false);
            // Entering VR always turns the head tracker on, whatever hasHeadTrackerGroup says.
            setHeadTrackerEnabled(true, gestureController, headTrackerController);
            // The tracker and the activity get the same landscape orientation, so tracking matches
            // the way the screen is drawn.
            headTrackerController.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            ((DoubleScreen) renderer.getRenderScreen()).setSingle(true);
            // Leaving VR keeps head tracking only when hasHeadTrackerGroup is true, and puts the
            // caller's activityOrientation back on both the tracker and the activity.
            setHeadTrackerEnabled(hasHeadTrackerGroup, gestureController, headTrackerController);
            headTrackerController.setScreenOrientation(activityOrientation);
            activity.setRequestedOrientation(activityOrientation);
        }
    }

    public static void setHeadTrackerEnabled(boolean enabled, GestureController gestureController, HeadTrackerController headTrackerController) {
        if (enabled) {
            // While the tracker drives the view, vertical dragging is turned off and the gesture
            // holders are cleared so the gestures do not carry leftover rotation.
            gestureController.setVerticalEnabled(false);
            gestureController.resetHolders();
            headTrackerController.setEnabled(true);
        } else {
            gestureController.setVerticalEnabled(true);
            // The tracker is switched off first, and its holders are reset after that.
            headTrackerController.setEnabled(false);
            headTrackerController.resetHolders();
        }
    }

    public static void setEffectStrategy(Insta360PanoRenderer renderer, final IRenderEffectStrategy strategy, boolean animated) {
        // true runs the switch through setRenderEffectStrategyWithAnimation; false applies the
        // strategy at once.
        if (animated) {
            renderer.setRenderEffectStrategyWithAnimation(strategy);
        } else {
            renderer.setRenderEffectStrategy(strategy);
        }
    }

    public static void setGyroManualMatrix(Matrix4 matrix, final RenderModel model) {
        // A manual gyro matrix goes into the model's pre-matrix, while setGyroAutoMatrix writes
        // the post-matrix, which the rolling-shutter disable path resets.
        model.setPreMatrix(matrix);
    }

    @Deprecated
    public static void setGyroAutoMatrix(RenderModel model, Matrix4 matrix) {
        model.setPostMatrix(matrix);
    }

    public static void setBasicAntishakeEnabled(
            final boolean enabled,
            final Insta360PanoRenderer renderer, final RenderModel renderModel,
            final VideoAntiShakeController videoAntiShakeController) {
        if (enabled) {
            // The model work runs when the renderer runs this Runnable, not during the
            // setBasicAntishakeEnabled call itself.
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    // The model is rebuilt from the current source before holders are bound, so
                    // the controller attaches to the rebuilt layers; this needs the source manager
                    // to have a current source.
                    renderModel.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                    // Spherical models bind layer 1, planar models bind the whole model, and any
                    // other model gets no holders but is still enabled and registered.
                    if (renderModel instanceof SphericalRenderModel) {
                        videoAntiShakeController.setHolders(renderModel.getLayerAt(1));
                    } else if (renderModel instanceof PlanarRenderModel) {
                        videoAntiShakeController.setHolders(renderModel);
                    }
                    videoAntiShakeController.setEnabled(enabled);
                    renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
                }
            });
        } else {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    renderer.getControllerManager().removeController(VideoAntiShakeController.class.getSimpleName());
                    // Needs a layer at index 1; its orientation returns to a new Quaternion().
                    renderModel.getLayerAt(1).setOrientation(new org.rajawali3d.math.Quaternion());
                }
            });
        }
    }

    public static void setRollingShutterAntishakeEnabled(
            final boolean enabled,
            final Insta360PanoRenderer renderer, final RenderModel renderModel,
            final VideoAntiShakeController videoAntiShakeController) {
        if (enabled) {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    // Only the three stitch models get rolling-shutter anti-shake; any other model
                    // returns without enabling or registering a controller.
                    if (!(renderModel instanceof SphericalStitchModel
                            || renderModel instanceof PlanarStitchModel
                            || renderModel instanceof ShaderPlanarStitchModel)) {
                        return;
                    }
                    renderModel.buildModel(renderer, renderer.getSourceManager().getCurrentSource());
                    videoAntiShakeController.setHolders(renderModel);
                    videoAntiShakeController.setEnabled(enabled);
                    renderer.getControllerManager().addController(VideoAntiShakeController.class.getSimpleName(), videoAntiShakeController);
                }
            });
        } else {
            renderer.internalOfferTask(new Runnable() {
                @Override
                public void run() {
                    renderer.getControllerManager().
                            removeController(VideoAntiShakeController.class.getSimpleName());

                    // Disabling clears the post-matrix to identity, whereas the basic path resets
                    // layer 1's orientation instead.
                    renderModel.setPostMatrix(new Matrix4());
                }
            });
        }
    }

    public static boolean hasLogo(RenderModel renderModel) {
        // Searches the children of the model's last node by name, not the sticker manager that
        // setLogo and removeLogo use.
        boolean hasLogo = renderModel.getLastNode().getChildByName(LOGO_NAME) != null;
        return hasLogo;
    }

    public static void removeLogo(RenderModel model) {
        model.getStickerManager().removeSticker(LOGO_NAME);
    }

    /**
     * Pano sources get a spherical sticker and others a planar one; both use the logo angle scaled
     * by 0.65 (an angle of 20 gives 13), and the same axis, rotation and alpha.
     */
    public static void setLogo(Logo logo, Context context, boolean isPanoSource, String sourceName, RenderModel renderModel, SourceType sourceType) {
        ISticker stickerItem;
        if (isPanoSource) {
            stickerItem = StickerFactory.createSphericalSticker(context, sourceName,
                    logo.getLogoResId(), logo.getAngle() * 0.65, getLogoVector(sourceType), getLogoRotation(logo, sourceType), logo.getAlpha(), true);
        } else {
            stickerItem = StickerFactory.createPlanarSticker(context, sourceName,
                    logo.getLogoResId(), logo.getAngle() * 0.65, getLogoVector(sourceType), getLogoRotation(logo, sourceType), logo.getAlpha(), true);
        }
        // Any earlier logo is removed first, so repeated calls replace it instead of adding
        // another under the same key.
        removeLogo(renderModel);
        renderModel.getStickerManager().addSticker(LOGO_NAME, stickerItem);
    }

    public static int getLogoRotation(Logo logo, SourceType sourceType) {
        int rotation;
        if (sourceType == SourceType.ONE) {
            // For ONE sources the rotation is shifted by -90, so a logo rotation of 90 becomes 0
            // and 0 becomes -90.
            rotation = logo.getRotation() - 90;
        } else {
            rotation = logo.getRotation();
        }
        return rotation;
    }

    public static Vector3 getLogoVector(SourceType sourceType) {
        Vector3 vector;
        if (sourceType == SourceType.ONE) {
            // ONE sources place the logo along the positive X axis and all others along negative
            // Y.
            vector = Vector3.X;
        } else {
            vector = Vector3.NEG_Y;
        }
        return vector;
    }

    public static SourceType getSourceType(String currentSource) {
        // The live USB stream name, compared ignoring case, is classed as DEFAULT before any
        // parsing, so ARObject.create never sees it.
        if (currentSource.equalsIgnoreCase(One2Camera.getUSBStreamName())) {
            return SourceType.DEFAULT;
        }
        ARObject object = ARObject.create(currentSource);
        // ONE needs an exact match on the camera-type constant and a USB trigger source; a match
        // on only one of them falls through to DEFAULT.
        if (object.getCameraType().equals(CAMERA_TYPE_INSTA360_ONE)) {
            if (object.getTriggerSource() == ExtraMetadata.TriggerSource.USB.getValue()) {
                return SourceType.ONE;
            }
        }
        return SourceType.DEFAULT;
    }

}
