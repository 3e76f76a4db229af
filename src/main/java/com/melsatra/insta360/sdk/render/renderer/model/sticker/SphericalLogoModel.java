/*
 * Builds and draws a logo as a textured sphere mesh laid over a spherical view, with each vertex's
 * texture coordinate set on a disc inside the texture. initModel copies the pre and post matrices
 * from a target model and builds the geometry once. initMaterial builds the shader material once,
 * and its uniform callback reads this object's fields on every call. So setAngle,
 * setRotationAndUpdate, setRotationCenter and the matrix setters change later draws without
 * rebuilding anything. Picking, touch handling and screen-rect queries all opt out, so the logo
 * can never be selected or dragged.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.opengl.GLES30;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.Stack;

import org.rajawali3d.math.Matrix4;

import org.rajawali3d.materials.textures.ATexture;

public class SphericalLogoModel extends SphericalStickerModel {
    
    private static final String TAG = SphericalLogoModel.class.getSimpleName();
    
    /**
     * Starts as identity and is replaced by setRotationCenter; it is pushed to the shader as
     * uOffsetMatrix.
     */
    protected Matrix4 offsetMatrix = new Matrix4();
    
    public SphericalLogoModel(String sceneName, float radius, int segments,
                              int textureWidth, int textureHeight, float textureRadius,
                              double angle, float rotation, float alpha, ATexture texture) {
        super(sceneName, radius, segments, textureWidth, textureHeight, textureRadius, angle, rotation, alpha, texture);
        // Mirrors X and turns the mesh 90 degrees about Y to line up with the view; double-sided
        // drawing keeps the faces visible from inside the sphere.
        setScaleX(-1);
        rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, 90.0);
        setDoubleSided(true);
    }
    
    @Override
    public boolean isLogoMode() {
        return true;
    }
    
    @Override
    protected void setAngle(double angle) {
        Log.i("SphericalSticker", "angle:" + angle);
        // Stored in radians for the shader, and getAngle converts back, so 90 degrees is held as
        // about 1.5708 and read back as 90.
        this.angleRadians = (float) Math.toRadians(angle);
    }
    
    @Override
    public double getAngle() {
        return Math.toDegrees(this.angleRadians);
    }
    
    @Override
    public float getCenterTheta() {
        // The exact-equality check makes only a centre of exactly +Y or -Y give -90; any other
        // centre gives 180 when x is negative and 0 otherwise, including x of 0.
        if (rotationCenter.equals(org.rajawali3d.math.vector.Vector3.Y) || rotationCenter.equals(org.rajawali3d.math.vector.Vector3.NEG_Y)) {
            return -90f;
        } else {
            return rotationCenter.x < 0 ? 180 : 0;
        }
    }
    
    @Override
    public Matrix4 getPostMatrix() {
        return postMatrix;
    }
    
    @Override
    public Matrix4 getPreMatrix() {
        return preMatrix;
    }
    
    @Override
    public void initMaterial() {
        // The materialReady guard makes this a one-time build, and the frame counter restarts with
        // each new material.
        if (!materialReady) {
            frameCounter = 0;
            materialReady = true;
            k.a.m.f.e_2 vertShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
            final Matrix4 mRotationYMatrix = new Matrix4();
            // Fixed at build time and captured by the callback below, so this -90 degree Y turn is
            // the same for every draw.
            mRotationYMatrix.rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, -90);
            k.a.m.f.c fragShader = new k.a.m.f.c(R.raw.simple_spherical_logo_shader) {
                @Override
                public void applyParams() {
                    // Each value is read from the fields when the callback runs, so a later
                    // setPreMatrix or rotation change reaches the next draw without rebuilding the
                    // material.
                    super.applyParams();
                    setUniform1i("uFrameCounter", frameCounter);
                    setUniform1f("uCircleWidth", textureWidth * 1.0f);
                    setUniform1f("uCircleHeight", textureHeight * 1.0f);
                    setUniform1f("uCircleRadius", textureRadius * 1.0f);
                    setUniform1f("uRotation", rotation * 1.0f);
                    setUniform1f("uAngle", angleRadians * 1.0f);
                    setUniformMatrix4fv("uMatrix", mRotationYMatrix.getFloatValues());
                    setUniformMatrix4fv("uPreMatrix", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostMatrix", postMatrix.getFloatValues());
                    setUniform1f("uAlpha", shaderAlpha * 1.0f);
                    setUniformMatrix4fv("uOffsetMatrix", offsetMatrix.getFloatValues());
                    setUniform1f("uCenterTheta", getCenterTheta());
                    setUniform1i("uHorizontalMirrorImage", 0);
                }
            };
            k.a.m.a renderContext = new k.a.m.a(sceneName, vertShader, fragShader);
            vertShader.setNeedsBuild(false);
            fragShader.setNeedsBuild(false);
            renderContext.w(0.0f);
            renderContext.u(0);
            // If attaching the texture throws, the error is only logged and the material is still
            // set.
            try {
                renderContext.c(this.texture);
            } catch (ATexture.b e1) {
                Log.e(TAG, e1.getMessage());
            }
            setMaterial(renderContext);
        }
    }
    
    @Override
    public void initModel(RenderModel targetStickerModel) {
        if (!modelReady) {
            // Cloning gives this model its own matrices, so later changes to the target's matrices
            // do not move the logo until the setters are called.
            preMatrix = targetStickerModel.getPreMatrix().clone();
            postMatrix = targetStickerModel.getPostMatrix().clone();
            buildGeometry();
            modelReady = true;
        }
    }
    
    @Override
    public void updateVertices() {
    }
    
    @Override
    public boolean contains(int[] screenSize, float pickX, float pickY, org.rajawali3d.math.vector.Vector3 picked) {
        return false;
    }
    
    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {
        return false;
    }
    
    @Override
    public int onAreaTouched(MotionEvent event, RenderModel contextStickerModel, int[] screenSize) {
        return 0;
    }
    
    @Override
    public void setPostMatrix(Matrix4 postmatrix) {
        this.postMatrix = postmatrix;
    }
    
    @Override
    public void setPreMatrix(Matrix4 premMatrix) {
        this.preMatrix = premMatrix;
    }
    
    @Override
    public void setRotationAndUpdate(float rotationAngle) {
        // Wraps into 0 to 360 for inputs from -360 upward: -90 becomes 270 and 450 becomes 90.
        rotation = (rotationAngle + 360) % 360;
    }
    
    @Override
    public void setUnselected() {
    }
    
    @Override
    protected void updateUVs() {
    }
    
    @Override
    public void setRotationCenter(org.rajawali3d.math.vector.Vector3 rotationCenter) {
        // A copy is kept so that later changes to the caller's vector do not alter the stored
        // centre.
        this.rotationCenter = new org.rajawali3d.math.vector.Vector3(rotationCenter.x, rotationCenter.y, rotationCenter.z);
        // The quaternion turns the centre direction onto +Y; its matrix becomes the offset the
        // shader applies.
        org.rajawali3d.math.Quaternion quatFrom = org.rajawali3d.math.Quaternion.createFromRotationBetween(this.rotationCenter, org.rajawali3d.math.vector.Vector3.Y);
        quatFrom.normalize();
        this.offsetMatrix = quatFrom.toRotationMatrix();
    }
    
    @Override
    protected void buildGeometry() {
        int latitudeBands = segments;
        // Half as many rings as segments, since rings span only 180 degrees while segments go all
        // the way around.
        int longitudeBands = (int) (latitudeBands / 2f);
        
        // For example, 32 segments gives 16 rings and 33 times 17, which is 561 vertices, so 1683
        // floats each for positions and normals.
        int vertexCount = (latitudeBands + 1) * (longitudeBands + 1);
        int vertexDataSize = vertexCount * 3;
        
        float[] vertices = new float[vertexDataSize];
        float[] normals = new float[vertexDataSize];
        // Room for two triangles per quad, 3072 indices for 32 segments; the pole rows write only
        // one triangle per quad.
        int[] indices = new int[2 * longitudeBands * latitudeBands * 3];
        
        fillSphereVertices(longitudeBands, vertices, normals, indices);
        
        // Two floats per vertex, for 561 vertices that is 1122.
        if (uvEnabled) {
            int n = vertexCount * 2;
            allocateUVs(longitudeBands, n);
        }
        
        float[] colors = null;
        // Every vertex gets opaque white, so the texture colour is passed through unchanged.
        if (colorEnabled) {
            colors = new float[vertexCount * 4];
            int i = 0;
            while (i < colors.length) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
                i += 4;
            }
        }
        
        setData(vertices, GLES30.GL_STATIC_DRAW, normals, GLES30.GL_STATIC_DRAW, uvs, GLES30.GL_STREAM_DRAW,
                colors, GLES30.GL_STATIC_DRAW, indices, GLES30.GL_STATIC_DRAW, true);
    }
    
    private void fillSphereVertices(int longitudeBands, float[] vertices, float[] normals, int[] indices) {
        int vertexIndex = 0;
        int indexIndex = 0;
        
        // Each ring runs from the top pole at theta 0 to the bottom pole at theta pi, and each
        // ring has segments plus one vertices so the seam is duplicated.
        for (int lat = 0; lat <= longitudeBands; lat++) {
            float theta = lat * (float) Math.PI / longitudeBands;
            float sinTheta = (float) Math.sin(theta);
            float cosTheta = (float) Math.cos(theta);
            
            float y = radius * cosTheta;
            float len = radius * sinTheta;
            // Every vertex lies at distance radius from the centre, so scaling by 1/radius gives a
            // unit normal.
            float inverseLength = 1f / radius;
            
            for (int lon = 0; lon <= segments; lon++) {
                float phi = lon * (float) (2 * Math.PI) / segments;
                float sinPhi = (float) Math.sin(phi);
                float cosPhi = (float) Math.cos(phi);
                
                float x = cosPhi * len;
                float z = sinPhi * len;

                // Normals and positions share one running index, three floats per vertex, so both
                // arrays stay in step.
                normals[vertexIndex++] = x * inverseLength;
                vertices[vertexIndex - 1] = x;
                normals[vertexIndex++] = y * inverseLength;
                vertices[vertexIndex - 1] = y;
                normals[vertexIndex++] = z * inverseLength;
                vertices[vertexIndex - 1] = z;

                // Each vertex after the first row and column closes a quad with the previous ring
                // and column; the quad's indices come from row times (segments + 1) plus column.
                if (lon > 0 && lat > 0) {
                    int first = (lat) * (segments + 1) + lon;
                    int second = (lat) * (segments + 1) + lon - 1;
                    int third = (lat - 1) * (segments + 1) + lon - 1;
                    int fourth = (lat - 1) * (segments + 1) + lon;
                    
                    // Vertices of a pole row all lie at one point, so a single triangle is emitted
                    // there instead of a degenerate one.
                    if (lat == longitudeBands) {
                        indices[indexIndex++] = first;
                        indices[indexIndex++] = third;
                        indices[indexIndex++] = fourth;
                    } else if (lat == 1) {
                        indices[indexIndex++] = first;
                        indices[indexIndex++] = second;
                        indices[indexIndex++] = third;
                    } else {
                        indices[indexIndex++] = first;
                        indices[indexIndex++] = second;
                        indices[indexIndex++] = third;
                        indices[indexIndex++] = first;
                        indices[indexIndex++] = third;
                        indices[indexIndex++] = fourth;
                    }
                }
            }
        }
    }
    
    private void allocateUVs(int n, int size) {
        uvs = new float[size];
        computeUVs(n);
    }
    
    // Projects every sphere vertex onto a circle of textureRadius centred in the texture plane.
    // Pi is taken at float precision on purpose.
    private void computeUVs(int n) {
        int uvIndex = 0;
        for (int lat = 0; lat <= n; lat++) {
            // Rings use the same theta spacing as fillSphereVertices, so entry k of the UV array
            // matches ring k of the mesh.
            double theta = (double) lat / n * (float) Math.PI;
            double sinTheta = Math.sin(theta);
            double cosTheta = Math.cos(theta);
            
            // Columns run from segments down to 0, so within each ring the UVs follow the vertices
            // in reverse order, which mirrors the texture around the ring.
            for (int lon = segments; lon >= 0; lon--) {
                double phi = (double) lon / segments * (float) (2 * Math.PI);
                double sinPhi = Math.sin(phi);
                double cosPhi = Math.cos(phi);
                
                double x = cosPhi * sinTheta;
                double y = sinPhi * sinTheta;
                double z = cosTheta;
                org.rajawali3d.math.vector.Vector3 trans = new org.rajawali3d.math.vector.Vector3(x, y, z);
                // The angle around the pole, shifted by pi so that a vertex at phi 0 lands on the
                // left of the disc.
                double theta1 = (Math.atan2(trans.y, trans.x) + (float) Math.PI);
                // The distance from the disc centre grows linearly with theta: 0 at the top pole,
                // textureRadius at the bottom pole.
                double ll = (theta / (float) Math.PI * textureRadius);
                double planeX = ll * Math.cos(theta1) + textureWidth / 2d;
                double planeY = ll * Math.sin(theta1) + textureHeight / 2d;
                
                // Worked example with a 512 by 512 texture and radius 256: the middle ring at phi
                // 0 gives ll 128 and theta1 pi, so planeX is 128 and the UV is (0.25, 0.5).
                uvs[uvIndex++] = (float) planeX / textureWidth;
                uvs[uvIndex++] = (float) planeY / textureHeight;
            }
        }
    }
    
    @Override
    public synchronized Stack<org.rajawali3d.math.vector.Vector3> object3DToScreenRect(int[] screenSize, float z) {
        // Returning null gives callers no screen rectangle for the logo.
        return null;
    }
    
}
