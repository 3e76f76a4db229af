// Stand-in for the SDK's 3D engine (a modified Rajawali): a listener of the frame rate (OnFPSUpdateListener); calls no GL, keeps what is set. Called members only.
package k.a.t;

public interface a {
    void onFPSUpdate(double fps);
}
