/*
 * Stand-in for EDTextView of the elpdroid widget library, which is not published: a TextView that
 * layouts name by this class.
 */
package it.elipse.elpdroid.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EDTextView extends AppCompatTextView {

    public EDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
