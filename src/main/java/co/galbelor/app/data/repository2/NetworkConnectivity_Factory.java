/*
 * Supplies NetworkConnectivity through javax.inject. Each get() reads a Context from the wrapped
 * provider and constructs a new instance. The static create and newInstance give the same
 * construction without an existing factory.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

import javax.inject.Provider;

public final class NetworkConnectivity_Factory implements Provider {
  private final Provider<Context> contextProvider;

  public NetworkConnectivity_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static NetworkConnectivity_Factory create(Provider<Context> contextProvider) {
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
