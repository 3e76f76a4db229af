/*
 * Fragment base that releases the view bindings held in unbinder when the view is destroyed, if a
 * subclass has set one.
 */
package co.galbelor.app.base.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import butterknife.Unbinder;

public class ButterKnifeFragment extends app.fragment.base.ContextAwareFragment {

	protected Unbinder unbinder;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (unbinder != null) unbinder.unbind();
	}
}
