/*
 * A bottom-sheet dialog that lists the resources detected for one origin URL, lets the user pick
 * some, and saves each picked one as a MediaItem for download. In onActivityCreated it reads the
 * origin URL from the fragment arguments and copies the matching list from
 * ResourceDetector.detectedResources into a ResourceAdapter. Between onCreateView and
 * onDestroyView it is registered on the default EventBus. While it is open, detection and
 * preview-size events for the same origin URL refresh the adapter, and events for other URLs are
 * ignored. Each download removes the item from detectedResources and posts list events, then the
 * sheet dismisses itself.
 */
package com.garlabex.genera_parser.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradarex.AdLoadedEvent
import com.dradarex.AppHolder
import com.dradarex.ColorIds
import com.dradarex.DesignIds
import com.dradarex.DetectedResource
import com.dradarex.DetectedResourceEvent
import com.dradarex.DrawableIds
import com.dradarex.EmptyListEvent
import com.dradarex.FileDirs
import com.dradarex.FileExtensions
import com.dradarex.FileNameResolver
import com.dradarex.LayoutIds
import com.dradarex.LayoutViewIds
import com.dradarex.MediaItem
import com.dradarex.MediaUrlParser
import io.github.fensalio.Ninja.View.ToastHelper
import com.dradarex.PreferenceUtils
import com.dradarex.PreviewSizeEvent
import com.dradarex.ListsChangedEvent
import com.dradarex.ResourceAdapter
import com.dradarex.ResourceDetector
import com.dradarex.StringIds
import com.dradarex.ViewAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class ResourceDetectedSheet : BottomSheetDialogFragment() {

    /**
     * Holds the list as returned by ResourceDetector.detectedResources; removeResource edits this
     * list, while the adapter always gets a separate ArrayList copy.
     */
    private var detectedResources: MutableList<DetectedResource>? = null
    /**
     * Stays null unless onActivityCreated found a non-empty list; onResourceDetected skips updates
     * while it is null.
     */
    var adapter: ResourceAdapter? = null
        private set
    private var originUrl: String? = null

    /**
     * Clears the background of every ViewGroup ancestor of the root view, then makes any touch on
     * the outer container dismiss the sheet, while touches on the title bar are consumed there by
     * returning true.
     */
    private fun setupDismissTouch() {
        // Make every enclosing container transparent
        var parent: ViewParent? = requireView().parent
        // The walk ends at a null parent or at the first parent that is not a ViewGroup.
        while (parent != null && parent is ViewGroup) {
            parent.setBackgroundResource(android.R.color.transparent)
            parent = parent.parent
        }
        requireView()
            .findViewById<RelativeLayout>(LayoutViewIds.detected_container_rl)
            .setOnTouchListener { _, _ ->
                dismiss()
                true
            }
        requireView().findViewById<RelativeLayout>(LayoutViewIds.title_rl).setOnTouchListener { _, _ ->
            true
        }
    }

    /**
     * 去除已下载的资源
     */
    private fun removeResource(resource: DetectedResource) {
        // Matches by URL, removes only the first match and does nothing if there is none;
        // detectedResources must be non-null here.
        val iterator = detectedResources!!.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().getUrl() == resource.getUrl()) {
                iterator.remove()
                break
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPreviewSizeFetched(previewSizeEvent: PreviewSizeEvent) {
        // Preview sizes for other origin URLs are ignored.
        if (previewSizeEvent.getOriginUrl() == originUrl) {
            adapter?.updatePreviewSize()
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourceDetected(detectedResourceEvent: DetectedResourceEvent) {
        if (detectedResourceEvent.getOriginUrl() == originUrl) {
            // No adapter means the sheet found nothing at startup and already dismissed itself, so
            // there is no list to refresh.
            if (adapter == null) {
                return
            }
            // Re-reads the current list for this origin and passes the adapter a fresh copy, so
            // later removals from detectedResources do not change the adapter's data.
            detectedResources = ResourceDetector.detectedResources[originUrl!!]
            if (detectedResources != null) {
                val list: MutableList<DetectedResource> = ArrayList()
                list.addAll(detectedResources!!)
                adapter?.updateData(list)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBannerLoaded(adLoadedEvent: AdLoadedEvent) {
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        // Registration here is paired with unregister in onDestroyView, so events arrive only
        // while the view exists.
        EventBus.getDefault().register(this)
        return layoutInflater.inflate(LayoutIds.dialog_resource_detected_drawer, viewGroup, false)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        setupDismissTouch()
        // The origin URL must be present in the arguments as a String, because the cast fails on
        // null.
        originUrl = requireArguments().get("com.garlabex.extra.origin_url") as String
        detectedResources = ResourceDetector.detectedResources[originUrl!!]
        // A missing list and an empty list both close the sheet without building the RecyclerView.
        if (detectedResources == null) {
            dismiss()
        } else if (detectedResources!!.isEmpty()) {
            dismiss()
        } else {
            val list = ArrayList<DetectedResource>()
            list.addAll(detectedResources!!)
            adapter = ResourceAdapter(list)
            val divider: RecyclerView.ItemDecoration =
                DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL)
            val drawable = PreferenceUtils.getDrawable(requireActivity(), DrawableIds.recycleview_divider)
            (divider as DividerItemDecoration).setDrawable(drawable!!)
            requireView().findViewById<RecyclerView>(LayoutViewIds.resource_list).addItemDecoration(divider)
            requireView().findViewById<RecyclerView>(LayoutViewIds.resource_list).layoutManager =
                LinearLayoutManager(requireActivity())
            requireView().findViewById<RecyclerView>(LayoutViewIds.resource_list).adapter = adapter
            // With exactly one resource, the title bar is hidden.
            if (list.size == 1) {
                ViewAnimator.hide(requireView().findViewById<RelativeLayout>(LayoutViewIds.title_rl))
            }
        }
        requireView().findViewById<TextView>(LayoutViewIds.download).setOnClickListener {
            val selectedAdapter = adapter
            val selectedItems = selectedAdapter!!.getSelectedItems()
            if (selectedItems.isEmpty()) {
                Toast.makeText(requireActivity(), StringIds.select_at_least_one, Toast.LENGTH_LONG).show()
            } else {
                // Walks the selection from last to first; with 3 selected items, j takes 3, 2, 1
                // and reads indexes 2, 1, 0.
                for (j in selectedItems.size downTo 1) {
                    val resource = selectedItems[j - 1]
                    val videoEntity = MediaItem()
                    videoEntity.url = resource.getUrl()
                    videoEntity.name = resource.getName()
                    videoEntity.type = (
                        FileExtensions.instance.getTypeFromUrl(resource.getUrl())
                    )
                    videoEntity.createTime = System.currentTimeMillis()
                    // The path uses the resource's name inside the download directory, while
                    // fileName below comes separately from the URL and type.
                    videoEntity.path = (
                        File(
                            FileDirs.getDownloadDir(
                                AppHolder.getContext()),
                                resource.getName()
                            ).absolutePath
                        )
                    videoEntity.fileName = (
                        FileNameResolver.getFileName(
                            resource.getUrl(), videoEntity.type
                        )
                    )
                    videoEntity.size = resource.getSize()
                    videoEntity.backgroundColor = (
                        PreferenceUtils.getColor(
                            AppHolder.getContext(),
                        ColorIds.background_mvp)
                    )
                    // Tags the saved item with the page it was detected on.
                    videoEntity.originUrl = originUrl
                    MediaUrlParser.saveMediaEntity(videoEntity)
                    removeResource(resource)
                    // Checked after every removal, so the event is posted as soon as the shared
                    // list becomes empty.
                    if (detectedResources!!.size == 0) {
                        EventBus.getDefault()
                            .post(EmptyListEvent())
                    }
                    // The toast and the ListsChangedEvent are sent once per selected item; three
                    // selections send three of each.
                    ToastHelper.showToast(AppHolder.getContext(), StringIds.start_download)
                    EventBus.getDefault().post(
                        ListsChangedEvent()
                    )
                }
                // Dismisses only after every selected item is saved.
                dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The listener is never removed, so each layout pass forces the sheet back to the expanded
        // state.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val dialog = dialog as BottomSheetDialog?
            if (dialog != null) {
                val frameLayout = dialog.findViewById<FrameLayout>(DesignIds.design_bottom_sheet)
                // The dialog must contain the design bottom-sheet frame, or the !! fails.
                val from = BottomSheetBehavior.from(frameLayout!!)
                from.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }

    override fun onDestroyView() {
        // Unregisters before the superclass tears the view down, so no event handler runs against
        // a destroyed view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }
}
