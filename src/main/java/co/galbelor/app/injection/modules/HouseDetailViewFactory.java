/*
 * Supplies a HouseDetailPresenter: each get resolves a HouseRepository and a LocalModelSource and
 * passes them to PresenterModule.createHouseDetailView through the static provide method. The
 * factory holds no instance, so each get returns what the module builds at that moment.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository.LocalModelSource;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.ui.house.detail.views.HouseDetailPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class HouseDetailViewFactory implements Provider {
  private final PresenterModule module;

  private final Provider<HouseRepository> repositoryProvider;

  private final Provider<LocalModelSource> dataSourceProvider;

  public HouseDetailViewFactory(PresenterModule module,
      Provider<HouseRepository> repositoryProvider,
      Provider<LocalModelSource> dataSourceProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public HouseDetailPresenter get() {
    return provideHouseDetailView(module, repositoryProvider.get(), dataSourceProvider.get());
  }

  public static HouseDetailPresenter provideHouseDetailView(PresenterModule instance,
      HouseRepository repository, LocalModelSource dataSource) {
    HouseDetailPresenter presenter = instance.createHouseDetailView(repository, dataSource);
    // Throws NullPointerException if createHouseDetailView returned null, as Dagger requires of a
    // non-nullable provides method.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
