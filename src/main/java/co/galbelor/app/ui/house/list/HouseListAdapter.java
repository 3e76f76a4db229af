/*
 * Shows houses from a Realm-backed, load-more list in a RecyclerView, one row per house, bound by
 * the inner ViewHolder. Each row takes its content from the house: a Glide-loaded start-view
 * thumbnail, name, address, reference or reference error, floor, view and photo counts, a status
 * color strip, share and tour buttons and an activation switch. Row taps, tour requests, switch
 * changes and list emptiness go to OnHouseActionListener. Sharing passes the viewer URL to
 * AppUtils.shareUrl. bindItem sets the holder's house before calling bind, and the holder's
 * handlers read that house when they fire.
 */
package co.galbelor.app.ui.house.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import co.galbelor.app.AppUtils;
import co.galbelor.app.GlideApp;
import co.galbelor.app.R;
import co.galbelor.app.paging.RealmLoadMoreAdapter;
import co.galbelor.app.data.models.HouseStatus;
import co.galbelor.app.data.models.RHouse;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.swipe.SwipeLayout;
import com.kyleduo.switchbutton.SwitchButton;

import io.realm.OrderedRealmCollection;

import java.util.Locale;

public class HouseListAdapter extends RealmLoadMoreAdapter<RHouse> {

    private Context context;

    /**
     * Receives row actions and emptiness changes; getItemCount skips the emptiness report when it
     * is null.
     */
    private OnHouseActionListener listener;

    /**
     * Glide request manager tied to the constructor's context and reused for every row thumbnail.
     */
    private RequestManager imageLoader;

    public HouseListAdapter(@Nullable OrderedRealmCollection<RHouse> data,
                            @NonNull RecyclerView recyclerView,
                            Context context,
                            OnHouseActionListener listener) {
        super(data, recyclerView);
        this.context = context;
        this.listener = listener;
        imageLoader = GlideApp.with(context);
    }

