/*
 * Runs a tabbed in-app browser screen: a switcher strip of album views, a content frame showing
 * one tab, and an omnibox for typing addresses, plus event-bus handlers for ads and detected media
 * resources. Tabs are AlbumController objects kept in controllers, and each tab's album view sits
 * in switcherContainer at the same index, so methods that insert, replace or remove a tab update
 * both together. Typed text goes out as an InputUrlEvent, comes back through onInputUrl, and
 * reaches loadUrlInCurrent. That call loads the address into the current web tab, or swaps a home
 * or list tab for a new web tab at the same index. onCreateView registers with the event bus and
 * onDestroyView unregisters it and empties the tabs and view cache. onActivityCreated reads
 * animation times and cover sizes before it binds views and restores tabs, because those steps
 * capture covers and post delayed work.
 */
package io.github.fensalio.Ninja.Activity

import android.animation.ObjectAnimator
import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.Editable
import android.text.Html
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import com.dradarex.AdLoadedEvent
import com.app.AdUnits
import com.app.AlbumController
import com.dradarex.AppHolder
import com.dradarex.BannerAdManager
import com.app.BrowserContainer
import com.app.BrowserUtils
import com.dradarex.DetectedResourceEvent
import com.dradarex.InputUrlEvent
import com.app.IntentHelper
import com.dradarex.InputUrlEvent as LoadUrlEvent
import com.dradarex.Logger2 as Logger
import com.dradarex.NativeAdCache as NativeAdLoader
import com.dradarex.Navigator
import com.app.R
import com.app.Record
import com.dradarex.ResourceDetector
import com.dradarex.PreviewSizeEvent as ResourcePreviewedEvent
import com.alibaba.android.arouter.launcher.ARouter
import com.app.TutorialAdEvent
import com.app.UrlSelectionException
import com.app.ViewHelper
import com.app.ViewUtils
import com.dradarex.ParseFailedEvent as VisitWebSiteEvent
import com.dradarex.EmptyListEvent as WebUrlChangedEvent
import com.dradarex.WebViewCallbacks
import com.garlabex.genera_base.ad.FragmentNativeAdBinder
import com.garlabex.genera_base.base.AdConfig
import com.garlabex.genera_base.base.BaseFragment
import com.garlabex.genera_base.router.DiffBusinessServiceBase
import com.garlabex.genera_parser.router.DiffBusinessService
import com.garlabex.genera_parser.ui.ResourceDetectedSheet
import com.garlabex.genera_parser.ui.ResourceNotFoundFragment
import com.garlabex.genera_tutorial.service.TutorialService
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.github.fensalio.Ninja.Service.BackgroundService
import io.github.fensalio.Ninja.View.CompleteAdapter
import io.github.fensalio.Ninja.View.DialogAdapter
import io.github.fensalio.Ninja.View.FullscreenHolder
import io.github.fensalio.Ninja.View.NinjaRelativeLayout
import io.github.fensalio.Ninja.View.NinjaWebView
import io.github.fensalio.Ninja.View.OmniboxTouchListener
import io.github.fensalio.Ninja.View.RecordAdapter
import io.github.fensalio.Ninja.View.SwitcherPanel
import io.github.fensalio.Ninja.View.ToastHelper
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tab views are given this fragment through setBrowserController and call back into it through
 * WebViewCallbacks: showTab, closeTab, setProgress, updateOmniboxUrl, setLoading and
 * onCreateWindowRequest.
 */
class BrowserFragment : BaseFragment(), WebViewCallbacks {

    private var fullscreenHolder: FullscreenHolder? = null
    private var customView: View? = null
    private var videoView: VideoView? = null
    /**
     * Receives the result of a web file chooser in onActivityResult. handleIntent clears it when
     * it gets a non-null intent that carries neither the OPEN extra nor the web-search action.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    /**
     * The three durations come from the platform's config integers in onActivityCreated. Until
     * then they are 0, so delays posted before that run at once.
     */
    private var shortAnimTime = 0
    private var mediumAnimTime = 0
    private var longAnimTime = 0

    /**
     * Holds the layout inflated in onCreateView, which is also what getView() returns to
     * findCachedViewById.
     */
    private var rootView: View? = null
    /**
     * On API 21 and up, parseResult turns the chooser result into a Uri array and passes it to the
     * pending callback. Below API 21 the result is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filePathCallback?.onReceiveValue(
                WebChromeClient.FileChooserParams.parseResult(
                    resultCode,
                    intent
                )
            )
        }
    }

    /**
     * The background service is stopped and marked as not running before anything else, on every
     * call. The branches then choose which address, if any, restoreTabs opens as a new tab.
     */
    private fun handleIntent(intent: Intent?) {
        val service = Intent(AppHolder.getApplication(), BackgroundService::class.java)
        IntentHelper.setServiceRunning(false)
        AppHolder.getApplication().stopService(service)
        // An intent with an OPEN extra restores the tabs and opens that extra's value in a new web
        // tab.
        if (intent != null && intent.hasExtra("OPEN")) {
            restoreTabs(intent.getStringExtra("OPEN"))
        } else if (intent != null && intent.action != null && intent.action == Intent.ACTION_WEB_SEARCH) {
            // For a web-search intent, the search query text is passed as the address of the new
            // tab.
            restoreTabs(intent.getStringExtra(SearchManager.QUERY))
        } else if (intent != null && filePathCallback != null) {
            // This branch only clears the pending chooser callback; it does not restore tabs.
            filePathCallback = null
        } else {
            // A null intent takes this branch, and restoreTabs(null) rebuilds the switcher and
            // reactivates an existing tab, or opens a home tab when there is none.
            restoreTabs(null)
        }
    }

