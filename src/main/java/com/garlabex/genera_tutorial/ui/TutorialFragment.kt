/*
 * Builds a tutorial screen that takes a media URL, queues a download for it and shows banner and
 * native ads. The fragment registers with EventBus when its view is created and unregisters when
 * the view is destroyed, so ad-loaded events reach it only while a view exists. The
 * activity-created hook sets up the toolbar and chooses between a native ad and the guide texts
 * with a banner. It also wires the download and paste buttons. A submitted URL may be logged to
 * Firestore, then either becomes a DownloadTask with navigation to the home route, or triggers an
 * unsupported-URL dialog.
 */
package com.garlabex.genera_tutorial.ui

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.garlabex.genera_base.ad.FragmentNativeAdBinder
import com.garlabex.genera_base.ad.NativeDialogAdHelper
import com.garlabex.genera_base.base.AdConfig
import com.garlabex.genera_base.base.BaseFragment
import com.garlabex.genera_tutorial.R
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.dradarex.AdLoadedEvent
import com.dradarex.AdTracker
import com.dradarex.AppHolder
import com.dradarex.AppLauncher
import com.dradarex.AppSettings
import com.dradarex.BannerAdManager
import com.dradarex.DownloadTask
import com.dradarex.MediaDownloadManager
import com.dradarex.MediaUrlParser
import com.alibaba.android.arouter.launcher.ARouter
import com.dradarex.NativeAdCache
import com.dradarex.PreferenceUtils
import com.shared.hide
import com.dradarex.HighlightText.highlightFromResource
import com.shared.show
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.HashMap
import java.util.Locale

/**
 * Covers the deprecated APIs used below, such as onActivityCreated, single-argument Html.fromHtml
 * and the formats UnifiedNativeAd type.
 */
@Suppress("DEPRECATION")
class TutorialFragment : BaseFragment() {

