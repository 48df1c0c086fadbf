/*
 * Shows the activity-scoped download list in a RecyclerView whose MultiTypeAdapter picks a binder
 * by each item's class: String, DownloadTask or MediaItem. onCreateView registers the fragment on
 * the default EventBus, inflates the binding and attaches a LiveData observer that replaces the
 * adapter's items and toggles the empty view. onDestroyView unregisters the fragment from the
 * EventBus. onActivityCreated runs once the view exists; it wires the toolbar menu, adds the
 * tutorial overlay and requests the banner. Main-thread EventBus callbacks show the banner again
 * when its ad loads, and scroll the list to the top shortly after parsing starts.
 */
package com.garlabex.genera_history

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.Jzvd

import com.dradarex.AdLoadedEvent
import com.dradarex.AdTracker
import com.dradarex.AppLauncher
import com.dradarex.AppSettings
import com.dradarex.BannerAdManager
import com.dradarex.FragmentDownloadBinding
import com.dradarex.DownloadTask
import com.dradarex.HistoryViewModel
import com.dradarex.MediaItem
import com.drakeet.multitype.MultiTypeAdapter
import com.alibaba.android.arouter.launcher.ARouter
import com.dradarex.ParsingStartedEvent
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
import com.garlabex.genera_tutorial.service.TutorialService

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen listing the download list shared through the activity's HistoryViewModel. It adds a
 * toolbar menu, a tutorial overlay and a banner whose id comes from
 * AppSettings.getDownloadsBannerAdId().
 */
class DownloadFragment : BaseFragment() {


    /**
     * Assigned in onCreateView; as a lateinit property, reading it before then throws.
     */
    private lateinit var binding: FragmentDownloadBinding
    /**
     * The banner fills the width, wraps its height and is centred; BannerAdManager places the
     * banner for the given id inside adContainer. Called during setup and again from
     * onBannerLoaded.
     */
    private fun showBanner(id: String) {
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        params.gravity = Gravity.CENTER_HORIZONTAL
        BannerAdManager.getBannerView(binding.adContainer, params, id)
    }

    /**
     * Relies on requireView(), which works here because the fragment lifecycle calls onCreateView
     * and gets its view before this method runs.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<Toolbar>(R.id.toolbar).setTitle(R.string.downloading)
        requireView().findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.menu_history_list)
        // The ad_burst item comes from the menu resource and is removed when native dialogs are
        // disabled, so the ad_burst branch of the listener is then never reached.
        if(!AdConfig.isNativeDialogEnabled) {
            requireView().findViewById<Toolbar>(R.id.toolbar).menu.removeItem(R.id.ad_burst)
        }
        // Every branch ends by returning true, so the click counts as handled even for ids that no
        // branch matches.
        requireView().findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            val itemId = item.itemId
            if (itemId == R.id.privacy_policy) {
                startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            } else if (itemId == R.id.rate) {
                // The cast assumes the host is an AppCompatActivity; any other host makes it throw
                // ClassCastException.
                RateManager.instance.maybeShowRate(activity as AppCompatActivity, true)
            } else if (itemId == R.id.feedback) {
                startActivity(Intent(activity, FeedBackActivity::class.java))
            } else if (itemId == R.id.share) {
                // Builds a plain-text ACTION_SEND whose text is a store link ending in the host's
                // package name, then offers it through a chooser titled with share_title.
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
                // Opens another installed app, identified by its package name.
                AppLauncher.launch("com.instagram.android")
            }
            true
        })
        // ARouter resolves the route path to an object that is cast to TutorialService; a null or
        // differently typed result makes the cast throw.
        val tutorial = ARouter.getInstance().build("/home/tutorial_supported").navigation() as TutorialService
        ViewAnimator.makeInvisible(requireView().findViewById<TextView>(R.id.supported_app));
        val container = requireView().findViewById<FrameLayout>(R.id.supported_app_container)
        // The overlay is added only when the service returns a view, while the supported_app text
        // is hidden either way.
        val view = tutorial.createTutorialOverlay(container)
        if(view != null) {
            requireView().findViewById<FrameLayout>(R.id.supported_app_container).addView(view)
        }
        // This is the first request. onBannerLoaded repeats it whenever an AdLoadedEvent with this
        // same id arrives.
        showBanner(AppSettings.getDownloadsBannerAdId())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBannerLoaded(event: AdLoadedEvent) {
        // Events can arrive while the fragment is not attached, and then nothing is touched.
        if (!isAdded) {
            return
        }
        // Events that carry any other ad id are ignored.
        if (AppSettings.getDownloadsBannerAdId() == event.adId) {
            showBanner(event.adId)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // This registration pairs with the unregister in onDestroyView, so subscriptions last as
        // long as the view. EventBus throws if the same subscriber is registered twice without
        // unregistering in between.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
        binding = FragmentDownloadBinding.inflate(layoutInflater, container, false)
        val adapter = MultiTypeAdapter()
        adapter.register(String::class.java, TextItemAdapter())
        adapter.register(DownloadTask::class.java, ParsingViewBinder())
        adapter.register(MediaItem::class.java, MediaViewBinder())

        val recyclerView = binding.historyList
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(SpacingItemDecoration())
        // Scoping the ViewModel to the activity shares one HistoryViewModel, and its lists, with
        // other fragments of that activity.
        val viewModel = ViewModelProvider(activity!!).get(HistoryViewModel::class.java)
        val current = viewModel.getDownloadList()
        // Using viewLifecycleOwner stops delivery once the view is destroyed, so the observer does
        // not write into a binding from an earlier view.
        current.observe(viewLifecycleOwner, DownloadListObserver(binding, adapter, this))
        return binding.root
    }

    class DownloadListObserver(
        val binding: FragmentDownloadBinding, val adapter: MultiTypeAdapter, val fragment: DownloadFragment
    ) : Observer<List<Any>> {
        /**
         * Hides the content frame on every change. The empty view is shown for an empty list and
         * made invisible otherwise; for example, 0 items shows it, while 3 items hides it and
         * binds 3 rows.
         */
        override fun onChanged(mediaItems: List<Any>) {
            ViewAnimator.hide(binding.contentFrame)
            if (mediaItems.isEmpty()) {
                ViewAnimator.show(binding.emptyView)
            } else {
                ViewAnimator.makeInvisible(binding.emptyView)
            }
            adapter.items = mediaItems
            // No per-item change set is computed, so every visible row is rebound.
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this call no events reach the fragment until a new view is created and registers
        // it again.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onParsingStarted(event: ParsingStartedEvent) {
        if (!isAdded) {
            return
        }
        // The scroll is posted to the list's message queue and runs 200 ms later.
        requireView().findViewById<RecyclerView>(R.id.medias).postDelayed({
            // the view may already be gone when this runs
            val view = getView()?.findViewById<RecyclerView>(R.id.medias)
            view?.smoothScrollToPosition(0)
        }, 200)
    }

    override fun onResume() {
        super.onResume()
        // Releases every Jzvd player each time the screen resumes, so playback started earlier
        // does not carry on.
        Jzvd.releaseAllVideos()
    }
}
