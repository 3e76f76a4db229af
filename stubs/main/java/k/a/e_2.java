// Stand-in for the SDK's 3D engine (a modified Rajawali): a buffer description (BufferInfo); calls no GL, keeps what is set. Called members only.
package k.a;

import java.nio.Buffer;

public class e_2 {
    public int a;
    public b.a b;
    public Buffer c;
    public int d;
}
