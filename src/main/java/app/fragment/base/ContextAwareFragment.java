/*
 * Holds the attached Context and Activity for subclasses; onAttach sets them and onDetach sets
 * both back to null.
 */
package app.fragment.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class ContextAwareFragment extends Fragment {

    protected Context context;

    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the first context since the last detach is kept, and onDetach nulls it, so a later
        // attach stores the new one.
        if (this.context == null) {
            this.context = context;
        }

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
        activity = null;
    }
}
