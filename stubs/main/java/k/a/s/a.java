// Stand-in for the SDK's 3D engine (a modified Rajawali): the scene graph's sorter; calls no GL, keeps what is set. Called members only.
package k.a.s;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class a<T> {
    public void sort(List<T> list, Comparator<T> comparator) {
        Collections.sort(list, comparator);
    }
}
