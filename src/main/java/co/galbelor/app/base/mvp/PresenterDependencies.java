/*
 * Package-private slots that injection fills; presenters reach requestManager through them.
 */
package co.galbelor.app.base.mvp;

import co.galbelor.app.util.scheduler.SchedulerProvider;

public class PresenterDependencies {
    RequestManager requestManager;
    SchedulerProvider repository;
}
