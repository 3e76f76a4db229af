/*
 * Holds the integer resource ID constant for the app_name string.
 */
package com.clj.fastble;

public final class R$string {
    public static final int app_name = 2131689530;

    private R$string() {
    }
}