    // Flags: 256 bookmarks, 257 history, 258 home page, 259 web page
    @Synchronized
    private fun openSpecialTab(flag: Int) {
        // Each branch inflates a fresh tab, wires it to this fragment, and captures a cover right
        // away. The cover is captured again once shown, because showTab gets updateCover true. Any
        // other flag returns without adding a tab.
        val tab: NinjaRelativeLayout
        when (flag) {
            256 -> {
                tab = layoutInflater
                    .inflate(R.layout.record_list, null, false) as NinjaRelativeLayout
                tab.setBrowserController(this)
                tab.setFlag(256)
                tab.setAlbumCover(
                        ViewHelper.capture(
                        tab,
                        albumCoverWidth,
                        albumCoverHeight,
                        false,
                        Bitmap.Config.RGB_565
                                )
                )
                tab.setAlbumTitle(getString(R.string.album_title_bookmarks))
                populateRecordList(tab, false)
            }
            257 -> {
                tab = layoutInflater
                    .inflate(R.layout.record_list, null, false) as NinjaRelativeLayout
                tab.setBrowserController(this)
                tab.setFlag(257)
                tab.setAlbumCover(
                        ViewHelper.capture(
                        tab,
                        albumCoverWidth,
                        albumCoverHeight,
                        false,
                        Bitmap.Config.RGB_565
                                )
                )
                tab.setAlbumTitle(getString(R.string.album_title_history))
                populateRecordList(tab, false)
            }
            258 -> {
                tab = layoutInflater
                    .inflate(R.layout.home, null, false) as NinjaRelativeLayout
                // Opening a home tab hides the URL bar and the download button; refreshToolbar
                // applies the same hiding whenever a non-web tab becomes current.
                ViewUtils.gone(omniboxUrl)
                tab.setBrowserController(this)
                tab.setFlag(258)
                tab.setAlbumCover(
                        ViewHelper.capture(
                        tab,
                        albumCoverWidth,
                        albumCoverHeight,
                        false,
                        Bitmap.Config.RGB_565
                                )
                )
                tab.setAlbumTitle(getString(R.string.album_title_home))
                populateHomePage(tab, true)
                ViewUtils.gone(findCachedViewById(R.id.download_fab) as ImageView?)
            }
            else -> return
        }

        // The album view is kept invisible while it is attached to the strip and shown only after
        // that. The tab is appended to controllers and to switcherContainer, so both stay in the
        // same order.
        val albumView = tab.getAlbumView()
        albumView.visibility = View.INVISIBLE
        controllers.add(tab)
        switcherContainer?.addView(albumView, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        albumView.visibility = View.VISIBLE
        // No fade; the panel is expanded after the short delay and the cover is recaptured once
        // the tab is laid out.
        showTab(tab, false, true, true)
    }

    /**
     * Creates a web tab in one of two ways. In the foreground it slides its album in and loads
     * when the animation ends. In the background it starts loading at once and is deactivated. A
     * non-null resultMsg means the tab answers a window-creation request from a page.
     */
    private fun addNewTab(albumTitle: String, url: String?, isInForeground: Boolean, resultMsg: Message?) {
        synchronized(this) {
            val ninjaWebView = NinjaWebView(activity)
            ninjaWebView.setBrowserController(this)
            ninjaWebView.setFlag(259)
            val bitmap = ViewHelper.capture(
                ninjaWebView, albumCoverWidth,
                albumCoverHeight, false, Bitmap.Config.RGB_565
            )
            ninjaWebView.setAlbumCover(bitmap)
            ninjaWebView.setAlbumTitle(albumTitle)
            ViewHelper.layoutToScreen(activity, ninjaWebView)
            val albumView = ninjaWebView.getAlbumView()
            // A page's popup is placed right after the web tab that asked for it. Example: with
            // current at index 1 of [A,B,C], the new tab goes to index 2 and C moves to 3. All
            // other new tabs are appended.
            if (currentController != null && currentController is NinjaWebView && resultMsg != null) {
                val index = controllers.indexOf(currentController) + 1
                controllers.insert(ninjaWebView, index)
                switcherContainer!!.addView(
                    albumView,
                    index,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            } else {
                controllers.add(ninjaWebView)
                switcherContainer!!.addView(
                    albumView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            // For a background tab the strip scrolls back to the current tab's album, so the view
            // stays on the tab the user is using while the new one loads unseen.
            if (!isInForeground) {
                ViewHelper.layoutToScreen(activity, ninjaWebView)
                ninjaWebView.loadUrl(url)
                ninjaWebView.deactivate()
                albumView.visibility = View.VISIBLE
                if (currentController != null) {
                    switcherScroller!!.smoothScrollTo(currentController!!.getAlbumView().left, 0)
                }
                return
            }
            // The album stays invisible until the slide-in animation starts, then appears as it
            // moves in.
            albumView.visibility = View.INVISIBLE
            val anim =
                AnimationUtils.loadAnimation(AppHolder.getApplication(), R.anim.album_slide_in_up)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {
                    albumView.visibility = View.VISIBLE
                }

                // Switching happens only after the animation ends. The address is loaded then, or,
                // when there is no address, the new WebView is handed to the window request.
                override fun onAnimationEnd(animation: Animation) {
                    showTab(ninjaWebView, false, true, false)
                    if (!TextUtils.isEmpty(url)) {
                        ninjaWebView.loadUrl(url)
                    } else if (resultMsg != null) {
                        // The standard WebView multi-window handshake: the requesting page's
                        // Message carries a WebViewTransport, and sendToTarget completes it with
                        // the new view.
                        val transport = resultMsg.obj as WebView.WebViewTransport
                        transport.setWebView(ninjaWebView)
                        resultMsg.sendToTarget()
                    }
                }

                override fun onAnimationRepeat(animation: Animation) {
                    // no-op
                }
            })
            albumView.startAnimation(anim)
        }
    }

    /**
     * No banner is added while AdConfig.isWhenToEmptyOnce is set. Otherwise a full-width,
     * horizontally centred banner is requested into the browser layout, which removeAdBanner later
     * searches by the ad_banner id.
     */
    private fun showBannerAd(adId: String) {
        if (AdConfig.isWhenToEmptyOnce) return
        val layoutParams =  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL
        BannerAdManager.getBannerView(findCachedViewById(R.id.browser) as LinearLayout?, layoutParams, adId)
    }

    /**
     * Fills a list tab from the Navigator store: bookmarks for flag 256, history for 257, and an
     * empty list for anything else. The click handlers capture the same data list that
     * showRecordMenu later shrinks, so row positions and list indices stay matched.
     */
    private fun populateRecordList(controller: NinjaRelativeLayout, animate: Boolean) {
        if (animate) {
            setProgress(0)
        }
        // Reads open the Navigator with false and writes elsewhere open it with true. It is closed
        // again as soon as the list is copied.
        val navigator = Navigator(AppHolder.getApplication())
        navigator.open(false)

        // Bookmarks are sorted by title with String.compareTo, which is case-sensitive. Example:
        // titles b, A, a sort as A, a, b because upper-case letters come first.
        val data: MutableList<Record> = if (controller.getFlag() == 256) {
            val bookmarkList = navigator.listBookmarks()
            bookmarkList.sortWith(Comparator { first, second -> first.getTitle().compareTo(second.getTitle()) })
            bookmarkList
        } else if (controller.getFlag() == 257) {
            navigator.listHistory()
        } else {
            ArrayList()
        }
        navigator.close()

        val listView = controller.findViewById<ListView>(R.id.record_list)
        val emptyView = controller.findViewById<TextView>(R.id.record_list_empty)
        // The empty view makes the ListView show the record_list_empty text whenever data has no
        // rows.
        listView.emptyView = emptyView

        val adapter = RecordAdapter(activity, R.layout.record_item, data)
        listView.adapter = adapter
        adapter.notifyDataSetChanged()
        // When animating (the refresh button), progress runs from 0 to 100 around the rebuild. The
        // cover is recaptured after shortAnimTime so it shows the new rows.
        if (animate) {
            listView.postDelayed({
                val bitmap = ViewHelper.capture(
                    controller, albumCoverWidth,
                    albumCoverHeight, false, Bitmap.Config.RGB_565
                )
                controller.setAlbumCover(bitmap)
                setProgress(100)
            }, shortAnimTime.toLong())
        }

        // Tapping a row loads its address into the current tab. Because this tab is not a web
        // view, loadUrlInCurrent replaces it with a new web tab at the same switcher position.
        listView.setOnItemClickListener { _, _, position, _ ->
            val item = data[position]
            loadUrlInCurrent(item.getUrl())
        }

        // Long press opens the record menu. Returning true consumes the press, so no click follows
        // it.
        listView.setOnItemLongClickListener { _, _, position, _ ->
            showRecordMenu(adapter, data, position)
            true
        }
    }

    /**
     * Puts the omnibox back in browsing mode, the opposite of onOmniboxFocused. The tab counter
     * and tab button show again, and the hide-keyboard and overflow buttons are hidden.
     */
    private fun updateOmniboxButtons() {
        ViewUtils.visible(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
        // While a page loads the refresh button shows the cl_selector_dark image; otherwise it
        // shows the refresh image. setLoading keeps isLoading current for this choice.
        if (isLoading) {
            (findCachedViewById(R.id.main_omnibox_refresh) as ImageButton).setImageResource(R.drawable.cl_selector_dark)
        } else {
            (findCachedViewById(R.id.main_omnibox_refresh) as ImageButton).setImageResource(R.drawable.refresh_selector)
        }
        ViewUtils.gone(findCachedViewById(R.id.main_omnibox_overflow) as ImageButton?)
        ViewUtils.visible(findCachedViewById(R.id.tabs) as ImageView?)
        ViewUtils.visible(findCachedViewById(R.id.num) as TextView?)
        ViewUtils.gone(findCachedViewById(R.id.main_omnibox_keyboard_hide) as ImageView?)
    }

    /**
     * Builds a home tab. The launcher image comes from the tutorial service's type, the native ad
     * is optional, and the tutorial view is added into the native_ad_view frame. The home screen
     * then posts TutorialAdEvent(true), which this fragment's own subscriber uses to show the
     * banner.
     */
    private fun populateHomePage(controller: NinjaRelativeLayout, animate: Boolean) {
        if (animate) {
            setProgress(0)
        }
        // The service is looked up through the ARouter path on each call rather than stored in a
        // field.
        val homeService = ARouter.getInstance().build("/home/tutorial_supported").navigation() as TutorialService
        val launcherImage = controller.findViewById<ImageView>(R.id.ic_launcher)
        launcherImage.setImageResource(homeService.getTutorialType())
        val nativeAdContainer = controller.findViewById<FrameLayout>(R.id.native_ad_view)
        // The native ad frame is shown only when AdConfig.isWhenToEmptyOnce is set and the
        // tutorial service reports it is enabled. The inner ad layout becomes visible only if
        // inflateNativeAd reports success with the cached ad.
        if (AdConfig.isWhenToEmptyOnce) {
            if (isTutorialSupported()) {
                ViewUtils.visible(controller.findViewById(R.id.native_ad_view))
                val adContainer = controller.findViewById<ViewGroup>(R.id.native_ad_layout)
                Logger.debug("supported_app visible")
                if (FragmentNativeAdBinder.inflateNativeAd(this, adContainer, NativeAdLoader.getAd(AdUnits.getNativeAdId()) as UnifiedNativeAd?)) {
                    ViewUtils.visible(adContainer)
                }
            } else {
                ViewUtils.gone(controller.findViewById(R.id.native_ad_view))
                Logger.debug("supported_app gone")
            }
        }
        // createTutorialView may return null, and then nothing is added to the frame.
        val view = homeService.createTutorialView(nativeAdContainer)
        if (view != null) {
            nativeAdContainer.addView(view)
        }
        // EventBus delivers to a MAIN-mode subscriber during post when posting from the main
        // thread, so tutorialAdShown is set before this method returns.
        EventBus.getDefault().post(TutorialAdEvent(true))
        if (animate) {
            setProgress(100)
        }
        // Tapping the home input enters typing mode: the home widgets hide, the URL bar and
        // keyboard appear, and onOmniboxFocused sets isInputEditing. The hide-keyboard button
        // reverses these steps.
        controller.findViewById<View>(R.id.input).setOnClickListener {
            ViewUtils.gone(controller.findViewById(R.id.icon))
            ViewUtils.gone(controller.findViewById(R.id.input))
            ViewUtils.gone(controller.findViewById(R.id.native_ad_view))
            Logger.debug("supported_app gone")
            ViewUtils.visible(findCachedViewById(R.id.main_omnibox_url) as LinearLayout?)
            ViewUtils.showKeyboard(findCachedViewById(R.id.main_omnibox_input) as AutoCompleteTextView?)
            onOmniboxFocused()
        }
    }

    /**
     * Finds the switcher's buttons and wires them. Bookmarks, history and add each open a new
     * special tab with flags 256, 257 and 258. Add therefore opens a home tab rather than a blank
     * web tab.
     */
    private fun bindSwitcherViews(view: View) {
        switcherScroller = view.findViewById(R.id.switcher_scroller)
        switcherContainer = view.findViewById(R.id.switcher_container)
        settingsButton = view.findViewById(R.id.switcher_setting)
        bookmarksButton = view.findViewById(R.id.switcher_bookmarks)
        historyButton = view.findViewById(R.id.switcher_history)
        addButton = view.findViewById(R.id.switcher_add)

        settingsButton?.setOnClickListener {
            val settingIntent =
                Intent(AppHolder.getApplication(), SettingActivity::class.java)
            startActivity(settingIntent)
        }
        bookmarksButton?.setOnClickListener { openSpecialTab(256) }
        historyButton?.setOnClickListener { openSpecialTab(257) }
        // Settings opens SettingActivity. Changes made there are picked up in onResume through
        // IntentHelper.isSettingsChanged.
        addButton?.setOnClickListener { openSpecialTab(258) }
    }

    /**
     * Finds the omnibox views and installs their listeners: hide-keyboard, swipe-to-switch touch
     * handling, the clear button's text watcher, the submit action, and the bookmark, refresh and
     * overflow buttons. Autocomplete is filled here once from stored records.
     */
    private fun bindOmniboxViews(view: View) {
        omniboxLayout = view.findViewById(R.id.main_omnibox)
        omniboxInput = view.findViewById(R.id.main_omnibox_input)
        bookmarkButton = view.findViewById(R.id.main_omnibox_bookmark)
        refreshButton = view.findViewById(R.id.main_omnibox_refresh)
        overflowButton = view.findViewById(R.id.main_omnibox_overflow)
        tabsButton = view.findViewById(R.id.tabs)
        progressBar = view.findViewById(R.id.main_progress_bar)
        // Collapsing the panel is the opposite of showTab and handleBackPress, which both call
        // expand once a tab is chosen or back is pressed.
        tabsButton?.setOnClickListener {
            switcherPanel?.collapse()
        }

        // Leaves typing mode. On a home or list tab it restores the home widgets, with the ad
        // following the same rule as populateHomePage, then hides the URL bar and empties the
        // input. On a web tab it puts the highlighted current address back, because typing may
        // have replaced the text.
        view.findViewById<View>(R.id.main_omnibox_keyboard_hide).setOnClickListener {
            isInputEditing = false
            ViewUtils.hideKeyboard(omniboxInput)
            updateOmniboxButtons()
            val controller = currentController
            // RelativeLayout is used here only for findViewById on the tab's own children.
            if (controller is NinjaRelativeLayout) {
                val root: RelativeLayout = controller
                ViewUtils.visible(root.findViewById(R.id.icon))
                ViewUtils.visible(root.findViewById(R.id.input))
                if (AdConfig.isWhenToEmptyOnce) {
                    if (isTutorialSupported()) {
                        ViewUtils.visible(root.findViewById(R.id.native_ad_view))
                        Logger.debug("supported_app visible")
                        val adContainer = root.findViewById<ViewGroup>(R.id.native_ad_layout)
                        if (FragmentNativeAdBinder.inflateNativeAd(
                                this,
                                adContainer,
                                NativeAdLoader.getAd(AdUnits.getNativeAdId()) as
                                        UnifiedNativeAd?
                            )
                        ) {
                            ViewUtils.visible(adContainer)
                        }
                    } else {
                        try {
                            ViewUtils.gone(controller.findViewById(R.id.native_ad_view))
                            Logger.debug("supported_app gone")
                        } catch (e: Exception) {
                            Logger.debug(Log.getStackTraceString(e))
                        }
                    }
                }
                // The input is emptied so a later focus on the home tab starts with no leftover
                // text.
                ViewUtils.gone(findCachedViewById(R.id.main_omnibox_url) as LinearLayout?)
                ViewUtils.hideKeyboard(findCachedViewById(R.id.main_omnibox_input) as AutoCompleteTextView?)
                (findCachedViewById(
                    R.id.main_omnibox_input
                ) as AutoCompleteTextView).setText(null as CharSequence?)
            } else if (spannedUrl != null && !spannedUrl!!.isBlank()) {
                // The cursor is placed at the end of the restored address.
                omniboxInput?.setText(spannedUrl, TextView.BufferType.SPANNABLE)
                omniboxInput?.setSelection(spannedUrl!!.length)
            }
        }

        // Turns a swipe along the omnibox into a tab switch. During the swipe the field cannot
        // take keys or focus, so dragging does not edit text. When the swipe ends, the saved key
        // listener and focus are restored.
        omniboxInput?.setOnTouchListener(object : OmniboxTouchListener(omniboxLayout, object : OmniboxTouchListener.Callback {
            private val keyListener: KeyListener?

            init {
                // The key listener is saved once, at construction, because onSwipe sets it to null
                // and onBound needs the original back.
                keyListener = omniboxInput!!.keyListener
            }

            // Removing the key listener and focus while the finger moves keeps the keyboard closed
            // and the text untouched.
            override fun onSwipe() {
                omniboxInput!!.keyListener = null
                omniboxInput!!.isFocusable = false
                omniboxInput!!.isFocusableInTouchMode = false
                omniboxInput!!.clearFocus()
            }

            // inputType is set to TYPE_TEXT_FLAG_NO_SUGGESTIONS on its own, replacing whatever
            // type the field had before.
            override fun onBound(canSwitch: Boolean, left: Boolean) {
                omniboxInput!!.keyListener = keyListener
                omniboxInput!!.isFocusable = true
                omniboxInput!!.isFocusableInTouchMode = true
                omniboxInput!!.inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                omniboxInput!!.clearFocus()
                // left is passed as the forward argument, so a swipe that ends on the left moves
                // to the next index and wraps at the end. A toast shows the new tab's title.
                if (canSwitch) {
                    val nextController = getAdjacentController(left)
                    showTab(nextController, false, false, true)
                    val application = AppHolder.getApplication()
                    ToastHelper.showTextToast(application, nextController!!.getAlbumTitle())
                }
            }

            // Swiping is allowed only when the switcher panel is not locked and the
            // sp_omnibox_control preference is on. That preference is read as false when it has
            // not been set.
            override fun canSwipe(): Boolean {
                val sharedPref = PreferenceManager.getDefaultSharedPreferences(AppHolder.getApplication())
                val omniboxControl = sharedPref.getBoolean(getString(R.string.sp_omnibox_control), false)
                return !switcherPanel!!.isLocked() && omniboxControl
            }
        }) {
            // On each touch-down the refresh button is shown only when the field has text, because
            // in typing mode it clears text. Typing mode is entered before the touch goes on to
            // swipe detection in super.onTouch.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event != null && event.actionMasked == MotionEvent.ACTION_DOWN) {
                    val length = omniboxInput?.text?.length
                    if (length!! > 0) {
                        ViewUtils.visible(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
                    } else {
                        ViewUtils.gone(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
                    }
                    onOmniboxFocused()
                }
                // The superclass decides the return value, so swipe handling still runs after the
                // focus and button changes above.
                return super.onTouch(v, event)
            }
        })

        omniboxInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // no-op
            }

            // The clear button shows while any text remains, after a deletion too.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Outside typing mode the watcher does nothing, so addresses set by setOmniboxUrl
                // or updateOmniboxUrl do not change the button.
                if (isInputEditing) {
                    (findCachedViewById(R.id.main_omnibox_refresh) as ImageButton).setImageResource(R.drawable.cl_selector_dark)
                    if (!s.isNullOrEmpty()) {
                        ViewUtils.visible(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
                    } else {
                        ViewUtils.gone(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
                // no-op
            }
        })

        // Any editor action submits the omnibox; the action id is not checked. Blank or
        // whitespace-only text shows a toast and returns true, which consumes the action and keeps
        // typing mode.
        omniboxInput?.setOnEditorActionListener { _, _, _ ->
            val trimString = omniboxInput!!.text.toString().trim()
            if (trimString.isEmpty()) {
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_input_empty)
                return@setOnEditorActionListener true
            }
            // The address is not loaded here. It is posted as an InputUrlEvent, and onInputUrl,
            // running on the main thread, logs it and loads it into the current tab.
            isInputEditing = false
            EventBus.getDefault().post(InputUrlEvent(trimString))
            ViewUtils.hideKeyboard(omniboxInput)
            // Returning false lets the default editor-action handling also run.
            false
        }

        // The bookmark icon and suggestions are set up once at bind time; onResume refreshes them
        // when IntentHelper reports changed records.
        updateBookmarkIcon()
        updateAutoComplete()
        // Toggles the current page's bookmark: it is deleted if its address is already stored,
        // otherwise added with the current time. Only web tabs with a title and a shareable
        // address get this far.
        bookmarkButton?.setOnClickListener {
            if (!isPageShareable()) {
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_add_bookmark_failed)
                return@setOnClickListener
            }
            val ninjaWebView = currentController as NinjaWebView?
            val title = ninjaWebView!!.getTitle()
            val url = ninjaWebView.getUrl()
            val navigator = Navigator(AppHolder.getApplication())
            navigator.open(true)
            // Afterwards the icon and the autocomplete list are refreshed, since suggestions
            // include bookmarks.
            if (navigator.checkBookmark(url)) {
                navigator.deleteBookmarkByUrl(url)
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_delete_bookmark_successful)
            } else {
                navigator.addBookmark(Record(title, url, System.currentTimeMillis()))
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_add_bookmark_successful)
            }
            navigator.close()
            updateBookmarkIcon()
            updateAutoComplete()
        }

