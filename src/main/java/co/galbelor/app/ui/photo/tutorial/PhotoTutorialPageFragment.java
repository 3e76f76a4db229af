/*
 * Shows one tutorial page: an image, an optional top text, an optional centred pair of texts and a
 * timed series of tooltip balloons, all taken from the arguments that newInstance packs. On each
 * resume the page clears any earlier tooltips and schedules one balloon per PageItem, one second
 * apart, on a main-thread handler. Each balloon points at an invisible 1x1 view placed in the root
 * layout by that item's margins. dismissTooltips, also called by the parent tutorial, cancels
 * pending posts and removes the anchor views and balloons; since every auto-dismiss option is off,
 * balloons stay until then.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.galbelor.app.R;
import co.galbelor.app.base.fragment.ButterKnifeFragment;

import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.BalloonAnimation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoTutorialPageFragment extends ButterKnifeFragment {
    /**
     * Read from the arguments in onCreateView; null or empty means the page shows no tooltips.
     */
    private ArrayList<PageItem> tooltips;
    /**
     * Created in onCreate, so it is null before then, which is why dismissTooltips checks it.
     */
    private List<Balloon> balloons;
    /**
     * Anchor views added to the root layout, kept so they can be removed again.
     */
    private final List<View> tooltipViews = new ArrayList<>();
    /**
     * Holds the scheduled showTooltip posts; clearing it with a null token cancels all of them.
     */
    private final Handler dismissHandler = new Handler(Looper.getMainLooper());

    @BindView(R.id.image_view)
    ImageView imageView;

    @BindView(R.id.center_layout)
    LinearLayout centerLayout;

    @BindView(R.id.top_text_view)
    TextView topTextView;

    @BindView(R.id.center_top_text_view)
    TextView centerTopTextView;

    @BindView(R.id.center_bottom_text_view)
    TextView centerBottomTextView;

    /**
     * Serializable so that a list of them can travel in the fragment arguments. An anchor of "TOP"
     * or "BOTTOM", in any case, picks the side. A negative startMargin centres the item
     * horizontally and a negative margin centres it vertically; otherwise they are offsets from
     * the start edge and from the anchor's edge.
     */
    public static class PageItem implements Serializable {
        String text;
        String anchor;
        int startMargin;
        int margin;

        public PageItem(String text, String anchor, int startMargin, int margin) {
            this.text = text;
            this.anchor = anchor;
            this.startMargin = startMargin;
            this.margin = margin;
        }
    }

    private void showTooltip(int tooltipIndex) {
        // the delayed call may arrive after the fragment has been removed
        if (!isAdded())
            return;

        PageItem tooltip = tooltips.get(tooltipIndex);

        // The 1x1 view exists only as a point for the balloon to attach to; the rules below decide
        // where it sits.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);

        // An anchor other than TOP or BOTTOM keeps the BOTTOM arrow and gets no vertical rule
        // unless margin is negative; its balloon is built, but neither show call runs.
        ArrowOrientation arrowOrientation = ArrowOrientation.BOTTOM;

        if ("TOP".equalsIgnoreCase(tooltip.anchor))
            arrowOrientation = ArrowOrientation.TOP;
        else if ("BOTTOM".equalsIgnoreCase(tooltip.anchor))
            arrowOrientation = ArrowOrientation.BOTTOM;

        if (tooltip.startMargin < 0)
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        else {
            params.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
            params.setMarginStart(tooltip.startMargin);
        }

        // Example: anchor TOP with margin 200 puts the anchor 200 pixels below the parent's top,
        // while a margin of -1 centres it vertically whatever the anchor.
        if (tooltip.margin < 0)
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        else if ("TOP".equalsIgnoreCase(tooltip.anchor)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.topMargin = tooltip.margin;
        } else if ("BOTTOM".equalsIgnoreCase(tooltip.anchor)) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            params.bottomMargin = tooltip.margin;
        }

        View tooltipView = new View(requireContext());
        // The layout root must be a RelativeLayout for this cast; a null view skips the tooltip
        // entirely.
        RelativeLayout rootLayout = (RelativeLayout) getView();
        if (rootLayout != null) {
            Context context = getActivity();

            rootLayout.addView(tooltipView, params);
            tooltipViews.add(tooltipView);

            // Every dismiss-when option is off, so the balloon stays through outside touches,
            // clicks, a repeated show and pause; dismissTooltips is what removes it.
            Balloon.Builder builder = new Balloon.Builder(requireContext())
                    .setArrowSize(10)
                    .setArrowOrientation(arrowOrientation)
                    .setIsVisibleArrow(true)
                    .setTextSize(14.0F)
                    .setPadding(4)
                    .setCornerRadius(4.0F)
                    .setAlpha(0.95F)
                    .setText(tooltip.text)
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                    .setBalloonAnimation(BalloonAnimation.FADE)
                    .setDismissWhenTouchOutside(false)
                    .setLifecycleOwner(this)
                    .setDismissWhenShowAgain(false)
                    .setDismissWhenClicked(false)
                    .setDismissWhenLifecycleOnPause(false);

            Balloon balloon = builder.build();

            // A TOP anchor shows the balloon below the anchor view with its arrow on top, and a
            // BOTTOM anchor shows it above with the arrow underneath.
            if ("TOP".equalsIgnoreCase(tooltip.anchor))
                balloon.showAlignBottom(tooltipView);
            else if ("BOTTOM".equalsIgnoreCase(tooltip.anchor))
                balloon.showAlignTop(tooltipView);

            // Recorded even when it was not shown, so dismissTooltips still reaches it.
            balloons.add(balloon);
        }
    }

    /**
     * Packs every page field into the arguments; the tooltip list goes in as a Serializable.
     */
    public static PhotoTutorialPageFragment newInstance(int image, String topText, String centerTopText, String centerBottomText, ArrayList<PageItem> tooltips) {
        PhotoTutorialPageFragment fragment = new PhotoTutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_IMAGE", image);
        args.putString("ARG_TOP_TEXT", topText);
        args.putString("ARG_CENTER_TEXT_0", centerTopText);
        args.putString("ARG_CENTER_TEXT_1", centerBottomText);
        args.putSerializable("ARG_TOOLTIPS", tooltips);
        fragment.setArguments(args);
        return fragment;
    }

    private void showTooltipsDelayed() {
        // Clears earlier balloons and pending posts first, so a repeated resume does not show each
        // tooltip twice.
        dismissTooltips();
        if (tooltips != null && tooltips.size() != 0) {
            for (int tooltipIndex = 0; tooltipIndex < tooltips.size(); tooltipIndex++) {
                final int _tooltipIndex = tooltipIndex;
                // Tooltip i is posted after i seconds, so three items appear at 0, 1000 and 2000
                // ms; a dismiss before then cancels any not yet shown.
                dismissHandler.postDelayed(() -> {
                    showTooltip(_tooltipIndex);
                }, tooltipIndex * 1000); // this time in miliseconds
            }
        }
    }

    void dismissTooltips() {
        // Cancelling the posts first stops a pending showTooltip from adding a balloon after this
        // cleanup.
        dismissHandler.removeCallbacksAndMessages(null);
        for (View tooltipView : tooltipViews) {
            // A view that is already detached has no parent and is only dropped from the list.
            ViewGroup parent = (ViewGroup) tooltipView.getParent();
            if (parent != null)
                parent.removeView(tooltipView);
        }
        tooltipViews.clear();
        if (balloons != null) {
            for (Balloon balloon : balloons)
                balloon.dismiss();
            balloons.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        balloons = new ArrayList<>();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_photo_tutorial_page, container, false);
        unbinder = ButterKnife.bind(this, view);
        Bundle args = getArguments();
        if (args != null) {
            int image = args.getInt("ARG_IMAGE");
            String topText = args.getString("ARG_TOP_TEXT");
            String centerTopText = args.getString("ARG_CENTER_TEXT_0");
            String centerBottomText = args.getString("ARG_CENTER_TEXT_1");

            // Holds whatever newInstance stored, which can be null.
            tooltips = (ArrayList<PageItem>) args.getSerializable("ARG_TOOLTIPS");

            imageView.setImageResource(image);

            if (!TextUtils.isEmpty(topText)) {
                topTextView.setVisibility(View.VISIBLE);
                topTextView.setText(topText);
            } else
                topTextView.setVisibility(View.GONE);

            // Whether the centre block shows depends only on the top centre text; the bottom text
            // is set even when it is empty or null.
            if (!TextUtils.isEmpty(centerTopText)) {
                centerLayout.setVisibility(View.VISIBLE);
                centerTopTextView.setText(centerTopText);
                centerBottomTextView.setText(centerBottomText);
            } else
                centerLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tooltips are rescheduled on every resume, but only when arguments were given.
        Bundle args = getArguments();
        if (args != null) {
            showTooltipsDelayed();
        }
    }

    /**
     * Always true, so goToNextPage never holds a page back.
     */
    boolean isPageComplete() {
        return true;
    }
}
