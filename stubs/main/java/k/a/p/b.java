// Stand-in for the SDK's 3D engine (a modified Rajawali): the full-screen quad the post-processing passes draw (ScreenQuad); calls no GL, keeps what is set. Called members only.
package k.a.p;

public class b extends k.a.c {
}
