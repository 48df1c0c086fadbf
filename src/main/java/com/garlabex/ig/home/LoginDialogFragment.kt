/*
 * Shows Instagram's login page in a dialog and, once navigation reaches the Instagram home URL,
 * restarts media parsing for a pending download. onActivityCreated finds the NinjaWebView and
 * progress bar in the inflated layout, installs LoginWebViewClient and a WebViewCallbacks object,
 * then loads the login URL. Only setProgress among the callbacks does anything; it drives the
 * progress bar. The client watches every URL: on the home URL it reads the DownloadTask from the
 * fragment's arguments, calls MediaUrlParser.parseWithRetry, posts a LoginEvent on the default
 * EventBus and dismisses the dialog.
 */
package com.garlabex.ig.home

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import org.greenrobot.eventbus.EventBus
import com.dradarex.BaseWebViewClient
import com.dradarex.DownloadTask
import com.dradarex.IdleRunner
import com.dradarex.Logger2
import com.dradarex.LoginEvent
import com.dradarex.MediaUrlParser
import com.app.AlbumController
import com.dradarex.WebViewCallbacks
import com.garlabex.video.downloader.instagram.R
import io.github.fensalio.Ninja.View.NinjaWebView

class LoginDialogFragment : DialogFragment() {

  override fun getTheme(): Int = R.style.IGLoginDialogTheme

  override fun onCreateView(
          inflater: LayoutInflater,
          container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.dialog_login_ig, container, false)
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)

    // Both lookups run against the inflated root, so they are null only if the view is gone; the
    // missing-WebView case stops setup entirely, while a null bar only disables progress drawing.
    val progressBar = view?.let { it.findViewById<View>(R.id.main_progress_bar) as ProgressBar }
    val animTime = resources.getInteger(android.R.integer.config_shortAnimTime)

    val webView = view?.let { it.findViewById<View>(R.id.webview) as NinjaWebView }

    if (webView == null) {
      return
    }

    webView.activate()

    // The same NinjaWebView is passed twice, once kept as a field and once handed to the
    // BaseWebViewClient constructor.
    webView.webViewClient = LoginWebViewClient(webView, webView, this, progressBar, animTime)
    webView.setBrowserController(
            object : WebViewCallbacks {
              override fun setProgress(progress: Int) {
                progressBar?.let {
                  // Forward progress animates from the bar's current value, e.g. 40 to 70; a lower
                  // value such as 20 while at 70 restarts the animation from 0 up to 20; an equal
                  // value starts no animation.
                  if (progress > it.progress) {
                    ObjectAnimator.ofInt(it, "progress", progress).apply {
                      duration = animTime.toLong()
                      interpolator = DecelerateInterpolator()
                      start()
                    }
                  } else if (progress < it.progress) {
                    ObjectAnimator.ofInt(it, "progress", 0, progress).apply {
                      duration = animTime.toLong()
                      interpolator = DecelerateInterpolator()
                      start()
                    }
                  }

                  // The bar stays visible below 100 and is hidden at exactly 100 or more.
                  if (progress < 100) {
                    it.visibility = View.VISIBLE
                  } else {
                    it.visibility = View.GONE
                  }
                }
              }

              override fun onCreateWindowRequest(view: WebView, message: Message) {}
              override fun updateOmniboxUrl(url: String) {}
              override fun updateAutoComplete() {}
              override fun setLoading(isLoading: Boolean) {}
              override fun closeTab(controller: AlbumController) {}
              override fun showTab(controller: AlbumController, fadeInOut: Boolean, closePanel: Boolean, updateCover: Boolean) {}
              override fun updateBookmarkIcon() {

              }

            }
    )

    webView.loadUrl("https://www.instagram.com/accounts/login/")
  }

  class LoginWebViewClient(
          private val webView: NinjaWebView,
          view: NinjaWebView, private val fragment: LoginDialogFragment, private val progressBar: ProgressBar?, animTime: Int
  ) : BaseWebViewClient(view) {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
      return shouldOverrideUrlLoading(view, request.url.toString())
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

      Logger2.log("shouldOverrideUrlLoading:$url")
      // Reaching the Instagram home page means the login has finished
      if (url == "https://www.instagram.com/" || url == "https://www.instagram.com") {
        IdleRunner.idle {
          // The fragment must be created with arguments holding a DownloadTask under this key;
          // otherwise the !! throws inside the IdleRunner block.
          val task = fragment.arguments!!.getParcelable<DownloadTask>("com.garlabex.extra.parsing_entity")!!
          MediaUrlParser.parseWithRetry(task)
          EventBus.getDefault().post(LoginEvent())
          fragment.dismiss()
        }
      }

      // The home-URL check never decides the return value itself; whether loading is overridden is
      // left to the base client.
      return super.shouldOverrideUrlLoading(view, url)
    }
  }
}
