/*
 * Stand-in for the app's panorama renderer (an OpenGL view that cannot run here): a plain view that
 * holds the texture it is given and shows its image flat; it does not render the panorama.
 */
package co.galbelor.app.photoUtils.glview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import co.galbelor.app.scene.InertiaMode;
import co.galbelor.app.scene.SceneItem;

public class GLPhotoView extends AppCompatImageView {

    private SceneItem texture;

    public GLPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean hasTexture() {
        return texture != null;
    }

    public void setTexture(SceneItem sceneItem) {
        texture = sceneItem;
        setImageBitmap(sceneItem.getThumbnail());
    }

    /** The renderer's inertia when the panorama is dragged; this view does not rotate. */
    public void setmRotateInertia(InertiaMode inertia) {
    }

    /** A renderer pauses and resumes its drawing thread here; this view has none. */
    public void onPause() {
    }

    public void onResume() {
    }
}
