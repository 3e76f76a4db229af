/*
 * Named pair of show and hide actions that RequestManager runs around a request; the name appears
 * only in log lines. empty returns a new no-op pair on each call.
 */
package co.galbelor.app.base.mvp;

import io.reactivex.functions.Action;

public class Loader {
	final String name;
	public final Action showAction;
	public final Action hideAction;

	private Loader(String name, Action showAction, Action hideAction) {
		this.name = name;
		this.showAction = showAction;
		this.hideAction = hideAction;
	}

	public static Loader create(String name, Action show, Action hide) {
		return new Loader(name, show, hide);
	}

	public static Loader empty() {
		return new Loader("EMPTY", () -> {
		}, () -> {
		});
	}
}
