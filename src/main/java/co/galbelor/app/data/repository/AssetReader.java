package co.galbelor.app.data.repository;

import android.content.Context;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AssetReader {

    final private Context context;

    public AssetReader(Context context) {
        this.context = context;
    }

    /**
     * readLine() strips every line ending and the loop adds '\n' after each line, the last
     * included. Example: "a\r\nb" is emitted as "a\nb\n". Bytes decode with the platform default
     * charset.
     */
    private void emitAsset(String assetPath, SingleEmitter<String> emitter) throws IOException {
        // Create a InputStream to read the asset into.
        InputStream iS;

        iS = context.getAssets().open(assetPath);

        /*
         * We have to read the asset file in a one line at a time.
         * We create a BufferedReader that is wrapping an InputStreamReader
         * That is wrapping our InputStream.
         */
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(iS));

        // We make a String to put each line of the file into.
        String line;

        // A buffer to append the lines to a single string
        StringBuilder buf = new StringBuilder();

        // Loop through the asset file line by line.
        try {
            while ((line = bufferedReader.readLine()) != null) {
                buf.append(line);
                buf.append('\n');
            }
        } finally {
            bufferedReader.close();
        }

        emitter.onSuccess(buf.toString());
    }

    public Single<String> readAsset(String assetPath) {
        // An IOException from emitAsset propagates out of this lambda instead of reaching
        // onSuccess.
        return Single.create(emitter -> emitAsset(assetPath, emitter));
    }
}
