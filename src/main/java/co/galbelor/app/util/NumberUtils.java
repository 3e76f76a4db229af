/*
 * Rounds a double to a given number of decimal places with half-up rounding, and rejects a
 * negative count.
 */
package co.galbelor.app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {
    public static double round(double number, int decimalPlaces) {
        if (decimalPlaces < 0)
            throw new IllegalArgumentException();

        // new BigDecimal(double) takes the exact binary value, so 2.675, stored as slightly below
        // that, rounds to 2.67, not 2.68.
        BigDecimal bd = new BigDecimal(number);
        bd = bd.setScale(decimalPlaces, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
