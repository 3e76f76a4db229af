/*
 * Fills a PresenterDependencies object with a new RequestManager and a scheduler, both taken from
 * the AppComponent it was built with. The component is made through its Builder, which needs an
 * AppComponent before build.
 */
package co.galbelor.app.di.component;

import co.galbelor.app.base.mvp.PresenterDependencies;
import co.galbelor.app.base.mvp.PresenterDependenciesKt;
import co.galbelor.app.base.mvp.RequestManager;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.Preconditions;

public final class FeatureComponentImpl implements FeatureComponent {
  private final AppComponent appComponent;

  private FeatureComponentImpl(AppComponent appComponentParam) {
    this.appComponent = appComponentParam;
  }

  @Override
  public void inject(PresenterDependencies presenterDependencies) {
    injectView(presenterDependencies);
  }

  @CanIgnoreReturnValue
  private PresenterDependencies injectView(PresenterDependencies instance) {
    // A new RequestManager is made on each injection. With AppComponentImpl it wraps the same
    // memoized scheduler that setRepository receives.
    PresenterDependenciesKt.setRequestManager(instance, createSessionRequest());
    // checkNotNullFromComponent throws NullPointerException if the app component returns null.
    PresenterDependenciesKt.setRepository(instance, Preconditions.checkNotNullFromComponent(appComponent.getConfig()));
    return instance;
  }

  private RequestManager createSessionRequest() {
    return new RequestManager(Preconditions.checkNotNullFromComponent(appComponent.getConfig()));
  }

  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Rejects a null argument with NullPointerException.
     */
    public Builder setAppComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    public FeatureComponent build() {
      // Throws IllegalStateException when setAppComponent was never called.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new FeatureComponentImpl(appComponent);
    }
  }
}
