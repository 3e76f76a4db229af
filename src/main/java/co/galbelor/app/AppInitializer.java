/*
 * Provides a static init entry point that receives the Application instance.
 */
package co.galbelor.app;

import android.app.Application;

public class AppInitializer {

    public static void init(Application context) {
    }
}
