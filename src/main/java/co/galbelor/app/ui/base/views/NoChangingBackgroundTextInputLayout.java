/*
 * Keeps TextInputLayout from tinting its edit text's background. Each state change or error update
 * reads the background's current color filter, lets the superclass run, and then puts the saved
 * filter back. After that, layer 0 of the background gets a 2-pixel stroke: red while a non-empty
 * error is set, dark gray otherwise. The background must be a LayerDrawable whose first layer is a
 * GradientDrawable.
 */
package co.galbelor.app.ui.base.views;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import co.galbelor.app.R;

import com.google.android.material.textfield.TextInputLayout;

public class NoChangingBackgroundTextInputLayout extends TextInputLayout {

    public NoChangingBackgroundTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the saved filter back, which may be null, and recolors the stroke. Nothing happens
     * while there is no edit text or background, as during construction.
     */
    private void applyColorFilter(ColorFilter savedFilter, boolean isError) {
        if (getEditText() != null && getEditText().getBackground() != null) {
            getEditText().getBackground().setColorFilter(savedFilter);

            Drawable result = getEditText().getBackground();
            LayerDrawable base = (LayerDrawable) result;
            GradientDrawable stroke = (GradientDrawable) base.getDrawable(0);
            if (isError) {
                stroke.setStroke(2, ContextCompat.getColor(getContext(),R.color.red));
            } else {
                stroke.setStroke(2, ContextCompat.getColor(getContext(),R.color.colorDarkGray));
            }

            getEditText().setBackground(result);
        }

    }

    private @Nullable
    ColorFilter getBackgroundDefaultColorFilter() {
        ColorFilter savedFilter = null;
        if (getEditText() != null && getEditText().getBackground() != null) {
            savedFilter = DrawableCompat.getColorFilter(getEditText().getBackground());
        }

        return savedFilter;
    }

    @Override
    protected void drawableStateChanged() {
        // The filter must be read before super runs, because the superclass may replace it.
        ColorFilter savedFilter = getBackgroundDefaultColorFilter();
        super.drawableStateChanged();

        // Always passes false here, so any state change resets the stroke to gray.
        applyColorFilter(savedFilter, false);
    }

    @Override
    public void setError(@Nullable CharSequence error) {
        ColorFilter savedFilter = getBackgroundDefaultColorFilter();
        super.setError(error);

        // Both null and an empty string count as no error, so setError("") also gives the gray
        // stroke.
        applyColorFilter(savedFilter, error != null && error.length() > 0);
    }
}
