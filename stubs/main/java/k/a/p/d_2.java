// Stand-in for the SDK's 3D engine (a modified Rajawali): a plane (Plane) of a given size and segments; calls no GL, keeps what is set. Called members only.
package k.a.p;

public class d_2 extends k.a.c {
    private final float width;
    private final float height;
    private final int segmentsW;
    private final int segmentsH;

    public d_2(float width, float height, int segmentsW, int segmentsH) {
        this.width = width;
        this.height = height;
        this.segmentsW = segmentsW;
        this.segmentsH = segmentsH;
    }
}
