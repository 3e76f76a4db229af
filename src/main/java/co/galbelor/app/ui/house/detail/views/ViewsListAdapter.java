/*
 * Feeds RView items from a Realm collection into a RecyclerView by overriding the item hooks of
 * the load-more base adapter. Each ViewHolder picks an image source, loads it with Glide while a
 * progress bar shows, and fills in the name, status, targets count and start-view marker. The
 * listener hears about emptiness on every count query and receives the item chosen by a click.
 * dimInactive fades every item except the start view.
 */
package co.galbelor.app.ui.house.detail.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.AppUtils;
import co.galbelor.app.GlideApp;
import co.galbelor.app.GlideRequest;
import co.galbelor.app.R;
import co.galbelor.app.paging.RealmLoadMoreAdapter;
import co.galbelor.app.data.models.RView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.daimajia.swipe.SwipeLayout;

import io.realm.OrderedRealmCollection;

import java.io.File;
import java.io.IOException;

/**
 * Adapter provides access to views for {@link RecyclerView}
 */
public class ViewsListAdapter extends RealmLoadMoreAdapter<RView> {

    /**
     * Used as the tag for crash log messages written by bind.
     */
    public static final String TAG = ViewsListAdapter.class.getSimpleName();

    /**
     * Context to use by Glide in {@link RView} images loading
     */
    private Context context;

    /**
     * Listener for ViewsListAdapter events
     */
    private Listener listener;

    /**
     * When true, bind fades every item that is not the start view; when false, bind never changes
     * the row's alpha.
     */
    private boolean dimInactive;

    /**
     * Creates list adapter for Realm list objects.
     *
     * @param data         - list of {@link RView} to show.
     * @param recyclerView - RecyclerView that shows the items.
     * @param context      - context to use by Glide.
     * @param listener     - listener for this adapter's events.
     */
    public ViewsListAdapter(@Nullable OrderedRealmCollection<RView> data, @NonNull RecyclerView recyclerView, Context context,
                            Listener listener, boolean dimInactive) {
        super(data, recyclerView);
        this.context = context;
        this.listener = listener;
        this.dimInactive = dimInactive;
    }

    @Override
    public int getItemCount() {
        // Reports emptiness on every count query, so the listener can hear the same value many
        // times; an empty collection gives count 0 and onEmptyChanged(true), and a null listener
        // skips the report.
        int count = super.getItemCount();
        if (listener != null) {
            listener.onEmptyChanged(count == 0);
        }
        return count;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // The holder keeps the RView for later clicks, so bind must run after this assignment.
        vh.rView = getItems().get(position);
        vh.bind();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.r_view_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * {@link RecyclerView.ViewHolder} that contains information
     * about {@link RView} itself.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.r_view_item_swipe)
        SwipeLayout swipeLayout;
        @BindView(R.id.r_view_item_view_name)
        TextView nameTextView;
        @BindView(R.id.r_view_item_progress)
        ContentLoadingProgressBar startImageProgress;
        @BindView(R.id.r_view_item_image)
        AppCompatImageView startImageView;
        @BindView(R.id.r_view_item_image_semitransparent)
        View imageSemiTransparent;
        @BindView(R.id.r_view_item_status)
        TextView viewStatusTextView;
        @BindView(R.id.r_view_item_targets)
        TextView viewTargetsTextView;
        @BindView(R.id.r_view_item_origin)
        ImageView firstViewImageView;

        RView rView;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Updates the item views with data of {@link #rView}.
         */
        public void bind() {
            // Swiping is turned off in both directions on every bind, so a recycled row never
            // keeps a swipe enabled.
            swipeLayout.setRightSwipeEnabled(false);
            swipeLayout.setLeftSwipeEnabled(false);

            GlideRequest<Drawable> glide;

            //preview image
            if (rView.readImageThumb() != null) {
                // Image source order: thumbnail URI first, then the private file, then the image
                // file name as a URI, then the placeholder drawable.
                glide = GlideApp.with(context).load(Uri.parse(rView.readImageThumb()));
            } else {
                if (rView.readPrivateImageFileName() == null && rView.readImageFileName() == null) {
                    glide = GlideApp.with(context).load(R.drawable.ic_placeholder);
                } else {
                    //if was downloaded, try to get from internal folder
                    if (rView.readPrivateImageFileName() != null) {
                        // If resolving the private file throws, the error is logged and the code
                        // falls back: with an image name present it loads that name as a URI,
                        // otherwise the placeholder.
                        try {
                            File file = RealisticoManager.getInstance().getFileInFilesDir(rView.readPrivateImageFileName());
                            glide = GlideApp.with(context).load(file);
                        } catch (Exception e) {
                            e.printStackTrace();

                            AppUtils.logCrashlyticsMessage(TAG, "Error load private image: " + e.getMessage());

                            if (rView.readImageFileName() != null) {
                                Uri uri = Uri.parse(rView.readImageFileName());
                                glide = GlideApp.with(context).load(uri);
                            } else {
                                glide = GlideApp.with(context).load(R.drawable.ic_placeholder);
                            }
                        }
                    } else { //load from the image uri
                        Uri uri = Uri.parse(rView.readImageFileName());
                        glide = GlideApp.with(context).load(uri);
                    }
                }
            }

            // The progress bar shows before the request and is hidden in both listener callbacks,
            // on success or failure.
            startImageProgress.show();
            imageSemiTransparent.setVisibility(View.GONE);

            glide.placeholder(R.drawable.ic_placeholder)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            startImageProgress.hide();
                            // Returning false lets Glide go on with its normal handling of the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            startImageProgress.hide();
                            return false;
                        }
                    }).into(startImageView);

            //set name
            nameTextView.setText(rView.readName());

            //set status
            if (rView.hasLocalChanges()) {
                // Rows with local changes show the short status and hide the targets count.
                viewStatusTextView.setText(context.getString(R.string.published_with_changes_short));
                viewTargetsTextView.setVisibility(View.GONE);
            } else {
                viewStatusTextView.setText("");
                viewTargetsTextView.setVisibility(View.VISIBLE);

                // Exactly 1 uses the singular format; 0 and 2 or more use the many format.
                if (rView.readTargetsCount() == 1) {
                    viewTargetsTextView.setText(context.getString(R.string.render_targets_count_format,
                            rView.readTargetsCount()));
                } else {
                    viewTargetsTextView.setText(context.getString(R.string.render_targets_count_many_format,
                            rView.readTargetsCount()));
                }
            }

            //origin
            if (rView.readStartView()) {
                firstViewImageView.setVisibility(View.VISIBLE);
            } else {
                firstViewImageView.setVisibility(View.GONE);
            }

            if (dimInactive) {
                if(rView.readStartView()) {
                    swipeLayout.setAlpha(1f);
                } else {
                    swipeLayout.setAlpha(0.6f);
                }
            }
        }

        /////////LISTENERS

        @OnClick(R.id.container)
        void onClick() {
            // Forwards the RView most recently bound to this holder.
            listener.onViewSelected(rView);
        }
    }

    /**
     * Listener for {@link ViewsListAdapter} events.
     */
    public interface Listener {

        /**
         * Called from getItemCount, possibly many times with an unchanged value.
         */
        void onEmptyChanged(boolean isEmpty);

        void onViewSelected(RView rView);
    }
}
