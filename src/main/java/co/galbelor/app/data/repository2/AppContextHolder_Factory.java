/*
 * Supplies AppContextHolder instances through javax.inject. Each get() pulls a Context from the
 * wrapped provider and builds a new holder, so nothing is cached. The static create and
 * newInstance methods give the same two steps without an instance.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

import javax.inject.Provider;

public final class AppContextHolder_Factory implements Provider {
  private final Provider<Context> contextProvider;

  public AppContextHolder_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static AppContextHolder_Factory create(Provider<Context> contextProvider) {
    return new AppContextHolder_Factory(contextProvider);
  }

  public static AppContextHolder newInstance(Context context) {
    return new AppContextHolder(context);
  }

  @Override
  public AppContextHolder get() {
    return newInstance(contextProvider.get());
  }
}
