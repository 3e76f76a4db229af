/*
 * Adds a toolbar header to BaseActivity. onCreate inflates header_layout, keeps its toolbar and
 * title view in package-visible fields, and installs the toolbar as the support action bar with
 * the built-in title hidden. Subclasses attach headerView to their own layouts. setTitleHtml shows
 * HTML text in the title view and centers it once layout has given the view a width.
 */
package co.galbelor.app.base;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.galbelor.app.R;

import h.a.a.a.a;

public abstract class ToolbarBaseActivity extends BaseActivity {

    Toolbar toolbar;
    View headerView;
    TextView titleView;

    private void centerTitle() {
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Global layout fires repeatedly, so the work waits for a measured width and then
                // removes the listener, applying the padding once per setTitleHtml call.
                if (titleView.getWidth() > 0) {
                    int extraPadding = 0;

                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    // ToolbarActivity and DrawerActivity subtract a different, combined
                    // padding-and-margin dimension than other subclasses.
                    if (ToolbarBaseActivity.this instanceof ToolbarActivity || ToolbarBaseActivity.this instanceof DrawerActivity)
                        extraPadding = getResources().getDimensionPixelSize(R.dimen.toolbar_title_left_padding_margin_sum);
                    else
                        extraPadding = getResources().getDimensionPixelSize(R.dimen.toolbar_title_left_padding);

                    // Left padding is half the value from a.a, minus half the title width, minus
                    // the extra padding; for example 1080, a width of 300 and 48 extra give 540 -
                    // 150 - 48 = 342.
                    int newLeftPadding = (a.a(ToolbarBaseActivity.this) / 2 - (titleView.getWidth() / 2)) - extraPadding;
                    titleView.setPadding(newLeftPadding, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());

                    titleView.requestLayout();
                }
            }
        });
    }

    public void setTitleHtml(String html) {
        // Left padding from an earlier centering is cleared first, so the new text is laid out
        // starting from zero.
        titleView.setPadding(0, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
        titleView.setText(Html.fromHtml(html));
        titleView.setVisibility(View.VISIBLE);
        centerTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with no parent, so the header is not attached yet and subclasses add it with
        // their own layout params.
        headerView = getLayoutInflater().inflate(R.layout.header_layout, null);
        LinearLayout header = headerView.findViewById(R.id.header_main);

        toolbar = headerView.findViewById(R.id.my_awesome_toolbar);
        titleView = toolbar.findViewById(R.id.titleTextView);

        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }
}
