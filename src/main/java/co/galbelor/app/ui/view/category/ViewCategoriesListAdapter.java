/*
 * Displays categories in a RecyclerView and highlights one as selected. The selected index lives
 * in the adapter, not in each holder, so every holder reads it when it is bound. A click stores
 * its holder's position, rebinds all rows and then informs the listener. Row images come either
 * from a bundled drawable keyed by slug or from Glide's cache.
 */
package co.galbelor.app.ui.view.category;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.galbelor.app.GlideApp;
import co.galbelor.app.R;
import co.galbelor.app.RoomImageConfig;
import co.galbelor.app.paging.RealmLoadMoreAdapter;
import co.galbelor.app.data.models.RCategory;

import io.realm.OrderedRealmCollection;

import java.util.List;

public class ViewCategoriesListAdapter extends RealmLoadMoreAdapter<RCategory> {

    private Context context;
    /**
     * -1 means nothing is selected; any value from 0 up is the index of the highlighted row.
     */
    private int selectedPosition = -1;
    private CategorySelectListener listener;

    public interface CategorySelectListener {
        void onCategorySelected(RCategory category);
    }

    public ViewCategoriesListAdapter(@Nullable OrderedRealmCollection<RCategory> data, @NonNull RecyclerView view, Context context, CategorySelectListener listener) {
        super(data, view);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(2131427480, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder1, int position) {

        final ViewHolder holder = (ViewHolder) holder1;
        final List<RCategory> list = getItems();
        // position indexes straight into getItems(), and the holder keeps both the item and the
        // index for its click handler.
        holder.category = list.get(position);
        holder.position = position;

        holder.bind();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RCategory category;
        int position;

        @BindView(R.id.container)
        ConstraintLayout container;
        @BindView(R.id.card_view)
        CardView cardView;
        @BindView(R.id.nameTextView)
        TextView nameTextView;
        @BindView(R.id.imageView)
        AppCompatImageView imageView;
        ColorStateList defaultCardColor;

        public ViewHolder(View v) {

            super(v);

            ButterKnife.bind(this, v);
            // Captured once from the freshly inflated card, before any highlight is applied, so
            // bind can restore the original colour.
            defaultCardColor = cardView.getCardBackgroundColor();
        }

        public void bind() {

            // toUpperCase without a locale uses the device's default locale.
            nameTextView.setText(category.readName().toUpperCase());


            // Categories without an image use the bundled drawable for their slug
            if (TextUtils.isEmpty(category.readImage())) {
                int imageResId = RoomImageConfig.ROOM_TYPE_ICONS.get(category.readSlug());
                imageView.setImageResource(imageResId);

            } else {
                // onlyRetrieveFromCache makes Glide skip the network, so an icon that is not
                // already cached fails to load instead of being downloaded.
                GlideApp
                        .with(context)
                        .load(category.buildIconUrl(context))
                        .onlyRetrieveFromCache(true)
                        .into(imageView);
            }
            // Holders are recycled, so the default colour is restored first; without this a row
            // reused after being selected would keep the highlight.
            cardView.setCardBackgroundColor(defaultCardColor);
            // Example: with selectedPosition 2, row 2 gets full opacity and the highlight colour,
            // and rows 0, 1 and 3 are drawn at half opacity; with -1 every row is fully opaque.
            if (selectedPosition >= 0) {
                if (selectedPosition == position) {
                    container.setAlpha(1.0f);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, 2131034174));
                } else {
                    container.setAlpha(0.5f);
                }
            } else {
                container.setAlpha(1.0f);
            }


        }


        @OnClick(R.id.container)
        void onClick() {
            // position is the index from the last bind, so the selection follows the index, not
            // the item.
            selectedPosition = position;
            // Rebinding every row updates both the newly selected and the previously selected row,
            // since each changes only through bind.
            notifyDataSetChanged();

            listener.onCategorySelected(category);

        }

    }
}
