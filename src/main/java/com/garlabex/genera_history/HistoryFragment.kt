/*
 * Shows the activity-scoped history list with the same three binders as the download screen,
 * except that MediaItem rows use MediaViewBinder(true). The adapter is kept in a field:
 * onCreateView creates it, the LiveData observer replaces its items through the fragment, and
 * onViewerPaused refreshes one row or all of them. The fragment is registered on the default
 * EventBus from onCreateView until onDestroyView. onActivityCreated sets up the toolbar menu and
 * requests the history banner, and onBannerLoaded shows it again for a matching AdLoadedEvent.
 */
package com.garlabex.genera_history

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import cn.jzvd.Jzvd

import com.dradarex.AdLoadedEvent
import com.dradarex.AdTracker
import com.dradarex.AppLauncher
import com.dradarex.AppSettings
import com.dradarex.BannerAdManager
import com.dradarex.DownloadTask
import com.dradarex.FragmentHistoryBinding
import com.dradarex.HistoryViewModel
import com.dradarex.ViewerPausedEvent
import com.dradarex.MediaItem
import com.drakeet.multitype.MultiTypeAdapter
import com.dradarex.RateManager
import com.dradarex.SpacingItemDecoration
import com.dradarex.ViewAnimator

import com.garlabex.genera_base.activity.FeedBackActivity
import com.garlabex.genera_base.activity.PrivacyPolicyActivity
import com.garlabex.genera_base.ad.NativeDialogAdHelper
import com.garlabex.genera_base.base.AdConfig
import com.garlabex.genera_base.base.BaseFragment
import com.garlabex.genera_history.binder.MediaViewBinder
import com.garlabex.genera_history.binder.ParsingViewBinder
import com.garlabex.genera_history.binder.TextItemAdapter

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Same layout as the download screen, but it shows the history list and takes its banner id from
 * AppSettings.getHistoryBannerAdId().
 */
class HistoryFragment : BaseFragment() {

    /**
     * Kept as a field so the observer and onViewerPaused reach the adapter of the current view.
     */
    private var adapter: MultiTypeAdapter? = null
    /**
     * Reassigned on every onCreateView, so it always belongs to the current view.
     */
    private lateinit var binding: FragmentHistoryBinding
    private fun showBanner(id: String) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        // The banner goes into the view with id history, looked up from the root view instead of
        // through the binding.
        BannerAdManager.getBannerView(requireView().findViewById(R.id.history), params, id)
    }

    /**
     * Runs after onCreateView, so requireView() and the adapter field are already set.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.title_history)
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_history_list)
        // When native dialogs are disabled, the ad_burst item is removed and its branch below
        // cannot fire.
        if(!AdConfig.isNativeDialogEnabled) {
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.removeItem(R.id.ad_burst)
        }
        // Returns true for every item id, including ids that no branch matches.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            val itemId = item.itemId
            if (itemId == R.id.privacy_policy) {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            } else if (itemId == R.id.rate) {
                // The cast throws ClassCastException if the host is not an AppCompatActivity.
                RateManager.instance.maybeShowRate(activity as AppCompatActivity, true)
            } else if (itemId == R.id.feedback) {
                startActivity(Intent(activity, FeedBackActivity::class.java))
            } else if (itemId == R.id.share) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "https://play.google.com/store/apps/details?id=" + activity!!.packageName
                )
                intent.type = "text/plain"
                startActivity(Intent.createChooser(intent, getString(R.string.share_title)))
            } else if (itemId == R.id.ad_burst) {
                NativeDialogAdHelper.openAdActivity()
                AdTracker.trackEvent("ad_history_toolbar")
            } else if (itemId == R.id.go_ig) {
                AppLauncher.launch("com.instagram.android")
            }
            true
        })
        // This is the first request; onBannerLoaded repeats it for an AdLoadedEvent with the same
        // id.
        showBanner(AppSettings.getHistoryBannerAdId())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBannerLoaded(event: AdLoadedEvent) {
        // Skips events that arrive while the fragment is not attached.
        if (!isAdded) {
            return
        }
        if (AppSettings.getHistoryBannerAdId() == event.adId) {
            showBanner(event.adId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Pairs with the unregister in onDestroyView; registering twice without unregistering
        // makes EventBus throw.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        binding = FragmentHistoryBinding.inflate(layoutInflater, container, false)

        val adapter = MultiTypeAdapter()
        adapter.register(String::class.java, TextItemAdapter())
        adapter.register(DownloadTask::class.java, ParsingViewBinder())
        // The true argument is the only difference from the binders on the download screen.
        adapter.register(MediaItem::class.java, MediaViewBinder(true))

        // Set before observe() is called, because the observer reads this field with !! and would
        // throw while it is still null.
        this.adapter = adapter

        val recyclerView = binding.historyList
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration())
        val viewModel = ViewModelProvider(activity!!).get(HistoryViewModel::class.java)
        val current = viewModel.getHistoryList()
        // The observer reaches the adapter through the fragment instead of holding a reference to
        // it.
        current.observe(viewLifecycleOwner, HistoryListObserver(binding, this))
        return binding.root
    }

    class HistoryListObserver(
        val binding: FragmentHistoryBinding, val fragment: HistoryFragment
    ) : Observer<List<Any>> {
        /**
         * Hides the content frame, then shows headerBar for an empty list and makes it invisible
         * otherwise. All rows are rebound afterwards; for example, an empty list leaves no rows
         * and headerBar visible.
         */
        override fun onChanged(mediaItems: List<Any>) {
            ViewAnimator.hide(binding.contentFrame)
            if (mediaItems.isEmpty()) {
                ViewAnimator.show(binding.headerBar)
            } else {
                ViewAnimator.makeInvisible(binding.headerBar)
            }

            fragment.adapter!!.items = mediaItems
            fragment.adapter!!.notifyDataSetChanged()

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the EventBus subscriptions started in onCreateView, including onViewerPaused.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Releases all Jzvd players whenever the screen comes back to the front.
        Jzvd.releaseAllVideos()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewerPaused(event: ViewerPausedEvent) {
        if (!isAdded) {
            return
        }
        // A positive value rebinds only that adapter position, while zero or a negative value
        // rebinds every row. For example, 4 refreshes row 4, and 0 refreshes the whole list. The
        // safe calls do nothing while the adapter is null.
        if(event.value > 0) {
            adapter?.notifyItemChanged(event.value)
        }
        else {
            adapter?.notifyDataSetChanged()
        }
    }
}
