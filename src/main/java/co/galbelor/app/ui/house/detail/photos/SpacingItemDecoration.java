/*
 * Adds the same spacing, in pixels, to the left, right and bottom of every grid item; the top
 * offset is not set.
 */
package co.galbelor.app.ui.house.detail.photos;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Left and right offsets add up between neighbours, so with 16 adjacent columns sit 32
        // pixels apart.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;
    }
}
