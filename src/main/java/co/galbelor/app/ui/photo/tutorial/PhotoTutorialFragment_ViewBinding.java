/*
 * Looks up the tutorial fragment's pager, dot indicator, skip button and next button in the
 * inflated layout, and nulls all four references on unbind.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.galbelor.app.R;

import com.google.android.material.button.MaterialButton;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

public class PhotoTutorialFragment_ViewBinding implements Unbinder {
    private PhotoTutorialFragment target;

    @UiThread
    public PhotoTutorialFragment_ViewBinding(PhotoTutorialFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing or the view has another type,
        // so a layout mismatch fails at bind time rather than later.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager2.class);
        target.springDotsIndicator = Utils.findRequiredViewAsType(source, R.id.spring_dots_indicator, "field 'springDotsIndicator'", SpringDotsIndicator.class);
        target.skipBtn = Utils.findRequiredViewAsType(source, R.id.skip_btn, "field 'skipBtn'", MaterialButton.class);
        target.nextBtn = Utils.findRequiredViewAsType(source, R.id.next_btn, "field 'nextBtn'", MaterialButton.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PhotoTutorialFragment target = this.target;
        // Unbinding twice throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment holds no references to the old views, and any code that touches
        // these fields must run only while the view is bound.
        target.pager = null;
        target.springDotsIndicator = null;
        target.skipBtn = null;
        target.nextBtn = null;
    }
}
