/*
 * Supplies RecyclerView rows for a list of menu items, inflating one row layout per item. The
 * selected item is marked with bold text and a visible underline. A tap on a row hands the item at
 * that position to the listener given to the constructor. setItems swaps the whole list and
 * redraws every row.
 */
package co.galbelor.app.ui.menu;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.galbelor.app.R;
import co.galbelor.app.data.models.MenuItem;
import co.galbelor.app.util.MenuItemResources;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Starts empty. setItems may set it to null, which getItemCount treats as zero rows.
     */
    private List<MenuItem> items;

    private OnMenuItemClickListener clickListener;

    public MenuAdapter(OnMenuItemClickListener clickListener) {
        this.clickListener = clickListener;
        items = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(MenuAdapter.ViewHolder viewHolder, int position) {
        MenuItem item = items.get(position);
        viewHolder.bind(item);
    }

    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.d_menu_list_item, viewGroup, false);

        return new MenuAdapter.ViewHolder(itemView);
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
        // The list reference is replaced rather than copied, and every row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The text and image ids come from butterknife.R and androidx.preference.R; only underline
         * uses the app's own R.
         */
        @BindView(butterknife.R.id.text) TextView text;
        @BindView(androidx.preference.R.id.image) ImageView image;
        @BindView(R.id.underline) View underline;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void onImageClick(View v) {
            items.get(getAdapterPosition());
        }


        public void bind(MenuItem item) {
            String description = MenuItemResources.getTitle(text.getContext(), item);
            text.setText(description);

            // Selected state lets the text view apply any state-based styling from its layout.
            text.setSelected(item.selected);

            // Unselected rows use INVISIBLE rather than GONE, so the underline keeps its space and
            // every row stays the same height.
            if (item.selected) {
                text.setTypeface(null, Typeface.BOLD);
                underline.setVisibility(View.VISIBLE);
            } else {
                text.setTypeface(null, Typeface.NORMAL);
                underline.setVisibility(View.INVISIBLE);
            }

            int icon = MenuItemResources.getIconResId(item);
            image.setImageResource(icon);
            image.setOnClickListener(this::onImageClick);
        }

        /**
         * The item is looked up by the holder's current adapter position when tapped, so it
         * matches the list most recently set.
         */
        @OnClick(R.id.main)
        void onClick() {
            clickListener.onMenuItemClick(items.get(getAdapterPosition()));
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(MenuItem menuItem);
    }
}