    /**
     * Requests a full-width, wrap-content banner, centered horizontally, inside the root
     * LinearLayout. Which ad appears is keyed by the id passed in.
     */
    private fun showBanner(id: String) {
        val params =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        val container = requireView().findViewById<LinearLayout>(R.id.root)
        BannerAdManager.getBannerView(container, params, id)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onADLoaded(adLoadedEvent: AdLoadedEvent) {
        // Skips events while the fragment is not attached, because the branches below call
        // requireView.
        if (isAdded) {
            // The event's ad id picks the slot. A match with cookieState goes to the banner and a
            // match with tutorialNativeAdId goes to the native ad. Any other id is ignored.
            if (AppSettings.getCookieState() == adLoadedEvent.adId) {
                // The guide container is visible only on the guide-text path, since the native-ad
                // path hides it, so late banner loads are placed only there.
                if (requireView().findViewById<LinearLayout>(R.id.tutorial_container1).visibility == View.VISIBLE) {
                    showBanner(adLoadedEvent.adId)
                }
            } else if (AppSettings.getTutorialNativeAdId() == adLoadedEvent.adId) {
                if (AdConfig.isTutorialNativeAdEnabled) {
                    if (MediaDownloadManager.hasDownloads()) {
                        // The GONE check stops a native ad from being bound twice, for example
                        // when onActivityCreated already bound and showed one.
                        if (requireView().findViewById<FrameLayout>(R.id.native_ad_view).visibility == View.GONE) {
                            requireView().findViewById<FrameLayout>(R.id.native_ad_view).show()
                            val frameLayout = requireView().findViewById<View>(R.id.native_ad_layout) as CardView
                            // The cached ad may be null, so it is passed on as a nullable value.
                            val nativeAd = NativeAdCache.getAd(AppSettings.getTutorialNativeAdId()) as UnifiedNativeAd?
                            FragmentNativeAdBinder.inflateNativeAd(this, frameLayout, nativeAd)
                        }
                    }
                }
            }
        }
    }

    /**
     * Does all view wiring here instead of in onCreateView, because every step looks views up
     * through requireView.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = "InstaSave " + getString(R.string.downloader)
        toolbar.inflateMenu(R.menu.menu_tutorial)
        if (!AdConfig.isNativeDialogEnabled) {
            // Without this item, the ad_burst branch of MenuClickListener cannot be reached.
            toolbar.menu.removeItem(R.id.ad_burst)
        }
        // Native ad enabled with downloads present gives the native-ad layout. Every other
        // combination gives the guide texts and a banner.
        if (AdConfig.isTutorialNativeAdEnabled) {
            if (MediaDownloadManager.hasDownloads()) {
                val frameLayout = requireView().findViewById<View>(R.id.native_ad_layout) as CardView
                val nativeAd = NativeAdCache.getAd(AppSettings.getTutorialNativeAdId()) as UnifiedNativeAd?
                if (FragmentNativeAdBinder.inflateNativeAd(this, frameLayout, nativeAd)) {
                    requireView().findViewById<FrameLayout>(R.id.native_ad_view).show()
                }
                requireView().findViewById<LinearLayout>(R.id.tutorial_container1).hide()
                requireView().findViewById<LinearLayout>(R.id.tutorial_container2).hide()
            } else {
                setupGuideTexts()
            }
        } else {
            setupGuideTexts()
        }
        toolbar.setOnMenuItemClickListener(MenuClickListener)
        requireView().findViewById<AppCompatButton>(R.id.download_url).setOnClickListener { view ->
            val parseUrlEt = requireView().findViewById<EditText>(R.id.parse_url_et)
            // The clipboard fills the field only when it is empty, so typed text is not
            // overwritten. parseUrl still runs afterwards in both cases.
            if (TextUtils.isEmpty(parseUrlEt.text?.toString())) {
                val clipboardManager = activity!!
                    .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // Clipboard failures are sent to Crashlytics instead of ending the click, and
                // parseUrl still runs with whatever the field holds.
                try {
                    val url = clipboardManager.text
                    if (url != null && url.isNotEmpty()) {
                        requireView().findViewById<EditText>(R.id.parse_url_et).setText(url)
                        // Puts the cursor after the pasted text.
                        requireView().findViewById<EditText>(R.id.parse_url_et).setSelection(url.length)
                    }
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
            parseUrl(view)
        }
        // Unlike the download button, paste overwrites the field whenever the clipboard holds
        // non-empty text, and it does not start parsing.
        requireView().findViewById<AppCompatButton>(R.id.paste_url).setOnClickListener {
            val clipboardManager = activity!!
                .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            try {
                val url = clipboardManager.text
                if (url != null && url.isNotEmpty()) {
                    requireView().findViewById<EditText>(R.id.parse_url_et).setText(url)
                    requireView().findViewById<EditText>(R.id.parse_url_et).setSelection(url.length)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Fills the guide TextViews in three ways: two as HTML, one by plain string formatting and
     * three with a highlighted span in the accent color. It then requests the banner.
     */
    private fun setupGuideTexts() {
        requireView().findViewById<TextView>(R.id.down_by_url_dialog).text =
            Html.fromHtml(getString(R.string.show_dialog, getString(R.string.download).uppercase(Locale.getDefault())))
        requireView().findViewById<TextView>(R.id.down_by_url_button).text =
            Html.fromHtml(getString(R.string.down_by_button, getString(R.string.download_url)))
        requireView().findViewById<TextView>(R.id.down_by_link).text =
            getString(R.string.down_by_link, getString(R.string.copy_link))
        requireView().findViewById<TextView>(R.id.guide_1).text = highlightFromResource(
            R.string.open_app_click_item,
            R.string.share_to,
            PreferenceUtils.getColor(context, R.color.colorAccent)
        )
        requireView().findViewById<TextView>(R.id.guide_copy_link).text = highlightFromResource(
            R.string.open_app_click_item,
            R.string.copy_link,
            PreferenceUtils.getColor(context, R.color.colorAccent)
        )
        requireView().findViewById<TextView>(R.id.choose_ig_downloader).text = highlightFromResource(
            R.string.choose_ig_downloader, R.string.share_video_downloader, PreferenceUtils.getColor(
                context, R.color.colorAccent
            )
        )

        // Uses the same cookieState id that onADLoaded matches, so a banner that loads later also
        // reaches this screen.
        showBanner(AppSettings.getCookieState())

    }

    private fun parseUrl(button: View) {
        // The value is trimmed, so a field holding only spaces counts as empty and shows the
        // snackbar.
        val url = requireView().findViewById<EditText>(R.id.parse_url_et).text.toString().trim()
        if (TextUtils.isEmpty(url)) {
            Snackbar.make(button, R.string.url_empty, Snackbar.LENGTH_SHORT).show()
        } else {
            // Record submitted non-YouTube links in Firestore
            if (url.startsWith("http") && !url.contains("youtu")) {
                // Each logged entry stores the raw URL and the submission time in epoch
                // milliseconds.
                val parameters = HashMap<String, Any?>()
                parameters["url"] = url
                parameters["timestamp"] = System.currentTimeMillis()
                // For example, collectionPrefix 3 with isDebug true writes to "3_AddUrl_dev". Otherwise
                // the suffix is dropped.
                val suffix = if (AppSettings.isDebug()) {
                    "_dev"
                } else ""
                FirebaseFirestore.getInstance().collection(AppSettings.getCollectionPrefix().toString() + "_AddUrl" + suffix)
                    .add(parameters)
                    .addOnSuccessListener(SuccessListener)
                    .addOnFailureListener(FailureListener)
            }
            // getParser returns null for an unsupported URL. Because also returns the parser
            // itself, the elvis branch runs only in that null case.
            MediaUrlParser.getParser(url)?.also { parser ->
                val task = DownloadTask()
                task.timestamp = System.currentTimeMillis()
                task.title = parser.folderName
                val type = parser.colorRes
                // The parser's colorRes is turned into a color int and stored in the task's
                // progress field.
                task.progress = PreferenceUtils.getColor(activity, type)
                task.sourceUrl = url
                // The task is enqueued before the navigation below, and the URL is also passed
                // along as an extra. FLAG_ACTIVITY_NEW_TASK is added because navigation() is
                // called without an activity context here.
                MediaUrlParser.enqueueEntity(parser, task)
                // 跳转到主界面
                ARouter.getInstance().build("/home/main").withString("com.garlabex.extra.url", url)
                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation()
            } ?: AlertDialog.Builder(activity!!).apply {
                setTitle(getString(R.string.tips))
                setMessage(getString(R.string.url_is_not_supported))
                // The button needs no action, since AlertDialog dismisses itself when a button is
                // clicked.
                setPositiveButton(
                    getString(R.string.i_know),
                    NoOpDialogListener
                )
                show()
            }
        }
    }

    /**
     * Returns true for every item, so the toolbar treats all menu clicks as handled, including ids
     * not matched here.
     */
    object MenuClickListener : Toolbar.OnMenuItemClickListener {
        override fun onMenuItemClick(item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.ad_burst -> {
                    NativeDialogAdHelper.openAdActivity()
                    AdTracker.logEvent("ad_history_toolbar")
                }
                R.id.go_ig -> {
                    // Starts an external app by its package name.
                    AppLauncher.launch("com.instagram.android")
                }
            }
            return true
        }
    }

    /**
     * Gives the dialog's button a listener that does nothing.
     */
    object NoOpDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }

    init {
        AppHolder.getContext().resources.getString(R.string.open_app_click_item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Registering here and unregistering in onDestroyView keeps one registration per view
        // lifetime. EventBus does not allow a subscriber to be registered twice.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_tutorial2, container, false)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    object SuccessListener : OnSuccessListener<DocumentReference> {
        override fun onSuccess(documentReference: DocumentReference) {
        }
    }

    object FailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {
        }
    }
}
