/*
 * Static setters that let code outside this package fill the package-private fields of
 * PresenterDependencies.
 */
package co.galbelor.app.base.mvp;

import co.galbelor.app.util.scheduler.SchedulerProvider;

public final class PresenterDependenciesKt {
	public static void setRequestManager(PresenterDependencies dependencies, RequestManager requestManager) {
		dependencies.requestManager = requestManager;
	}

	public static void setRepository(PresenterDependencies dependencies, SchedulerProvider repository) {
		dependencies.repository = repository;
	}
}
