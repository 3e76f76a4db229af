// Stand-in for the SDK's 3D engine (a modified Rajawali): the raw shader loader (RawShaderLoader): reads a raw resource's text with the renderer's context; calls no GL, keeps what is set. Called members only.
package k.a.t;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

public class j_2 {
    public static WeakReference<Context> b;

    public static String a(int resourceId) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = b.get().getResources().openRawResource(resourceId);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return text.toString();
    }
}
