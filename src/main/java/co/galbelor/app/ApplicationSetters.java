/*
 * Assigns the settings provider and WorkManager configuration directly into fields of the
 * application object, one field per setter.
 */
package co.galbelor.app;

import androidx.work.Configuration;

/**
 * Injects dependencies into the fields of {@link RealisticoApplication}.
 */
public final class ApplicationSetters {

  public static void setAppComponent(final RealisticoApplication t,
      final RealmProvider settings) {
    t.settings = settings;
  }

  public static void setWorkConfiguration(final RealisticoApplication t,
      final Configuration workConfiguration) {
    t.workConfiguration = workConfiguration;
  }
}
