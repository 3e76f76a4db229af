package co.galbelor.app.data.repository2;

import android.content.Context;

import i.a.a;

/**
 * Injection factory; each get() creates a new AppContextHolder from the current context.
 */
public final class AppContextHolder_Factory implements a {
  private final a<Context> contextProvider;

  public AppContextHolder_Factory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static AppContextHolder_Factory create(a<Context> contextProvider) {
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
