/*
 * Holds a thumbnail bitmap with a heading and pitch; the values are set once in the public
 * constructor and only read afterwards through getters.
 */
package co.galbelor.app.scene;

import android.graphics.Bitmap;

public class SceneItem {
    public Double getHeading() {
        return heading;
    }

    public Double getPitch() {
        return pitch;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    private Double heading;
    private Double pitch;

    private Bitmap thumbnail;

    private SceneItem() {}

    /**
     * heading and pitch are boxed Doubles, so the getters can return null if null was passed in.
     */
    public SceneItem(Bitmap thumbnail, Double width, Double heading, Double pitch) {
        this();
        this.heading = heading;
        this.pitch = pitch;
        this.thumbnail = thumbnail;
    }
}
