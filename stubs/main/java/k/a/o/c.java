// Stand-in for the SDK's 3D engine (a modified Rajawali): a post-processing component (IPostProcessingComponent); calls no GL, keeps what is set. Called members only.
package k.a.o;

public interface c {
    void setRotated(boolean rotated);
}
