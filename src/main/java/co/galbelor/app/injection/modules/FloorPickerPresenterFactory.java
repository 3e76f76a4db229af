/*
 * Supplies a FloorPickerPresenter: each get resolves a HouseRepository from its provider and
 * passes it to PresenterModule.createFloorPickerPresenter through the static provide method.
 * Nothing is cached, so every get returns what the module builds.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.ui.floorpicker.FloorPickerPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class FloorPickerPresenterFactory implements Provider {
  private final PresenterModule module;

  private final Provider<HouseRepository> repositoryProvider;

  public FloorPickerPresenterFactory(PresenterModule module,
      Provider<HouseRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FloorPickerPresenter get() {
    return provideFloorPickerPresenter(module, repositoryProvider.get());
  }

  public static FloorPickerPresenter provideFloorPickerPresenter(PresenterModule instance,
      HouseRepository repository) {
    FloorPickerPresenter presenter = instance.createFloorPickerPresenter(repository);
    // Throws NullPointerException if the module method returned null, as Dagger requires of a
    // non-nullable provides method.
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
