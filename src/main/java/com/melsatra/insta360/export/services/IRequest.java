package com.melsatra.insta360.export.services;

/**
 * An export request as the service and the manager see it: its id, and how the service shows
 * itself while the request runs (null title or content means the defaults).
 */
interface IRequest {

    String getId();

    boolean isForegroundTask();

    String notificationTitle();

    String notificationContent();
}
