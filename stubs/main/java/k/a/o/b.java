// Stand-in for the SDK's 3D engine (a modified Rajawali): a post-processing pass (IPass) and its kinds; calls no GL, keeps what is set. Called members only.
package k.a.o;

public interface b extends c {
    enum a {
        RENDER, EFFECT, MASK, CLEAR
    }
}
