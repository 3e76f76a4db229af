/*
 * Accepts an Android Context in its constructor but keeps no reference to it.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

public final class AppContextHolder {
    public AppContextHolder(Context context) {}
}
