package co.galbelor.app.data.repository2;

import android.content.Context;

import i.a.a;

/**
 * Injection factory; each get() creates a new NetworkConnectivity from the current context.
 */
public final class NetworkConnectivity_Factory implements a {
  private final a<Context> contextProvider;

  public NetworkConnectivity_Factory(a<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static NetworkConnectivity_Factory create(a<Context> contextProvider) {
    return new NetworkConnectivity_Factory(contextProvider);
  }

  public static NetworkConnectivity newInstance(Context context) {
    return new NetworkConnectivity(context);
  }

  @Override
  public NetworkConnectivity get() {
    return newInstance(contextProvider.get());
  }
}
