/*
 * Binds RCategory rows on top of RealmLoadMoreAdapter. The base class calls createItemViewHolder
 * and bindItem, and each row shows name, icon, photo count, a suggested label and selection state.
 * Selection is a single adapter-wide index that a row click sets and every row reads on bind.
 * Photo counts come from the Listener each time a row binds.
 */
package co.galbelor.app.ui.category;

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

public class CategoryListAdapter extends RealmLoadMoreAdapter<RCategory> {

    /**
     * The click callback runs after the selection index is updated; countFor is asked on every
     * bind.
     */
    public interface Listener {
        void onCategoryClick(RCategory category);

        int countFor(RCategory category);
    }

    private Context context;
    /**
     * -1 means nothing is selected, and then every row shows at full opacity.
     */
    private int selectedPosition = -1;
    private CategoryListAdapter.Listener listener;

    public CategoryListAdapter(@Nullable OrderedRealmCollection<RCategory> data,
                               @NonNull RecyclerView recyclerView, Context context,
                               Listener listener) {
        super(data, recyclerView);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        RCategory category = (RCategory) getItems().get(position);
        viewHolder.category = category;
        // The position is stored so onClick can record which row was chosen.
        viewHolder.position = position;
        viewHolder.bind();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .list_item_category, parent, false);
        final RecyclerView.ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    /**
     * An inner class, so rows can read the adapter's selectedPosition, context and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.card_view) CardView cardView;
        @BindView(R.id.container) ConstraintLayout container;
        @BindView(R.id.category_count_tv) TextView categoryCountTextView;
        @BindView(R.id.suggested_tv) TextView suggestedTextView;
        @BindView(R.id.category_iv) AppCompatImageView imageView;
        @BindView(R.id.category_name_tv) TextView nameTextView;

        RCategory category;
        int position;
        ColorStateList defaultCardColor;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Captured once per holder so the default color can be restored when a recycled holder
            // rebinds.
            defaultCardColor = cardView.getCardBackgroundColor();
        }

        public void bind() {
            nameTextView.setText(category.readName().toUpperCase());

            // With no image string, the icon is taken from ROOM_TYPE_ICONS by slug.
            if (TextUtils.isEmpty(category.readImage())) {
                int roomResId = RoomImageConfig.ROOM_TYPE_ICONS.get(category.readSlug());
                imageView.setImageResource(roomResId);
            } else {
                // Loads only from Glide's cache, so an image not already cached is not fetched
                // here.
                GlideApp.with(context)
                        .load(category.buildIconUrl(context))
                        .onlyRetrieveFromCache(true)
                        .into(imageView);
            }
            int count = listener.countFor(category);
            // A zero count hides the badge instead of showing "0".
            if (count > 0) {
                categoryCountTextView.setText(String.valueOf(count));
                categoryCountTextView.setVisibility(View.VISIBLE);
            } else {
                categoryCountTextView.setVisibility(View.GONE);
            }
            // The suggested label shows while the category's minimum is positive and not yet
            // reached. For example, minimum 3 with count 1 shows it, count 3 hides it, and minimum
            // 0 never shows it.
            if (category.readSuggestedMin() > 0 &&
                    count < category.readSuggestedMin()) {
                suggestedTextView.setVisibility(View.VISIBLE);
            } else {
                suggestedTextView.setVisibility(View.GONE);
            }

            // The default color is reset first so a recycled row does not keep a highlight.
            cardView.setCardBackgroundColor(defaultCardColor);
            // Once something is selected, the chosen row keeps full opacity and the dark primary
            // color, and the others drop to half opacity.
            if (selectedPosition >= 0) {
                if (selectedPosition == position) {
                    container.setAlpha(1f);
                    cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
                } else {
                    container.setAlpha(0.5f);
                }
            } else {
                container.setAlpha(1f);
            }

        }

        @OnClick(R.id.container)
        void onClick() {
            // The index is set before the listener runs so the refresh it triggers already sees
            // the new selection.
            selectedPosition = position;
            listener.onCategoryClick(category);
        }
    }

}
