/*
 * Supplies a new CameraClient on each get call by taking one value from each of its four providers
 * and passing them to the CameraClient constructor in the same order. create builds the factory
 * from the providers, and provide builds a client directly from already resolved values, which get
 * itself uses.
 */
package co.galbelor.app.data.repository2;

import android.content.Context;

import co.galbelor.app.data.repository.ApiService;
import co.galbelor.app.util.HostOverrideInterceptor;

import javax.inject.Provider;

public final class CameraClientFactory implements Provider<CameraClient> {
    private final Provider<Context> context;
    private final Provider<ApiService> apiService;
    private final Provider<HostOverrideInterceptor> hostOverrideInterceptor;
    private final Provider<RealisticoRepository> configRepository;

    public CameraClientFactory(Provider<Context> context, Provider<ApiService> apiService, Provider<HostOverrideInterceptor> hostOverrideInterceptor, Provider<RealisticoRepository> configRepository) {
        this.context = context;
        this.apiService = apiService;
        this.hostOverrideInterceptor = hostOverrideInterceptor;
        this.configRepository = configRepository;
    }

    public static CameraClientFactory create(Provider<Context> context, Provider<ApiService> apiService, Provider<HostOverrideInterceptor> hostOverrideInterceptor, Provider<RealisticoRepository> configRepository) {
        return new CameraClientFactory(context, apiService, hostOverrideInterceptor, configRepository);
    }

    public static CameraClient provide(Context context, ApiService apiService, HostOverrideInterceptor hostOverrideInterceptor, RealisticoRepository configRepository) {
        return new CameraClient(context, apiService, hostOverrideInterceptor, configRepository);
    }

    @Override
    public CameraClient get() {
        // Each call resolves the providers again and returns a new CameraClient, so clients from
        // separate calls do not share connection or session state.
        return provide(context.get(), apiService.get(), hostOverrideInterceptor.get(), configRepository.get());
    }
}
