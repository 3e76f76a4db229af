/*
 * Shows a Realm-backed, pageable list of RPhoto items in a RecyclerView, with paging handled by
 * RealmLoadMoreAdapter. The base class asks for holders through createItemViewHolder and fills
 * them through bindItem. bindItem stores the photo on the holder, and bindPhoto then picks an
 * image source and sync indicators from the photo's localStatus. PhotoActionListener is the
 * adapter's link to its host: it learns about emptiness, resolves category names and receives the
 * taps that the generated ButterKnife binding forwards from each holder.
 */
package co.galbelor.app.ui.house.detail.photos

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.OnClick

import co.galbelor.app.AppUtils
import co.galbelor.app.GlideApp
import co.galbelor.app.GlideRequest
import co.galbelor.app.R
import co.galbelor.app.RealisticoManager
import co.galbelor.app.data.models.ModelStatus
import co.galbelor.app.data.models.RCategory
import co.galbelor.app.data.models.RPhoto
import co.galbelor.app.paging.RealmLoadMoreAdapter

import io.realm.OrderedRealmCollection

import java.io.IOException

class PhotosListAdapter(
        myDataSet: OrderedRealmCollection<RPhoto>,
        recyclerView: RecyclerView,
        private val context: Context,
        private val listener: PhotoActionListener,
        loadMoreDisabled: Boolean
) : RealmLoadMoreAdapter<RPhoto>(myDataSet, recyclerView) {

    /**
     * Used as the tag for both Logcat output and Crashlytics messages from the holders.
     */
    val TAG = PhotosListAdapter::class.java.simpleName

    /**
     * The listener is called on every count query, not only when emptiness changes, so it receives
     * the same value many times and must handle repeats.
     */
    override fun getItemCount(): Int {
        val size = super.getItemCount()
        listener.onEmptyStateChanged(size == 0)
        return size
    }

    override fun bindItem(genericHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes every holder came from createItemViewHolder. The !! makes a non-null
        // items collection a precondition of binding.
        val holder = genericHolder as ViewHolder
        holder.photo = items!![position]
        holder.bindPhoto()
    }

    override fun createItemViewHolder(viewGroup: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the layout params of item_photo are kept.
        val view = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_photo, viewGroup, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameTextView = itemView.findViewById<TextView>(R.id.name_text_view)
        private val imageView = itemView.findViewById<AppCompatImageView>(R.id.image_view)
        private val progressBar = itemView.findViewById<ProgressBar>(R.id.progress_bar)
        private val errorImageView = itemView.findViewById<ImageView>(R.id.error_image)
        private val blackBackground = itemView.findViewById<View>(R.id.black_background)
        private val successSyncIcon = itemView.findViewById<View>(R.id.success_sync_icon)
        private val failureSyncIcon = itemView.findViewById<View>(R.id.failure_sync_icon)
        /**
         * Set by bindItem just before bindPhoto. The click handlers pass it on as is, including
         * null.
         */
        var photo: RPhoto? = null

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Shows the dark error overlay and returns a placeholder request that has not started yet.
         * bindPhoto finishes it with into(imageView).
         */
        private fun showErrorPlaceholder(): GlideRequest<Drawable> {
            val glideRequest = GlideApp.with(context).load(R.drawable.bg_placeholder)
            blackBackground.visibility = View.VISIBLE
            errorImageView.visibility = View.VISIBLE
            return glideRequest
        }

        private fun setFailureSyncIconVisible(isVisible: Boolean) {
            failureSyncIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        private fun setSuccessSyncIconVisible(isVisible: Boolean) {
            successSyncIcon.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        /**
         * Shows at most one indicator. A null status, meaning synced, shows the success icon;
         * UPLOADING shows the progress bar; LOCAL_CREATED shows the failure icon. Any other
         * status, PROCESSING included, hides all three.
         */
        private fun updateSyncIcons(photo: RPhoto) {
            val status = photo.localStatus

            var isCloudSuccessIconVisible = false
            var isFailureIconVisible = false
            var isProgressBarVisible = false

            when {
                status == null -> {
                    isCloudSuccessIconVisible = true
                    isFailureIconVisible = false
                    isProgressBarVisible = false
                }
                status === ModelStatus.UPLOADING -> {
                    isCloudSuccessIconVisible = false
                    isFailureIconVisible = false
                    isProgressBarVisible = true
                }
                status === ModelStatus.LOCAL_CREATED -> {
                    isCloudSuccessIconVisible = false
                    isFailureIconVisible = true
                    isProgressBarVisible = false
                }
            }

            setSuccessSyncIconVisible(isCloudSuccessIconVisible)
            setFailureSyncIconVisible(isFailureIconVisible)
            progressBar.visibility = if (isProgressBarVisible) View.VISIBLE else View.GONE
        }

        /**
         * There are three cases. A null status loads a remote thumbnail URI, PROCESSING loads the
         * local file or a placeholder, and any other status loads the local file from the files
         * directory.
         */
        fun bindPhoto() {
            Log.d(TAG, "Render photo cell")
            var glideRequest: GlideRequest<Drawable>? = null
            // Holders are recycled, so the overlay left by a previous photo's error is hidden
            // before any branch runs.
            blackBackground.visibility = View.GONE
            errorImageView.visibility = View.GONE
            if (photo != null) {
                val status = photo!!.localStatus

                val isServerSideProcessing = ModelStatus.PROCESSING === status

                if (status == null) {
                    // Example: if getHqImageThumb is empty, the getImageThumb URI is loaded;
                    // otherwise the HQ thumbnail is loaded.
                    if (TextUtils.isEmpty(photo!!.getHqImageThumb())) {
                        glideRequest = GlideApp.with(context).load(Uri.parse(photo!!.getImageThumb()))
                    } else {
                        glideRequest = GlideApp.with(context).load(Uri.parse(photo!!.getHqImageThumb()))
                    }

                    updateSyncIcons(photo!!)
                } else if (isServerSideProcessing) {
                    if (TextUtils.isEmpty(photo!!.getImageFileName())) {
                        glideRequest = GlideApp.with(context).load(R.drawable.bg_placeholder)
                    } else {
                        val file = RealisticoManager.getInstance().getFileInFilesDir(photo!!.getImageFileName())
                        glideRequest = GlideApp.with(context).load(file)
                    }
                    updateSyncIcons(photo!!)
                    // This has to follow updateSyncIcons, which hides the progress bar for
                    // PROCESSING.
                    progressBar.visibility = View.VISIBLE
                } else {
                    // If resolving the local file throws IOException, the error is logged to
                    // Crashlytics and the error placeholder is loaded in place of the photo.
                    try {
                        val file = RealisticoManager.getInstance().getFileInFilesDir(photo!!.getImageFileName())
                        glideRequest = GlideApp.with(context).load(file)
                        updateSyncIcons(photo!!)
                    } catch (e: IOException) {
                        AppUtils.logCrashlyticsMessage(TAG, "IOException: " + e.localizedMessage)
                        glideRequest = showErrorPlaceholder()
                        e.printStackTrace()
                    }

                }

                val category = listener.getCategory(photo!!.getCategorySlug())
                // With an unknown slug the category is null, so the label is set to null and shows
                // empty.
                nameTextView.text = category?.readName()
            } else {
                glideRequest = showErrorPlaceholder()
            }

            if (glideRequest != null) {
                // error() also falls back to bg_placeholder when the chosen load fails at runtime.
                glideRequest!!.error(R.drawable.bg_placeholder)?.into(imageView)
            }

        }

        /**
         * These annotations are read by the generated binding class, which calls the handlers.
         */
        @OnClick(R.id.container)
        fun onClick() {
            listener.onPhotoClick(photo)
        }

        @OnClick(R.id.failure_sync_icon)
        fun onFailureSyncClick() {
            listener.onFailureSyncClick(photo)
        }

        @OnClick(R.id.success_sync_icon)
        fun onSuccessSyncClick() {
            listener.onSuccessSyncClick(photo)
        }
    }

    /**
     * Callbacks supplied by the host screen. All photo arguments are nullable because the holder
     * forwards its photo field unchecked.
     */
    interface PhotoActionListener {
        fun onEmptyStateChanged(isEmpty: Boolean)

        fun onSuccessSyncClick(photo: RPhoto?)

        fun onFailureSyncClick(photo: RPhoto?)

        fun onPhotoClick(photo: RPhoto?)

        fun getCategory(slug: String?): RCategory?
    }

}
