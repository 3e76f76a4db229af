/*
 * Animator update listener whose callback ignores every frame it receives.
 */
package co.galbelor.app.menuicon;

import android.animation.ValueAnimator;

class IconAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
