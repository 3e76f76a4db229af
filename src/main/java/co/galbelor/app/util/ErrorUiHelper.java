/*
 * Turns an error into a user-facing message and shows it in a long snackbar with the error
 * background colour, and also holds formatting helpers for byte sizes, decimals and dp-to-pixel
 * conversion. showError picks the text in one of three ways: a network exception by its error
 * type, an API exception by its HTTP status, or two app exception types by their own message.
 * Anything else gets the generic string. The result then goes to showSnackbar, which needs the
 * activity's layout to contain a view with id app_container.
 */
package co.galbelor.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import co.galbelor.app.R;
import co.galbelor.app.data.OSCCameraWaitException;
import co.galbelor.app.data.RealisticoGenericException;
import co.galbelor.app.data.datasources.base.ApiException;
import co.galbelor.app.data.datasources.base.NetworkException;

import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

public class ErrorUiHelper {
    /**
     * Picks the largest unit, in steps of 1024, that the value reaches, divides by it and formats
     * with up to two decimals: 1536 gives "1.5 Kb" and 1048576 gives "1 Mb". A negative value
     * falls into this first branch, so -5 gives "-5 byte".
     */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return formatDecimal(bytes) + " byte";
        } else if (bytes >= 1024 && bytes < (1024 * 1024)) {
            return formatDecimal(((double) bytes) / 1024) + " Kb";
        } else if (bytes >= (1024 * 1024) && bytes < (1024 * 1024 * 1024)) {
            return formatDecimal(((double) bytes) / (1024 * 1024)) + " Mb";
        } else if (bytes >= (1024 * 1024 * 1024) && bytes < (1024L * 1024L * 1024L * 1024L)) {
            return formatDecimal(((double) bytes) / (1024 * 1024 * 1024)) + " Gb";
        } else if (bytes >= 1024L * 1024L * 1024L * 1024L && bytes < 1024L * 1024L * 1024L * 1024L * 1024L) {
            return formatDecimal(((double) bytes) / (1024L * 1024L * 1024L * 1024L)) + " Tb";
        } else if (bytes >= 1024L * 1024L * 1024L * 1024L * 1024L && bytes < 1024L * 1024L * 1024L * 1024L * 1024L * 1024L) {
            return formatDecimal(((double) bytes) / (1024L * 1024L * 1024L * 1024L * 1024L)) + " Pb";
        } else if (bytes >= 1024L * 1024L * 1024L * 1024L * 1024L * 1024L) {
            return formatDecimal(((double) bytes) / (1024L * 1024L * 1024L * 1024L * 1024L * 1024L)) + " Eb";
        }

        return "???";
    }

    public static float dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // DENSITY_DEFAULT is 160 dpi. The float cast prevents integer division, so 240 dpi scales
        // by 1.5, not 1, and 16 dp at 480 dpi gives 48 px.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    public static String formatDecimal(double number) {
        // "#.##" keeps at most two fraction digits and drops trailing zeros: 2.0 gives "2" and
        // 1.256 gives "1.26". It uses the default locale's decimal separator.
        return new DecimalFormat("#.##").format(number);
    }

    private static @StringRes
    int getApiErrorMessageRes(ApiException e) {
        // Any status not listed here, for example 502, falls through to the generic message.
        switch (e.getStatusCode()) {
            case 400:
                return R.string.error_bad_request;
            case 401:
                return R.string.error_unauthorized;
            case 403:
                return R.string.error_forbidden;
            case 404:
                return R.string.error_not_found;
            case 406:
                return R.string.error_not_acceptable;
            case 500:
                return R.string.error_internal_server;
            default:
                return R.string.error_generic;
        }
    }

    private static int getNetworkErrorMessageRes(NetworkException e) {
        // Only TIMEOUT and NO_NETWORK get their own text; every other type gets the general
        // network text.
        switch (e.getErrorType()) {
            case TIMEOUT:
                return R.string.error_generic_network_timeout;
            case NO_NETWORK:
                return R.string.error_generic_no_network;
            default:
                return R.string.error_generic_network;
        }
    }

    public static void showSnackbar(Activity activity, String message) {
        // The snackbar attaches to this view, so the layout must contain app_container.
        View rootView = activity.findViewById(R.id.app_container);
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_LONG);
        View view = snackbar.getView();
        view.setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_error));
        // The text view is looked up by the Material library's id, and the line limit is applied
        // only when it is found; four lines let longer messages wrap.
        TextView textView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(4);  // show multiple line
        }
        snackbar.show();
    }

    public static void showError(Activity activity, Throwable error) {
        String message = null;
        // Stays generic for any unmatched Throwable, including a null error, because instanceof is
        // false for null.
        int messageRes = R.string.error_generic;
        if (error instanceof NetworkException) {
            messageRes = getNetworkErrorMessageRes((NetworkException) error);
        } else if (error instanceof ApiException) {
            messageRes = getApiErrorMessageRes((ApiException) error);
        } else if (error instanceof OSCCameraWaitException) {
            // If either app exception has a null message, message stays null and the generic
            // string below is used instead.
            message = error.getMessage();
        } else if (error instanceof RealisticoGenericException) {
            message = error.getMessage();
        }

        if (message == null) {
            message = activity.getString(messageRes);
        }

        showSnackbar(activity, message);
    }
}
