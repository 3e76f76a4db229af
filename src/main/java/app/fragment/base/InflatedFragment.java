/*
 * Fragment whose view is one layout, inflated from a fixed resource id and kept in rootView.
 */
package app.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * @description 单个视图布局的Fragment
 */
public class InflatedFragment extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent the inflated view is not attached to container; the fragment
        // framework adds the returned view itself.
        rootView = inflater.inflate(2131427379, null);
        return rootView;
    }
}
