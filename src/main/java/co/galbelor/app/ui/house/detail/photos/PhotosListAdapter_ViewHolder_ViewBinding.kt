/*
 * Connects the three click targets of a PhotosListAdapter.ViewHolder to its handler methods, as
 * the binding that ButterKnife looks up. The constructor finds each required view, keeps a
 * reference to it and installs a debouncing listener that calls the matching holder method. unbind
 * reverses this and may run only once.
 */
package co.galbelor.app.ui.house.detail.photos

import android.view.View

import androidx.annotation.UiThread

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import co.galbelor.app.R

// ButterKnife.bind() loads this class by the holder's binary name plus "_ViewBinding".
class `PhotosListAdapter$ViewHolder_ViewBinding` : Unbinder {
    /**
     * Doubles as the bound flag: null means unbind has already run.
     */
    private var viewHolder: PhotosListAdapter.ViewHolder? = null

    private var containerView: View? = null
    private var successSyncIconView: View? = null
    private var failureSyncIconView: View? = null

    @UiThread
    constructor(viewHolder: PhotosListAdapter.ViewHolder, source: View) {
        this.viewHolder = viewHolder

        var view: View
        // findRequiredView fails when the id is missing from the layout. The description names the
        // target method so that the failure says what was being bound.
        view = Utils.findRequiredView(source, R.id.container, "method 'onClick'")
        containerView = view
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls the handler once.
        view!!.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                viewHolder.onClick()
            }
        })
        view = Utils.findRequiredView(source, R.id.success_sync_icon, "method 'onSuccessSyncClick'")
        successSyncIconView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                viewHolder.onSuccessSyncClick()
            }
        })
        view = Utils.findRequiredView(source, R.id.failure_sync_icon, "method 'onFailureSyncClick'")
        failureSyncIconView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                viewHolder.onFailureSyncClick()
            }
        })
    }

    override fun unbind() {
        // A second unbind throws instead of clearing the bindings again.
        if (viewHolder == null) {
            throw IllegalStateException("Bindings already cleared.")
        }
        viewHolder = null

        // Removing the listeners drops the views' references to the holder before the fields are
        // cleared.
        containerView!!.setOnClickListener(null)
        containerView = null
        successSyncIconView!!.setOnClickListener(null)
        successSyncIconView = null
        failureSyncIconView!!.setOnClickListener(null)
        failureSyncIconView = null
    }
}
