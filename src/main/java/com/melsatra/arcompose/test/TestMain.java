/*
 * Native test entry point: loads the native libraries, recreates an empty output directory on
 * external storage, runs the native test main with the given arguments, then logs and returns its
 * result.
 */
package com.melsatra.arcompose.test;

import com.melsatra.arcompose.NativeLibsLoader;
import com.melsatra.nativeutils.Log;

import java.io.File;

public class TestMain {
    private static final String TEST_OUT_PATH = "/sdcard/arcompose_out";

    static {
        // Loads the libraries before nativeMain can be called.
        NativeLibsLoader.load();
    }

    private static native int nativeMain(String[] args);

    private static void cleanOutput() {
        deleteDirectory(new File(TEST_OUT_PATH));
        new File(TEST_OUT_PATH).mkdirs();
        // The result of mkdirs is ignored; this directory check decides, and a failure stops the
        // run.
        if (!new File(TEST_OUT_PATH).isDirectory()) {
            throw new RuntimeException("cannot create directory: " + TEST_OUT_PATH);
        }
    }

    public static boolean deleteDirectory(File file) {
        if (file.exists()) {
            File[] files = file.listFiles();
            if (null != files) {
                for (File file1 : files) {
                    if (file1.isDirectory()) {
                        deleteDirectory(file1);
                    }
                    else {
                        file1.delete();
                    }
                }
            }
        }
        // Returns false if the path did not exist or could not be deleted.
        return (file.delete());
    }

    public static int main(String[] args) {
        TestMain.cleanOutput();
        int ret = nativeMain(args);
        Log.i("test", "test result: " + ret);
        return ret;
    }
}
