/*
 * Contract for filling the fields of a PresenterDependencies object.
 */
package co.galbelor.app.di.component;

import co.galbelor.app.base.mvp.PresenterDependencies;

public interface FeatureComponent {

    void inject(PresenterDependencies presenterDependencies);

}
