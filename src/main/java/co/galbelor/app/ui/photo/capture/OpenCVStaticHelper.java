/*
 * Loads the OpenCV native libraries and logs each step to Crashlytics. initOpenCV first loads a
 * helper library and asks it, through the native getLibraryList, for a semicolon-separated list of
 * libraries. loadDependencies then loads every listed library, or, when the list is empty, tries a
 * fixed series of names in turn. loadLibrary wraps System.loadLibrary and turns a link error into
 * false.
 */
package co.galbelor.app.ui.photo.capture;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.StringTokenizer;

import co.galbelor.app.AppUtils;

public class OpenCVStaticHelper {

    public static boolean initOpenCV() {
        AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Trying to get library list");
        String libraryList = "";
        try {
            System.loadLibrary("opencv_info");
            // If opencv_info cannot be loaded, the list stays empty and loadDependencies falls
            // back to the fixed names.
            libraryList = getLibraryList();
        } catch (UnsatisfiedLinkError e) {
            Log.e("OpenCVStaticHelper", "OpenCV error: Cannot load info library for OpenCV");
        }
        AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Library list: \"" + libraryList + "\"");
        AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "First attempt to load libs");
        boolean result = loadDependencies(libraryList);
        if (result) {
            AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "First attempt to load libs is OK");
        } else {
            AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "First attempt to load libs fails");
            // Failure is reported as a non-fatal exception because the method returns false rather
            // than throwing.
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("OpenCV lib load error"));
        }
        return result;
    }

    private static boolean loadDependencies(String libraryList) {
        AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Trying to init OpenCV libs");
        if ((libraryList != null) && (libraryList.length()) != 0) {
            AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Trying to load libs by dependency list");
            // StringTokenizer skips empty tokens, so "a;;b" yields only a and b.
            StringTokenizer tok = new StringTokenizer(libraryList, ";");
            boolean result = true;
            while (tok.hasMoreTokens()) {
                String lib = tok.nextToken();
                // With &=, the loop keeps loading the remaining libraries after a failure, and the
                // result is true only if every token loaded. For example, "a;b" where b fails
                // returns false even though a stays loaded.
                result &= loadLibrary(lib);
            }
            return result;
        } else {
            // No dependency list available: try the known library names in turn
            boolean result = loadLibrary("opencv_java3");
            // Each later name is tried only while no earlier one has loaded, so the first success
            // stops the chain.
            if (!result)
                result = loadLibrary("opencv_java310");
            if (!result)
                result = loadLibrary("libopencv_java3");
            if (!result)
                result = loadLibrary("libopencv_java310");

            return result;
        }
    }

    private static boolean loadLibrary(String Name) {
        AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Trying to load library " + Name);
        boolean result = true;
        try {
            System.loadLibrary(Name);
            AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Library " + Name + " loaded");
        } catch(UnsatisfiedLinkError e) {
            AppUtils.logCrashlyticsMessage("OpenCVStaticHelper", "Cannot load library \"" + Name + "\"");
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    private static native String getLibraryList();
}
