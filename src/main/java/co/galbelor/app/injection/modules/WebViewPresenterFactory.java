/*
 * Builds a WebViewPresenter from a RealisticoRepository through
 * PresenterModule.createWebViewPresenter.
 */
package co.galbelor.app.injection.modules;

import co.galbelor.app.data.repository2.RealisticoRepository;

import co.galbelor.app.ui.webview.WebViewPresenter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WebViewPresenterFactory implements Provider<WebViewPresenter> {
  @Override
  public WebViewPresenter get() {
    // get() always throws an UnsupportedOperationException, so only the static create, given the
    // module and repository, yields a presenter.
    throw new UnsupportedOperationException();
  }

  public static WebViewPresenter create(PresenterModule instance, RealisticoRepository storage) {
    WebViewPresenter presenter = instance.createWebViewPresenter(storage);
    Preconditions.checkNotNullFromProvides(presenter);
    return presenter;
  }
}