        // The same button has three roles. In typing mode it clears the text and keeps the
        // keyboard open. On a web tab it reloads a finished page or stops one that is still
        // loading. On a home or list tab it rebuilds that tab with progress animation.
        refreshButton?.setOnClickListener {
            if (isInputEditing) {
                omniboxInput?.setText(null as CharSequence?)
                ViewUtils.gone(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
                ViewUtils.showKeyboard(omniboxInput)
                return@setOnClickListener
            }

            val controller = currentController
            if (controller == null) {
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_refresh_failed)
                return@setOnClickListener
            }
            if (controller is NinjaWebView) {
                if (controller.isLoadFinished()) {
                    controller.reload()
                } else {
                    controller.stopLoading()
                }
            } else if (controller is NinjaRelativeLayout) {
                // Flag 258 rebuilds the home page; every other non-web tab is treated as a record
                // list.
                if (controller.getFlag() == 258) {
                    populateHomePage(controller, true)
                } else {
                    populateRecordList(controller, true)
                }
            } else {
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_refresh_failed)
            }
        }

        overflowButton?.setOnClickListener { this.showOverflowMenu() }
    }

    /**
     * Asks the ARouter-resolved tutorial service each time, so the answer follows that service's
     * current state.
     */
    private fun isTutorialSupported(): Boolean {
        val homeService = ARouter.getInstance().build("/home/tutorial_supported").navigation() as TutorialService
        return homeService.isTutorialEnabled()
    }

    /**
     * Wraps around the ends. With 3 tabs, forward from index 2 gives 0 and backward from 0 gives
     * 2. With one tab or none it returns the current tab, which showTab treats as a no-op.
     */
    private fun getAdjacentController(forward: Boolean): AlbumController? {
        if (controllers.size() <= 1) {
            return currentController
        }
        val list = controllers.list()
        // If the current tab is null or not in the list, indexOf gives -1. Forward then lands on
        // index 0, and backward lands on the last index after wrapping from -2.
        var index = list.indexOf(currentController)
        if (forward) {
            index++
            if (index >= list.size) {
                index = 0
            }
        } else {
            index--
            if (index < 0) {
                index = list.size - 1
            }
        }
        return list[index]
    }

    /**
     * Focuses the view and forces the soft keyboard with toggleSoftInput SHOW_FORCED. Only the
     * edit-record dialog's field uses it.
     */
    private fun showKeyboard(view: View) {
        view.requestFocus()
        val manager = AppHolder.getApplication()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    private fun isPageShareable(): Boolean {
        val ninjaWebView = currentController as? NinjaWebView ?: return false
        val title = ninjaWebView.getTitle()
        val url = ninjaWebView.getUrl()
        return !(TextUtils.isEmpty(title) || TextUtils.isEmpty(url) || url!!.startsWith("about:") || url.startsWith("mailto:") || url.startsWith("intent://"))
    }

    /**
     * Returns true when the back press was handled here. The first press with the panel not
     * expanded only expands it. After that, a web tab goes back in its history, and with no
     * history it is replaced in place by a home tab.
     */
    private fun handleBackPress(repeat: Boolean): Boolean {
        ViewUtils.hideKeyboard(omniboxInput)
        if (switcherPanel!!.getStatus() != SwitcherPanel.Status.EXPANDED) {
            switcherPanel!!.expand()
        } else {
            val controller = currentController
            if (controller == null) {
                return true
            }
            // A web tab never returns false here: with no history left it becomes a home tab
            // instead of letting the activity handle back.
            if (controller is NinjaWebView) {
                if (controller.canGoBack()) {
                    controller.goBack()
                } else {
                    switchToHomeTab()
                }
            } else if (controller is NinjaRelativeLayout) {
                if (controller.getFlag() != 258) {
                    return false
                }
                // On the home tab a visible hide-keyboard button means typing mode. Clicking it
                // leaves typing mode and consumes the press; otherwise false lets the host handle
                // back.
                val hideKeyboard = findCachedViewById(R.id.main_omnibox_keyboard_hide) as ImageView
                if (hideKeyboard.visibility == View.VISIBLE) {
                    hideKeyboard.performClick()
                } else {
                    return false
                }
            } else {
                return false
            }
        }
        return true
    }

    /**
     * Reattaches every tab's album view to the switcher in list order and deactivates every tab.
     * It then picks what to show: a new home tab when there are no tabs and no address; the
     * existing current tab, or else the last tab, when there is no address; a new web tab for the
     * given address.
     */
    private fun restoreTabs(url: String?) {
        synchronized(this) {
            ViewUtils.hideKeyboard(omniboxInput)
            // Clearing the container before re-adding keeps switcherContainer in the same order as
            // controllers.
            switcherContainer!!.removeAllViews()

            for (albumController in controllers.list()) {
                if (albumController is NinjaWebView) {
                    albumController.setBrowserController(this)
                } else if (albumController is NinjaRelativeLayout) {
                    albumController.setBrowserController(this)
                }
                val albumView = albumController.getAlbumView()
                val parent = albumView.parent
                // A view can have only one parent, and ViewGroup.addView throws if it already has
                // one, so each album view is first detached from wherever it was.
                if (parent != null) {
                    (parent as ViewGroup).removeView(albumView)
                }
                switcherContainer!!.addView(
                    albumView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                albumView.visibility = View.VISIBLE
                // All tabs are deactivated here, and only the tab chosen below is activated again.
                albumController.deactivate()
            }

            if (controllers.size() < 1 && url == null) {
                openSpecialTab(258)
            } else if (controllers.size() >= 1 && url == null) {
                // An existing current tab is only reactivated. No toolbar refresh, scroll or cover
                // capture is done in this case.
                if (currentController != null) {
                    currentController!!.activate()
                    return
                }
                // With no current tab the last one is shown. Example: with three tabs, index 2
                // becomes current and its view goes into contentFrame.
                val index = controllers.size() - 1
                currentController = controllers.get(index)
                contentFrame!!.removeAllViews()
                contentFrame!!.addView(currentController as View)
                currentController!!.activate()
                refreshToolbar()
                // The scroll and cover capture wait shortAnimTime so the shown tab is laid out
                // first.
                Handler().postDelayed({
                    switcherScroller!!.smoothScrollTo(currentController!!.getAlbumView().left, 0)
                    currentController!!.setAlbumCover(
                        ViewHelper.capture(
                            currentController as View, albumCoverWidth,
                            albumCoverHeight, false, Bitmap.Config.RGB_565
                        )
                    )
                }, shortAnimTime.toLong())
            } else {
                // The address gets a new untitled web tab appended at the end, which then becomes
                // current in place of the old tab. The old tab stays in the list, deactivated.
                val ninjaWebView = NinjaWebView(activity)
                ninjaWebView.setBrowserController(this)
                ninjaWebView.setFlag(259)
                val bitmap = ViewHelper.capture(
                    ninjaWebView, albumCoverWidth,
                    albumCoverHeight, false, Bitmap.Config.RGB_565
                )
                ninjaWebView.setAlbumCover(bitmap)
                ninjaWebView.setAlbumTitle(getString(R.string.album_untitled))
                ViewHelper.layoutToScreen(activity, ninjaWebView)
                ninjaWebView.loadUrl(url)
                controllers.add(ninjaWebView)
                val albumView = ninjaWebView.getAlbumView()
                albumView.visibility = View.VISIBLE
                switcherContainer!!.addView(
                    albumView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                contentFrame!!.removeAllViews()
                contentFrame!!.addView(ninjaWebView)

                if (currentController != null) {
                    currentController!!.deactivate()
                }
                currentController = ninjaWebView
                ninjaWebView.activate()
                refreshToolbar()
                Handler().postDelayed({
                    switcherScroller!!.smoothScrollTo(currentController!!.getAlbumView().left, 0)
                    currentController!!.setAlbumCover(
                        ViewHelper.capture(
                            currentController as View, albumCoverWidth,
                            albumCoverHeight, false, Bitmap.Config.RGB_565
                        )
                    )
                }, shortAnimTime.toLong())
            }
        }
    }

    /**
     * Removes the banner that showBannerAd placed in the browser layout, found by its ad_banner
     * id. Nothing happens if no banner is there.
     */
    private fun removeAdBanner() {
        val adView = (findCachedViewById(R.id.browser) as LinearLayout).findViewById<View>(R.id.ad_banner)
        if (adView != null) {
            (findCachedViewById(R.id.browser) as LinearLayout).removeView(adView)
        }
    }

    /**
     * Replaces the current tab in place with a new home tab, at the same position in the strip and
     * in controllers. The replaced tab is deactivated and dropped from both. With no current tab
     * nothing happens.
     */
    private fun switchToHomeTab() {
        synchronized(this) {
            if (currentController == null) {
                return
            }
            val homeTab = layoutInflater
                .inflate(R.layout.home, null, false) as NinjaRelativeLayout
            homeTab.setBrowserController(this)
            homeTab.setFlag(258)
            homeTab.setAlbumCover(
                ViewHelper.capture(homeTab, albumCoverWidth, albumCoverHeight, false, Bitmap.Config.RGB_565)
            )
            homeTab.setAlbumTitle(getString(R.string.album_title_home))
            populateHomePage(homeTab, true)
            // The index must be read before the old album view is removed. It comes from the
            // switcher's child order, which relies on that order matching controllers.
            val index = switcherContainer!!.indexOfChild(currentController!!.getAlbumView())
            currentController!!.deactivate()
            switcherContainer!!.removeView(currentController!!.getAlbumView())
            contentFrame!!.removeAllViews()
            switcherContainer!!.addView(
                homeTab.getAlbumView(),
                index,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            contentFrame!!.addView(homeTab)
            // controllers.set puts the home tab into the replaced tab's slot, so the tab count
            // does not change. Example: [A,B,C] with B current becomes [A,home,C].
            controllers.set(homeTab, index)
            currentController = homeTab
            refreshToolbar()
            // The home tab opens in browsing mode: icon and input shown, URL bar hidden, input
            // emptied and keyboard closed.
            ViewUtils.visible(homeTab.findViewById(R.id.icon))
            ViewUtils.visible(homeTab.findViewById(R.id.input))
            ViewUtils.gone(findCachedViewById(R.id.main_omnibox_url) as LinearLayout?)
            (findCachedViewById(R.id.main_omnibox_input) as AutoCompleteTextView).setText(null as CharSequence?)
            ViewUtils.hideKeyboard(findCachedViewById(R.id.main_omnibox_input) as AutoCompleteTextView?)
        }
    }

    /**
     * Shows the long-press menu for a record. Items are matched by their text against the
     * list_menu array, so dropping an entry does not shift the meaning of the others. Delete
     * removes the record from the store, from data and from the adapter.
     */
    private fun showRecordMenu(adapter: RecordAdapter, data: MutableList<Record>, position: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(true)
        val dialogView = layoutInflater.inflate(R.layout.dialog_list, null, false) as FrameLayout
        builder.setView(dialogView)
        // Entries by array position: 0 opens in a background tab, 1 copies the address, 2 shares,
        // 3 edits the title, and 4 deletes.
        val options = resources.getStringArray(R.array.list_menu)
        val menuList = ArrayList(Arrays.asList(*options))
        // The edit entry is kept only on the bookmarks list (flag 256). The current tab is the
        // list that was long-pressed.
        if (currentController!!.getFlag() != 256) {
            menuList.remove(options[3])
        }
        val listView = dialogView.findViewById<ListView>(R.id.dialog_list)
        val menuAdapter: ArrayAdapter<String> = DialogAdapter(activity!!, R.layout.dialog_text_item, menuList)
        listView.adapter = menuAdapter
        menuAdapter.notifyDataSetChanged()
        val dialog = builder.create()
        dialog.show()
        val item = data[position]
        listView.setOnItemClickListener { _, _, index, _ ->
            val menu = menuList[index]
            if (menu == options[0]) {
                addNewTab(
                    getString(R.string.album_untitled),
                    item.getUrl(),
                    false,
                    null
                )
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_new_tab_successful)
            } else if (menu == options[1]) {
                BrowserUtils.copyUrl(AppHolder.getApplication(), item.getUrl())
            } else if (menu == options[2]) {
                IntentHelper.share(activity!!, item.getTitle(), item.getUrl())
            } else if (menu == options[3]) {
                showEditRecordDialog(adapter, data, position)
            } else if (menu == options[4]) {
                val navigator = Navigator(AppHolder.getApplication())
                navigator.open(true)
                if (currentController!!.getFlag() == 256) {
                    navigator.deleteBookmark(item)
                } else if (currentController!!.getFlag() == 257) {
                    navigator.deleteHistory(item)
                }
                navigator.close()
                // Removing from the same data list the click handlers read keeps later taps and
                // long-presses on the right rows.
                data.removeAt(position)
                adapter.notifyDataSetChanged()
                updateBookmarkIcon()
                updateAutoComplete()
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_delete_successful)
            }
            // The dialog closes after every choice, including ones that did nothing.
            dialog.hide()
            dialog.dismiss()
        }
    }

    /**
     * Edits a record's title. The field starts with the current title and the cursor at the end,
     * and the omnibox keyboard is closed before this field's keyboard is forced open.
     */
    private fun showEditRecordDialog(adapter: RecordAdapter, data: List<Record>, position: Int) {
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(true)
        val dialogView = layoutInflater.inflate(R.layout.dialog_edit, null, false) as FrameLayout
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.show()
        val item = data[position]
        val editText = dialogView.findViewById<EditText>(R.id.dialog_edit)
        editText.setHint(R.string.dialog_title_hint)
        editText.setText(item.getTitle())
        editText.setSelection(item.getTitle().length)
        ViewUtils.hideKeyboard(omniboxInput)
        showKeyboard(editText)
        // Only IME_ACTION_DONE saves; other actions return false and are left to the default
        // handling.
        editText.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return@OnEditorActionListener false
            }
            // The trim predicate removes every character up to and including space at both ends,
            // so a title of spaces counts as empty and shows the empty-input toast.
            val trimString = editText.text.toString().trim { it <= ' ' }
            if (trimString.isEmpty()) {
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_input_empty)
                return@OnEditorActionListener true
            }
            val navigator = Navigator(AppHolder.getApplication())
            navigator.open(true)
            item.setTitle(trimString)
            // The title is changed on the shared Record object, so the adapter shows it at once.
            // It is saved through updateBookmark, since this dialog is reached only from the
            // bookmarks list.
            navigator.updateBookmark(item)
            navigator.close()
            adapter.notifyDataSetChanged()
            ViewUtils.hideKeyboard(editText)
            // The dialog closes after longAnimTime, once the keyboard has had time to hide.
            Handler().postDelayed({
                dialog.hide()
                dialog.dismiss()
            }, longAnimTime.toLong())
            false
        })
    }

    /**
     * Switches the omnibox into typing mode. The hide-keyboard button shows, the overflow, tab and
     * counter buttons hide, and refresh becomes a clear button that shows only when there is text.
     */
    private fun onOmniboxFocused() {
        ViewUtils.visible(findCachedViewById(R.id.main_omnibox_keyboard_hide) as ImageView?)
        ViewUtils.gone(findCachedViewById(R.id.main_omnibox_overflow) as ImageButton?)
        ViewUtils.gone(findCachedViewById(R.id.tabs) as ImageView?)
        ViewUtils.gone(findCachedViewById(R.id.num) as TextView?)
        val length = omniboxInput?.text?.length
        if (length!! > 0) {
            val refresh = findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?
            refresh?.setImageResource(R.drawable.cl_selector_dark)
        } else {
            ViewUtils.gone(findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)
        }
        // isInputEditing blocks setLoading, updateOmniboxUrl and setOmniboxUrl from overwriting
        // the field or the button while the user types.
        isInputEditing = true
    }

    /**
     * Shows the main overflow menu. Items are matched by their text against the main_overflow
     * array, and the dialog closes after any choice.
     */
    private fun showOverflowMenu(): Boolean {
        PreferenceManager.getDefaultSharedPreferences(AppHolder.getApplication())
        val builder = AlertDialog.Builder(activity!!)
        builder.setCancelable(true)
        val dialogView = layoutInflater.inflate(R.layout.dialog_list, null, false) as FrameLayout
        builder.setView(dialogView)
        val options = resources.getStringArray(R.array.main_overflow)
        val menuList = ArrayList(Arrays.asList(*options))
        // On home and list tabs the first two entries, scroll-to-top and share, are removed
        // because both need a web view.
        if (currentController != null && currentController is NinjaRelativeLayout) {
            menuList.remove(options[0])
            menuList.remove(options[1])
        }
        val listView = dialogView.findViewById<ListView>(R.id.dialog_list)
        val menuAdapter: ArrayAdapter<String> = DialogAdapter(activity, R.layout.dialog_text_item, menuList)
        listView.adapter = menuAdapter
        menuAdapter.notifyDataSetChanged()
        val dialog = builder.create()
        dialog.show()
        listView.setOnItemClickListener { _, _, position, _ ->
            val menu = menuList[position]
            // Scroll-to-top animates the web view's scrollY from where it is to 0 over
            // mediumAnimTime.
            if (menu == options[0]) {
                val webView = currentController as NinjaWebView?
                val animator = ObjectAnimator.ofInt(webView, "scrollY", webView!!.scrollY, 0)
                animator.duration = mediumAnimTime.toLong()
                animator.start()
            } else if (menu == options[1]) {
                if (!isPageShareable()) {
                    ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_share_failed)
                } else {
                    val webView = currentController as NinjaWebView?
                    IntentHelper.share(activity, webView!!.title, webView.url)
                }
            } else if (menu == options[7]) {
            }
            dialog.hide()
            dialog.dismiss()
        }
        return true
    }

    /**
     * Loads an address from outside the omnibox: autocomplete, the fragment's visited_url
     * argument, or a visit event. It stores the highlighted text, shows it unless the user is
     * typing, logs the host, loads it into the current tab and closes the keyboard.
     */
    private fun setOmniboxUrl(url: String) {
        spannedUrl = Html.fromHtml(BrowserUtils.highlightUrl(url))
        // While typing, the field keeps the user's text, and only spannedUrl is updated for later.
        if (!isInputEditing) {
            omniboxInput!!.setText(spannedUrl)
            // A failure to place the cursor is recorded with the address and does not stop the
            // load.
            try {
                omniboxInput!!.setSelection(spannedUrl!!.trim().length)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(UrlSelectionException(url, e))
            }
        }
        // Only the host is logged. Input without a scheme, such as example, throws
        // MalformedURLException, so nothing is logged, but it is still loaded below.
        try {
            val myUrl = URL(url)
            val params = Bundle()
            params.putString("input_site", myUrl.host)
            FirebaseAnalytics.getInstance(AppHolder.getApplication()).logEvent("input_url", params)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        // Loading goes through loadUrlInCurrent, so on a home or list tab a new web tab takes its
        // place.
        loadUrlInCurrent(url)
        ViewUtils.hideKeyboard(omniboxInput)
    }

    /**
     * Syncs the toolbar with the current tab. The counter shows the tab count; home and list tabs
     * get full progress and a hidden URL bar; web tabs get their own progress and address.
     */
    private fun refreshToolbar() {
        val num = findCachedViewById(R.id.num) as TextView?
        num?.text = controllers.size().toString()

        val controller = currentController
        if (controller == null) {
            return
        }
        if (controller is NinjaRelativeLayout) {
            setProgress(100)
            updateBookmarkIcon()
            ViewUtils.gone(findCachedViewById(R.id.download_fab) as ImageView?)
            ViewUtils.visible(findCachedViewById(R.id.num) as TextView?)
            ViewUtils.visible(findCachedViewById(R.id.tabs) as ImageView?)
            ViewUtils.gone(findCachedViewById(R.id.main_omnibox_overflow) as ImageButton?)
            ViewUtils.gone(findCachedViewById(R.id.main_omnibox_url) as LinearLayout?)
            (findCachedViewById(
                R.id.main_omnibox_input
            ) as AutoCompleteTextView?)?.setText(null as CharSequence?)
        } else if (controller is NinjaWebView) {
            ViewUtils.visible(findCachedViewById(R.id.download_fab) as ImageView?)
            val ninjaWebView = controller
            setProgress(ninjaWebView.getProgress())
            updateBookmarkIcon()
            // The shown address is the tab's current URL, or its original URL if that is null, or
            // an empty field when both are null.
            if (ninjaWebView.getUrl() == null && ninjaWebView.getOriginalUrl() == null) {
                updateOmniboxUrl(null)
            } else if (ninjaWebView.getUrl() != null) {
                updateOmniboxUrl(ninjaWebView.getUrl())
            } else {
                updateOmniboxUrl(ninjaWebView.getOriginalUrl())
            }
            ViewUtils.visible(findCachedViewById(R.id.main_omnibox_url) as LinearLayout?)
            ViewUtils.gone(findCachedViewById(R.id.main_omnibox_keyboard_hide) as ImageView?)
        }
    }

    /**
     * Does nothing with no current tab. A web tab loads the address itself. A home or list tab is
     * replaced in place by a new web tab, which is activated and then loads.
     */
    private fun loadUrlInCurrent(url: String?) {
        synchronized(this) {
            val controller = currentController ?: return

            if (controller is NinjaWebView) {
                controller.loadUrl(url)
                refreshToolbar()
            } else if (controller is NinjaRelativeLayout) {
                // The new web tab gets the index the old tab had in the switcher, and
                // controllers.set keeps the count unchanged, the same as in switchToHomeTab.
                val ninjaWebView = NinjaWebView(activity)
                ninjaWebView.setBrowserController(this)
                ninjaWebView.setFlag(259)
                val bitmap = ViewHelper.capture(
                    ninjaWebView, albumCoverWidth,
                    albumCoverHeight, false, Bitmap.Config.RGB_565
                )
                ninjaWebView.setAlbumCover(bitmap)
                ninjaWebView.setAlbumTitle(getString(R.string.album_untitled))
                ViewHelper.layoutToScreen(activity, ninjaWebView)
                // The index is read before the old album view is removed; removing it first would
                // make indexOfChild return -1.
                val index = switcherContainer!!.indexOfChild(currentController!!.getAlbumView())
                currentController!!.deactivate()
                switcherContainer!!.removeView(currentController!!.getAlbumView())
                contentFrame!!.removeAllViews()
                switcherContainer!!.addView(
                    ninjaWebView.getAlbumView(), index,
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                )
                contentFrame!!.addView(ninjaWebView)
                controllers.set(ninjaWebView, index)
                currentController = ninjaWebView
                ninjaWebView.activate()
                ninjaWebView.loadUrl(url)
                refreshToolbar()
            } else {
                ToastHelper.showToast(AppHolder.getApplication(), R.string.toast_load_error)
            }
        }
    }

    private fun setProgressVisible(visible: Boolean) {
    }

    fun notImplemented(): Boolean {
        TODO("not implemented")
    }

    /**
     * Removes a tab. With a current tab and more than one tab, a non-current tab is just dropped.
     * If the current tab is closed, the tab that moves into its index is shown, or the last tab if
     * it was last. Example: closing current C in [A,B,C] clamps index 2 to 1 and shows B.
     */
    override fun closeTab(controller: AlbumController) {
        synchronized(this) {
            // When only one tab is left, or none is current, the else branch opens a home tab
            // after removal. Closing the last tab therefore leaves a home tab.
            if (currentController != null && controllers.size() > 1) {
                if (controller !== currentController) {
                    switcherContainer!!.removeView(controller.getAlbumView())
                    controllers.remove(controller)
                } else {
                    switcherContainer!!.removeView(controller.getAlbumView())
                    // The index is read before removal so the next tab can be found at that same
                    // position.
                    var index = controllers.indexOf(controller)
                    controllers.remove(controller)
                    if (index >= controllers.size()) {
                        index = controllers.size() - 1
                    }
                    showTab(controllers.get(index), false, false, false)
                }
                (findCachedViewById(R.id.num) as TextView).text = controllers.size().toString()
            } else {
                // The counter is not updated here; refreshToolbar updates it when showTab shows
                // the new home tab.
                switcherContainer!!.removeView(controller.getAlbumView())
                controllers.remove(controller)
                openSpecialTab(258)
            }
        }
    }

    /**
     * Rebuilds omnibox suggestions: bookmarks first, then history, in one list with no duplicate
     * removal.
     */
    override fun updateAutoComplete() {
        val application = AppHolder.getApplication()
        val navigator = Navigator(application)
        navigator.open(false)
        val records = navigator.listBookmarks()
        val historyList = navigator.listHistory()
        // addAll is called on the bookmarks list, which becomes the combined suggestion list.
        records.addAll(historyList)
        navigator.close()

        val adapter = CompleteAdapter(activity!!, R.layout.complete_item, records)
        omniboxInput!!.setAdapter(adapter)
        adapter.notifyDataSetChanged()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            omniboxInput!!.dropDownVerticalOffset = resources.getDimensionPixelOffset(
                R.dimen.layout_height_6dp
            )
        }
        // The dropdown is as wide as the window. On API 21 and up it also sits one 6dp offset
        // below the field.
        omniboxInput!!.dropDownWidth = ViewHelper.getWindowWidth(activity)
        // Choosing a suggestion reads the address from the row's complete_item_url text, leaves
        // typing mode and loads through setOmniboxUrl.
        omniboxInput!!.setOnItemClickListener { _, view, _, _ ->
            isInputEditing = false
            updateOmniboxButtons()
            val text = view.findViewById<View>(R.id.complete_item_url) as TextView
            val url = text.text.toString()
            setOmniboxUrl(url)
        }
    }

    /**
     * Animates the progress bar toward the new value. A higher value animates up from the current
     * one. A lower value starts again from 0, so 80 then 30 animates 0 to 30. An equal value does
     * not animate.
     */
    override fun setProgress(progress: Int) {
        synchronized(this) {
            if (progress > progressBar!!.progress) {
                val animator = ObjectAnimator.ofInt(progressBar, "progress", progress)
                animator.duration = shortAnimTime.toLong()
                animator.interpolator = DecelerateInterpolator()
                animator.start()
            } else if (progress < progressBar!!.progress) {
                val animator = ObjectAnimator.ofInt(progressBar, "progress", 0, progress)
                animator.duration = shortAnimTime.toLong()
                animator.interpolator = DecelerateInterpolator()
                animator.start()
            }
            // Each progress update also rereads the bookmark state, so the icon follows the page's
            // address as it changes while loading.
            updateBookmarkIcon()
            // The bar is visible below 100 and gone at 100 or more.
            if (progress < 100) {
                setProgressVisible(true)
                progressBar!!.visibility = View.VISIBLE
            } else {
                setProgressVisible(false)
                progressBar!!.visibility = View.GONE
            }
        }
    }

    /**
     * Stores the highlighted form of the address, or null for none. The field is overwritten only
     * outside typing mode, so typed text is not replaced during page loads.
     */
    override fun updateOmniboxUrl(url: String?) {
        spannedUrl = if (url != null) Html.fromHtml(BrowserUtils.highlightUrl(url)) else null
        // Clearing focus after setting the text keeps the field from staying in an edit state.
        if (!isInputEditing) {
            omniboxInput!!.setText(spannedUrl)
            omniboxInput!!.clearFocus()
        }
    }

    /**
     * Makes controller the shown, active tab. A null controller or the current tab only expands
     * the panel. With fadeInOut, the old view fades out and the content swaps when the fade
     * starts; otherwise the swap is immediate.
     */
    override fun showTab(controller: AlbumController?, fadeInOut: Boolean, closePanel: Boolean, updateCover: Boolean) {
        synchronized(this) {
            // Picking the tab that is already current just closes the switcher and changes nothing
            // else.
            if (controller == null || controller === currentController) {
                switcherPanel!!.expand()
                return
            }
            // The old tab is deactivated before the fade; contentFrame swaps to the new view in
            // onAnimationStart.
            if (currentController != null && fadeInOut) {
                currentController!!.deactivate()
                val currentView = currentController as View?
                val nextView = controller as View
                val anim = AnimationUtils.loadAnimation(activity, R.anim.album_fade_out)
                anim.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {
                        contentFrame!!.removeAllViews()
                        contentFrame!!.addView(nextView)
                    }

                    override fun onAnimationEnd(animation: Animation) {
                        // no-op
                    }

                    override fun onAnimationRepeat(animation: Animation) {
                        // no-op
                    }
                })
                currentView!!.startAnimation(anim)
            } else {
                // Without a fade, the old tab is deactivated and its view is replaced at once.
                if (currentController != null) {
                    currentController!!.deactivate()
                }
                contentFrame!!.removeAllViews()
                contentFrame!!.addView(controller as View)
            }
            // currentController changes before the delayed block runs, so that block captures the
            // new tab's cover.
            currentController = controller
            controller.activate()

            switcherScroller!!.smoothScrollTo(currentController!!.getAlbumView().left, 0)
            refreshToolbar()
            // Delayed by shortAnimTime so the new view is laid out before the cover is captured.
            Handler().postDelayed({
                if (closePanel) {
                    switcherPanel!!.expand()
                }
                if (updateCover) {
                    currentController!!.setAlbumCover(
                        ViewHelper.capture(
                            currentController as View, albumCoverWidth,
                            albumCoverHeight, false, Bitmap.Config.RGB_565
                        )
                    )
                }
            }, shortAnimTime.toLong())
        }
    }

    /**
     * Set by setLoading; updateOmniboxButtons reads it to pick the refresh button's image.
     */
    private var isLoading: Boolean = false
    /**
     * Highlighted form of the last address, which the hide-keyboard button puts back into the
     * field.
     */
    private var spannedUrl: Spanned? = null
    /**
     * True while the user types in the omnibox. The refresh button then acts as a clear button,
     * and programmatic address updates leave the field alone.
     */
    private var isInputEditing = false
    /**
     * All tabs in switcher order. Inserts, replacements and removals update switcherContainer at
     * the same index.
     */
    private val controllers = BrowserContainer()
    /**
     * The tab whose view is in contentFrame, or null before any tab is shown.
     */
    private var currentController: AlbumController? = null
    /**
     * Set by TutorialAdEvent. A banner loaded event shows the banner only when this is true.
     */
    private var tutorialAdShown: Boolean = false

    /**
     * Created on first lookup and emptied by clearViewCache when the view is destroyed, so views
     * of a destroyed layout are not reused.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Stores the loading state. The button image changes only outside typing mode, since during
     * typing the button clears text; updateOmniboxButtons applies the stored state later.
     */
    override fun setLoading(loading: Boolean) {
        isLoading = loading
        if (isInputEditing) {
            return
        }
        if (loading) {
            (findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)?.setImageResource(R.drawable.cl_selector_dark)
        } else {
            (findCachedViewById(R.id.main_omnibox_refresh) as ImageButton?)?.setImageResource(R.drawable.refresh_selector)
        }
    }

    /**
     * A null message means there is nothing to answer, so no tab is made.
     */
    override fun onCreateWindowRequest(view: WebView, resultMsg: Message?) {
        if (resultMsg == null)  {
            return
        }
        switcherPanel!!.collapse()
        // The panel collapses first. After shortAnimTime an untitled foreground tab is added with
        // no address and receives the WebView through resultMsg.
        Handler().postDelayed({
            val albumTitle = getString(R.string.album_untitled)
            addNewTab(albumTitle, null, true, resultMsg)
        }, shortAnimTime.toLong())
    }

    /**
     * The bookmark button is blue when the current web tab's address is stored as a bookmark. In
     * every other case, including non-web tabs and no tab, it is dark.
     */
    override fun updateBookmarkIcon() {
        val controller = currentController
        if (controller != null && controller is NinjaWebView) {
            val navigator = Navigator(AppHolder.getApplication())
            navigator.open(false)
            if (navigator.checkBookmark(controller.getUrl())) {
                bookmarkButton!!.setImageDrawable(ViewHelper.getDrawable(AppHolder.getApplication(), R.drawable.bookmark_selector_blue))
            } else {
                bookmarkButton!!.setImageDrawable(ViewHelper.getDrawable(AppHolder.getApplication(), R.drawable.bookmark_selector_dark))
            }
            navigator.close()
            return
        }
        bookmarkButton!!.setImageDrawable(ViewHelper.getDrawable(AppHolder.getApplication(), R.drawable.bookmark_selector_dark))
    }

    override fun interceptsBackPress(): Boolean {
        if (fullscreenHolder != null || customView != null || videoView != null) {
            return notImplemented()
        }
        // true means the press was used here; false lets the host handle it.
        return this.handleBackPress(true)
    }

    /**
     * Called from onDestroyView so lookups after a new view is made find its views instead of old
     * ones.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Looks up a view under getView() once per id and keeps it. Before the view exists or after it
     * is gone this returns null and stores nothing. A null lookup is stored, but it reads as a
     * miss, so it is looked up again next time.
     */
    fun findCachedViewById(@IdRes id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // Without a root view there is nothing to search, so null is returned and nothing is
            // cached.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * The URL bar layout. Home tabs hide it; web tabs and typing mode show it.
     */
    private var omniboxUrl: View? = null
    private var refreshButton: ImageButton? = null
    private var tabsButton: ImageView? = null
    private var switcherPanel: SwitcherPanel? = null
    /**
     * Cover sizes in pixels from the 144dp and 108dp dimensions. Every album cover is captured at
     * this size; both stay 0 until onActivityCreated.
     */
    private var albumCoverWidth = 0f
    private var albumCoverHeight = 0f
    private var switcherScroller: HorizontalScrollView? = null
    private var switcherContainer: LinearLayout? = null
    private var settingsButton: ImageButton? = null
    private var historyButton: ImageButton? = null
    private var bookmarksButton: ImageButton? = null
    private var addButton: ImageButton? = null
    private var omniboxLayout: RelativeLayout? = null
    private var omniboxInput: AutoCompleteTextView? = null
    private var bookmarkButton: ImageButton? = null
    private var progressBar: ProgressBar? = null
    private var overflowButton: ImageButton? = null
    /**
     * Holds only the current tab's view.
     */
    private var contentFrame: FrameLayout? = null

	/**
	 * Setup runs in order. The native ad is preloaded, animation times and cover sizes are read,
	 * the panel and views are bound, and handleIntent(null) restores or opens tabs. A visited_url
	 * argument is then loaded, and the download button is wired.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The native ad is loaded early so populateHomePage and onBannerLoaded can find it cached
        // under the native ad id.
        if (AdConfig.isWhenToEmptyOnce) {
            NativeAdLoader.loadAd(AdUnits.getNativeAdId())
        }

        // These must be read before the tabs are restored, which posts delays of shortAnimTime.
        shortAnimTime = resources.getInteger(android.R.integer.config_shortAnimTime)
        mediumAnimTime = resources.getInteger(android.R.integer.config_mediumAnimTime)
        longAnimTime = resources.getInteger(android.R.integer.config_longAnimTime)
        switcherPanel = view!!.findViewById(R.id.switcher_panel)
        omniboxUrl = view!!.findViewById(R.id.main_omnibox_url)
        // When the panel collapses the omnibox loses focus, so no typing continues behind the
        // switcher.
        switcherPanel?.setStatusListener(object : SwitcherPanel.StatusListener {
            override fun onCollapsed() {
                omniboxInput?.clearFocus()
            }

            override fun onExpanded() {
                // no-op
            }

            override fun onFling() {
                // no-op
            }
        })
        resources.getDimensionPixelSize(R.dimen.layout_width_156dp)
        albumCoverWidth = resources.getDimensionPixelSize(R.dimen.layout_width_144dp)
            .toFloat()
        resources.getDimensionPixelSize(R.dimen.layout_height_117dp)
        albumCoverHeight = resources.getDimensionPixelSize(R.dimen.layout_height_108dp)
            .toFloat()
        // contentFrame must be found before handleIntent, since restoreTabs adds tab views to it.
        contentFrame = view!!.findViewById(R.id.main_content)
        bindSwitcherViews(view!!)
        bindOmniboxViews(view!!)
        // The fragment's tabs were cleared by onDestroyView, so on a new view this opens a home
        // tab.
        handleIntent(null)

        // arguments must be set on this fragment. A non-empty visited_url is loaded through
        // setOmniboxUrl, which replaces the home tab with a web tab.
        val visitedUrl = arguments!!.getString("com.garlabex.extra.visited_url")
        if (!TextUtils.isEmpty(visitedUrl)) {
            setOmniboxUrl(visitedUrl!!)
        }

        (findCachedViewById(R.id.download_fab) as ImageView)
            .setOnClickListener {
                // The download button works only on a web tab. Its tag is a Boolean set by
                // onResourceDetected and onWebUrlChanged; before either has run the tag is not a
                // Boolean and a tap does nothing.
                val currentWebView = currentController
                if (currentWebView is WebView) {
                    val isResourceFound = (findCachedViewById(R.id.download_fab) as ImageView).tag
                    // true means resources may exist for this page, and false means the page is
                    // supported but nothing was found, so the not-found sheet opens.
                    if (isResourceFound is Boolean) {
                        if (isResourceFound) {
                            val currentUrl = currentWebView.url
                            // The business service can take over, first by starting an activity
                            // and then through this fragment. Either one returning true ends the
                            // click.
                            val diffBusinessService: DiffBusinessServiceBase = ARouter.getInstance().build("/home/business_supported").navigation() as DiffBusinessService
                            if (diffBusinessService.handleWithActivity(currentUrl, activity!!)) return@setOnClickListener
                            if (diffBusinessService.handleWithFragment(this, currentUrl)) return@setOnClickListener
                            // Otherwise the sheet opens only if resources are stored for this
                            // exact page address, and it gets that address as its origin.
                            val resourceFound = ResourceDetector.detectedResources[currentUrl]
                            if (resourceFound != null) {
                                val sheet =
                                    ResourceDetectedSheet()
                                val args = Bundle()
                                args.putString("com.garlabex.extra.origin_url", currentUrl)
                                sheet.arguments = args
                                sheet.show(childFragmentManager, "DetectedDrawer")
                            }
                        } else {
                            val sheet = ResourceNotFoundFragment()
                            sheet.show(childFragmentManager, "NoResource")
                        }
                    }
                }
            }
    }

    /**
     * With tutorialAdShown true, a loaded banner with the banner ad id is shown. A loaded native
     * ad is inflated into the current home tab only while its ad frame is visible and the ad
     * layout is still gone, so an ad already shown is not inflated again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBannerLoaded(event: AdLoadedEvent) {
        if (isAdded) {
            if (tutorialAdShown && AdUnits.getBannerAdId() == event.getAdId()) {
                showBannerAd(event.getAdId())
            } else if (AdUnits.getNativeAdId() == event.getAdId()) {
                // Only RelativeLayout tabs are checked for the native ad frame, so web tabs are
                // skipped.
                val controller = currentController
                if (controller is RelativeLayout) {
                    val adView = controller.findViewById<View>(R.id.native_ad_view)
                    if (adView.visibility == View.VISIBLE && AdConfig.isWhenToEmptyOnce) {
                        val adContainer = controller.findViewById<ViewGroup>(R.id.native_ad_layout)
                        if (adContainer.visibility == View.GONE && FragmentNativeAdBinder.inflateNativeAd(
                                this,
                                adContainer,
                                NativeAdLoader.getAd(AdUnits.getNativeAdId()) as UnifiedNativeAd
                            )
                        ) {
                            ViewUtils.visible(adContainer)
                        }
                    }
                }
            }
        }
    }

    /**
     * Event bus registration happens here and is undone in onDestroyView, so events are received
     * only while the view exists. isFirstResume is set so the resume that follows creation skips
     * tab restoring.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        EventBus.getDefault().register(this)
        rootView = inflater.inflate(R.layout.fragment_browser, container, false)
        isFirstResume = true
        Logger.info(BrowserFragment::class.java.simpleName + " onCreateView")
        return rootView!!
    }

	/**
	 * IntentHelper loses its context reference when the fragment is destroyed; onResume and
	 * onPause set it again.
	 */
	override fun onDestroy() {
        IntentHelper.setContext(null)
        super.onDestroy()
    }

    /**
     * Unregistering, clearing all tabs and emptying the view cache mean a new view starts with no
     * tabs and fresh lookups.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
        controllers.clear()
        clearViewCache()
    }

    /**
     * Pauses the current web view when the fragment is hidden and resumes it when shown. onPause
     * and onResume skip the web view while hidden, so the two paths do not both run.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Logger.info(BrowserFragment::class.java.simpleName + " onHiddenChanged:" + hidden)
        val controller = currentController
        if (controller is WebView) {
            if (hidden) controller.onPause()
            else controller.onResume()
        }
    }

    /**
     * Stops the background service and clears isFirstResume, so every later resume restores tabs
     * and applies changes.
     */
    override fun onPause() {
        val service = Intent(AppHolder.getApplication(), BackgroundService::class.java)
        IntentHelper.setServiceRunning(false)
        AppHolder.getApplication().stopService(service)
        isFirstResume = false
        omniboxInput!!.clearFocus()
        IntentHelper.setContext(this.activity)
        super.onPause()
        // A hidden fragment's web view was already paused by onHiddenChanged.
        if (currentController is WebView && !isHidden) {
            (currentController as WebView).onPause()
        }
    }

    /**
     * Marks the download button as found only when the event's address matches the current web
     * tab's URL. The found animation then plays once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourceDetected(event: DetectedResourceEvent) {
        val controller = currentController
        if (controller is WebView && controller.url == event.getOriginUrl()
            && findCachedViewById(R.id.download_fab) as ImageView? != null) {
            (findCachedViewById(R.id.download_fab) as ImageView).tag = true
            (findCachedViewById(R.id.download_fab) as ImageView)
                .setImageResource(R.drawable.video_found_anim)
            val drawable = (findCachedViewById(R.id.download_fab) as ImageView).drawable as AnimationDrawable
            drawable.isOneShot = true
            drawable.start()
        }
    }


    /**
     * A preview for the current page refreshes the download button through the same check as a URL
     * change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResourcePreviewed(event: ResourcePreviewedEvent) {
        val controller = currentController
        if (controller is WebView) {
            if (controller.url == event.getOriginUrl()) {
                onWebUrlChanged(WebUrlChangedEvent())
            }
        }
    }

	/**
	 * isFirstResume is true from onCreateView until the first onPause, so the first resume skips
	 * restoring tabs. Later resumes restore tabs and apply record and setting changes, then reset
	 * the flags.
	 */
	override fun onResume() {
        // IntentHelper gets this activity before the first-resume check, so it is set even when
        // restoring is skipped.
        super.onResume()
        IntentHelper.setContext(this.activity)
        if (isFirstResume) return
        handleIntent(null)
        // Bookmarks or history changed elsewhere: the icon and suggestions are rebuilt, then the
        // flag is cleared.
        if (IntentHelper.isRecordsChanged()) {
            updateBookmarkIcon()
            updateAutoComplete()
            IntentHelper.setRecordsChanged(false)
        }
        // After a settings change each web tab gets reloadIfNeeded; non-web tabs are skipped.
        if (IntentHelper.isSettingsChanged()) {
            for (albumController in controllers.list()) {
                if (albumController is NinjaWebView) {
                    albumController.reloadIfNeeded()
                }
           }
            IntentHelper.setSettingsChanged(false)
        }
        if (currentController is WebView && !isHidden) {
            (currentController as WebView).onResume()
        }
    }

    /**
     * A true event shows the banner; a false one removes it. The value is kept so later banner
     * loads know whether to show.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTutorialAdShow(event: TutorialAdEvent) {
        if (!isAdded) return
        tutorialAdShown = event.getValue()
        if (event.getValue()) {
            showBannerAd(AdUnits.getBannerAdId())
        } else {
            removeAdBanner()
        }
    }

    /**
     * A visit event that needs a login for one named site loads that site's login page. Otherwise
     * the event's address is loaded if present. Both go through setOmniboxUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onVisitWebSite(event: VisitWebSiteEvent) {
        if (!isAdded) return
        if (event.isLoginRequired && event.siteName == "Instagram") {
            setOmniboxUrl("https://www.instagram.com/accounts/login/")
        } else {
            val url = event.url
            if (url != null) {
                setOmniboxUrl(url)
            }
        }
    }

    /**
     * Updates the download button for the current web tab. When nothing has been detected for its
     * URL and the business service supports that URL, the button shows not-found and tags false.
     * Every other case, including an unsupported URL with nothing detected, tags true with the
     * found image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebUrlChanged(event: WebUrlChangedEvent) {
        val controller = currentController
        if (controller !is WebView) return
        val actualList = ResourceDetector.detectedResources[controller.url]
        val homeService: DiffBusinessServiceBase = ARouter.getInstance().build("/home/business_supported").navigation() as DiffBusinessService
        // A stopped animation is halted before the image changes, so the not-found image replaces
        // a still frame.
        if ((actualList == null || actualList.isEmpty()) && homeService.isSupportedUrl(controller.url)) {
            val current = (findCachedViewById(R.id.download_fab) as ImageView).drawable
            if (current is AnimationDrawable)  {
                current.stop()
            }
            (findCachedViewById(R.id.download_fab) as ImageView).setImageResource(R.drawable.video_not_found)
            (findCachedViewById(R.id.download_fab) as ImageView).tag = false
            return
        }
        (findCachedViewById(R.id.download_fab) as ImageView).tag = true
        (findCachedViewById(R.id.download_fab) as ImageView).setImageResource(R.drawable.video_found_anim)
    }

    /**
     * The omnibox buttons are reset even when no tab is current.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInputUrl(event: LoadUrlEvent) {
        // Events that arrive while the fragment is not added are dropped.
        if (!isAdded) {
            return
        }
        updateOmniboxButtons()
        if (currentController == null) {
            return
        }
        // Only the host is logged. Input without a scheme throws MalformedURLException and is not
        // logged, but it is still loaded.
        val url = event.getUrl()
        try {
            val myUrl = URL(url)
            val params = Bundle()
            params.putString("input_site", myUrl.host)
            FirebaseAnalytics.getInstance(AppHolder.getApplication()).logEvent("input_url", params)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        loadUrlInCurrent(url)
    }

    /**
     * True from onCreateView until the first onPause; onResume checks it.
     */
    private var isFirstResume = true
}
