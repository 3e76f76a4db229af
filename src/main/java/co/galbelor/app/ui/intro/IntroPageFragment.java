/*
 * Shows one intro slide: an image and a centered text, both taken from the arguments set by
 * newInstance.
 */
package co.galbelor.app.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.ButterKnifeFragment;

public class IntroPageFragment extends ButterKnifeFragment {

    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.center_text_view)
    TextView centerTextView;

    public static IntroPageFragment newInstance(int image, String centerText) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        // The image is a drawable resource id. It is kept in the arguments bundle with the text,
        // so both survive fragment recreation.
        args.putInt("ARG_IMAGE", image);
        args.putString("ARG_CENTER_TEXT", centerText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro_page, container, false);
        // Views must be bound before the arguments are applied to imageView and centerTextView.
        unbinder = ButterKnife.bind(this, v);

        // Without arguments, the image and text keep whatever the layout defines.
        if (getArguments() != null) {
           int imgResId = getArguments().getInt("ARG_IMAGE");
           String text = getArguments().getString("ARG_CENTER_TEXT");

           imageView.setImageResource(imgResId);
           centerTextView.setText(text);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Always true, so IntroFragment's Next button is never held back on this page.
     */
    boolean canAdvance() {
        return true;
    }
}
