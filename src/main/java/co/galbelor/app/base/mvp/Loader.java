package co.galbelor.app.base.mvp;

import g.a.o.a;

/**
 * Named show and hide actions that RequestManager runs around a request.
 */
public class Loader {
	final String name;
	public final a showAction;
	public final a hideAction;

	private Loader(String name, a showAction, a hideAction) {
		this.name = name;
		this.showAction = showAction;
		this.hideAction = hideAction;
	}

	public static Loader create(String name, a show, a hide) {
		return new Loader(name, show, hide);
	}

	/**
	 * Both actions do nothing, for requests that show no progress.
	 */
	public static Loader empty() {
		return new Loader("EMPTY", () -> {
		}, () -> {
		});
	}
}