    /**
     * Reports emptiness each time the RecyclerView asks for the count, which can happen many times
     * per layout, so onEmptyChanged may receive the same value repeatedly.
     */
    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        if (listener != null) {
            listener.onEmptyChanged(count == 0);
        }
        return count;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The house must be set before bind, since bind and all the row handlers read
        // viewHolder.house.
        viewHolder.house = getItems().get(position);
        viewHolder.bind();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent) {
        // Passing the parent with attach false gives the row layout params from the RecyclerView
        // while leaving the RecyclerView to add it.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(2131427475, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Callbacks from rows to the host; onActivationChanged gets the switch's new checked state as
     * activate.
     */
    public interface OnHouseActionListener {
        void onEmptyChanged(boolean empty);

        void onActivationChanged(RHouse house, boolean activate);

        void onStartTourRequested(RHouse house);

        void onHouseSelected(RHouse house);
    }

    /**
     * Holds one row's views and the house it shows. Holders are rebound to other houses as rows
     * scroll, so bind sets every view's visibility and listener on each call.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.swipe_layout)
        SwipeLayout swipeLayout;

        @BindView(R.id.tv_house_name)
        TextView nameTextView;

        @BindView(R.id.tv_house_address)
        TextView addressTextView;

        @BindView(R.id.pb_start_image)
        ContentLoadingProgressBar startImageProgress;

        @BindView(R.id.iv_start_image)
        AppCompatImageView startImageView;

        @BindView(R.id.ll_ref_error_container)
        LinearLayout refErrorContainer;

        @BindView(R.id.tv_ref)
        TextView refTextView;

        @BindView(R.id.iv_share)
        AppCompatImageView shareImage;

        @BindView(R.id.tv_floor_count)
        TextView floorsCountTextView;

        @BindView(R.id.tv_views_count)
        TextView viewsCountTextView;

        @BindView(R.id.tv_photos_count)
        TextView photosCountTextView;

        @BindView(R.id.ll_photo_count_container)
        LinearLayout photosCountLayout;

        @BindView(R.id.view_status)
        View statusView;

        @BindView(R.id.tv_local_draft)
        TextView localDraftTextView;

        @BindView(R.id.iv_start_tour)
        AppCompatImageView startTourImage;

        @BindView(R.id.tv_no_start_view_selected)
        TextView noStartViewSelectedTextView;

        @BindView(R.id.wv_loader)
        WebView loaderWebview;

        @BindView(R.id.sb_house_activation)
        SwitchButton activateHouseSwitch;

        /**
         * Set by bindItem; the click, share, tour and switch handlers read it when they fire, so
         * they act on the most recently bound house.
         */
        public RHouse house;

        public ViewHolder(View view) {
            super(view);
            // Fills the annotated fields from the row and routes container clicks to onClick.
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.container)
        void onClick() {
            listener.onHouseSelected(house);
        }

        private void onShareClick(View view) {
            AppUtils.shareUrl(context, house.getViewerUrl());
        }

        private void onStartTourClick(View view) {
            listener.onStartTourRequested(house);
        }

        private void onActivateChanged(CompoundButton buttonView, boolean isChecked) {
            listener.onActivationChanged(house, isChecked);
        }

        /**
         * Shows one of the switch, the no-start-view notice and the loader web view, or none.
         * Loading shows only the loader, which plays a bundled asset page on a transparent,
         * software-rendered web view. Otherwise the switch shows only with a start view, and the
         * notice only without a start view but with views. E.g. hasStartView false and hasViews
         * true shows just the notice; both false hides all three.
         */
        private void updateStatusViews(boolean hasStartView, boolean loading, boolean hasViews) {
            if (loading) {
                loaderWebview.setBackgroundColor(Color.TRANSPARENT);
                loaderWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                loaderWebview.loadUrl("file:///android_asset/mini_loader.html");

                activateHouseSwitch.setVisibility(View.GONE);
                noStartViewSelectedTextView.setVisibility(View.GONE);

                loaderWebview.setVisibility(View.VISIBLE);
            } else {
                if (!hasStartView) {
                    activateHouseSwitch.setVisibility(View.GONE);
                    if (hasViews) {
                        noStartViewSelectedTextView.setVisibility(View.VISIBLE);
                    } else {
                        noStartViewSelectedTextView.setVisibility(View.GONE);
                    }
                    loaderWebview.setVisibility(View.GONE);
                } else {
                    activateHouseSwitch.setVisibility(View.VISIBLE);
                    noStartViewSelectedTextView.setVisibility(View.GONE);
                    loaderWebview.setVisibility(View.GONE);
                }
            }
        }

        public void bind() {

            long ts = System.currentTimeMillis();

            // Both swipe directions are turned off, so the SwipeLayout never opens on a swipe.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.setLeftSwipeEnabled(false);
            swipeLayout.setRightSwipeEnabled(false);

            // TextUtils.isEmpty treats null and "" alike; either makes the request load the
            // placeholder drawable itself.
            boolean emptyThumb =  TextUtils.isEmpty(house.getStartViewImageThumb());

            // Placeholder and error share one drawable, so a failed load looks like a house with
            // no thumbnail; encodeQuality sets the compression Glide uses when caching the
            // transformed image, and LOW priority lets other requests go first.
            final RequestOptions requestOptions = new RequestOptions()
                    .optionalCenterCrop()
                    .encodeQuality(70)
                    .placeholder(2131165284)
                    .error(2131165284)
                    .priority(com.bumptech.glide.Priority.LOW);

            com.bumptech.glide.RequestBuilder<Drawable> requestBuilder;

            if (emptyThumb) {
                requestBuilder = imageLoader.load(2131165284);
            } else {
                requestBuilder = imageLoader.load(Uri.parse(house.getStartViewImageThumb()));
            }

            // Clearing cancels any request still pending for this recycled image view, so a late
            // image for an earlier house cannot land in this row; the progress bar then shows
            // until a listener callback hides it.
            imageLoader.clear(startImageView);
            startImageProgress.show();

            requestBuilder
                    .apply(requestOptions)
                    .listener(new RequestListener<Drawable>() {
                        // Both callbacks return false so Glide still sets the loaded image or the
                        // error drawable on the view.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            startImageProgress.hide();
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            startImageProgress.hide();
                            return false;
                        }
                    })
                    .into(startImageView);

            nameTextView.setText(house.getName());
            addressTextView.setText(house.getAddress());

            // A raw reference error wins: it sets an error background and a fixed message.
            // Otherwise background 0 removes that background, and the reference is shown
            // formatted, or hidden when empty.
            if (house.getRefErrorRaw() != null) {
                refErrorContainer.setBackgroundResource(2131165430);
                refTextView.setVisibility(View.VISIBLE);
                refTextView.setText(context.getString(2131689661));
            } else {
                refErrorContainer.setBackgroundResource(0);
                if (TextUtils.isEmpty(house.getRef())) {
                    refTextView.setVisibility(View.GONE);
                } else {
                    refTextView.setVisibility(View.VISIBLE);
                    refTextView.setText(context.getString(2131689662, house.getRef()));
                }
            }

            // Formatting with the default locale makes the digits follow the device's locale.
            floorsCountTextView.setText(String.format(Locale.getDefault(), "%d", house.getTotalFloorsCount()));
            viewsCountTextView.setText(String.format(Locale.getDefault(), "%d", house.getTotalViewsCount()));

            int photosCount = house.getTotalPhotosCount();

            // A negative count such as -1 hides the photo counter; zero still shows "0".
            if (photosCount > -1 ) {
                photosCountLayout.setVisibility(View.VISIBLE);
                photosCountTextView.setText(String.format(Locale.getDefault(), "%d", photosCount));
            } else {
                photosCountLayout.setVisibility(View.GONE);
            }

            HouseStatus houseStatus = house.getHouseStatus();

            // Share and tour buttons appear only for PUBLISHED or NEED_UPDATE houses that also
            // have a viewer URL; every branch sets both visibility and listener because the holder
            // is reused.
            if (houseStatus != null) {
                int color = houseStatus.getColorResId();
                statusView.setBackgroundColor(ContextCompat.getColor(context, color));

                if (houseStatus == HouseStatus.PUBLISHED || houseStatus == HouseStatus.NEED_UPDATE) {

                    if (TextUtils.isEmpty(house.getViewerUrl())) {
                        shareImage.setVisibility(View.GONE);
                        shareImage.setOnClickListener(null);

                        startTourImage.setVisibility(View.GONE);
                        startTourImage.setOnClickListener(null);
                    } else {
                        shareImage.setVisibility(View.VISIBLE);
                        shareImage.setOnClickListener(this::onShareClick);

                        startTourImage.setVisibility(View.VISIBLE);
                        startTourImage.setOnClickListener(this::onStartTourClick);
                    }
                } else {
                    shareImage.setVisibility(View.GONE);
                    shareImage.setOnClickListener(null);

                    startTourImage.setVisibility(View.GONE);
                    startTourImage.setOnClickListener(null);
                }
            } else {
                // With no status the strip uses a fixed color resource and both buttons stay
                // hidden.
                statusView.setBackgroundColor(ContextCompat.getColor(context, 2131034188));

                shareImage.setVisibility(View.GONE);
                shareImage.setOnClickListener(null);

                startTourImage.setVisibility(View.GONE);
                startTourImage.setOnClickListener(null);
            }

            // The switch is checked for PUBLISHED and NEED_UPDATE and unchecked otherwise; WORKING
            // shows the loader instead of the switch. setCheckedImmediatelyNoEvent sets the state
            // without animating and without firing the listener still attached from an earlier
            // bind.
            if (houseStatus == HouseStatus.PUBLISHED) {
                updateStatusViews(house.getStartViewId() > 0, false, house.getTotalViewsCount() > 0);
                activateHouseSwitch.setCheckedImmediatelyNoEvent(true);
            } else if (houseStatus == HouseStatus.NEED_UPDATE) {
                updateStatusViews(house.getStartViewId() > 0, false, house.getTotalViewsCount() > 0);
                activateHouseSwitch.setCheckedImmediatelyNoEvent(true);
            } else if (houseStatus  == HouseStatus.WORKING) {
                updateStatusViews(house.getStartViewId() > 0, true, house.getTotalViewsCount() > 0);
                activateHouseSwitch.setCheckedImmediatelyNoEvent(false);
            } else {
                updateStatusViews(house.getStartViewId() > 0, false, house.getTotalViewsCount() > 0);
                activateHouseSwitch.setCheckedImmediatelyNoEvent(false);
            }

            if (house.hasLocalChanges()) {
                localDraftTextView.setVisibility(View.VISIBLE);
            } else {
                localDraftTextView.setVisibility(View.GONE);
            }

            // Clearing and then setting replaces any earlier listener, and attaching it only after
            // the checked state is set keeps bind itself from reporting an activation change.
            activateHouseSwitch.setOnCheckedChangeListener(null);
            activateHouseSwitch.setOnCheckedChangeListener(this::onActivateChanged);
        }
    }
}
