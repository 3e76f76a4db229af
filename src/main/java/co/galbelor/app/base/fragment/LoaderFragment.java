/*
 * Shows a bundled HTML page from the app's assets in a WebView with a transparent background, as
 * the whole content of this fragment.
 */
package co.galbelor.app.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import co.galbelor.app.R;

public class LoaderFragment extends Fragment {

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so layout params from the container are not applied to the
		// root view.
		rootView = inflater.inflate(R.layout.activity_loader, null);

		WebView web = rootView.findViewById(R.id.loaderBar);
		web.setBackgroundColor(Color.TRANSPARENT);
		web.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		String uri = "file:///android_asset/loader.html";
		web.loadUrl(uri);

		return rootView;
	}

}
