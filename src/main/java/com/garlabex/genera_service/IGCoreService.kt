/*
 * Opens viewers and queues downloads in response to event-bus events and clipboard changes, for as
 * long as the service is alive. onCreate registers the service on the default EventBus and
 * attaches a clipboard listener, and onDestroy undoes both. For an image event, the Glide download
 * blocks on an io thread, and the viewer is then started on the main thread. Any failure along
 * that path is sent to Crashlytics. When a copied text has a supported URL with a parser, a
 * DownloadTask is queued and the home screen opens with that URL.
 */
package com.garlabex.genera_service

import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import com.dradarex.AppHolder
import com.dradarex.BrowserMediaParsedEvent
import androidx.core.content.ContextCompat
import io.reactivex.functions.Consumer
import com.dradarex.DownloadTask
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import com.dradarex.MediaItem
import com.dradarex.MediaUrlParser
import com.alibaba.android.arouter.launcher.ARouter
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observable
import com.dradarex.ViewBrowserImageEvent
import com.dradarex.ViewBrowserVideoEvent
import com.bumptech.glide.Glide
import com.garlabex.genera_history.ImageViewerActivity
import com.garlabex.player.PlayerActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class IGCoreService : Service() {

    /**
     * The listener instance is kept so that onDestroy removes the same object that onCreate added;
     * it stays null until onCreate runs.
     */
    private var clipListener: ClipboardManager.OnPrimaryClipChangedListener? = null

    override fun onCreate() {
        super.onCreate()
        // The @Subscribe methods below receive events only after this registration. The bus keeps
        // a reference to the service until onDestroy unregisters it.
        EventBus.getDefault().register(this)
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipListener = createClipListener(clipboard)
        clipboard.addPrimaryClipChangedListener(clipListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // The null check covers a listener that was never created, so removal is attempted only
        // for one that was added.
        if (null != clipListener) {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.removePrimaryClipChangedListener(clipListener)
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewBrowserImage(event: ViewBrowserImageEvent) {
        // A new Observable is built for each event. Because Observable.create routes a throw
        // inside subscribe to onError, a failed download reaches ErrorReporter instead of crashing
        // the app.
        Observable.create(ImageCacheEmitter(event))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ImageViewerLauncher, ErrorReporter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewBrowserVideo(event: ViewBrowserVideoEvent) {
        // The service is not an Activity, so starting one from here needs FLAG_ACTIVITY_NEW_TASK.
        val intent = Intent(AppHolder.context, PlayerActivity::class.java)
        intent.putExtra("com.garlabex.extra.uri", Uri.parse(event.url))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        AppHolder.context.startActivity(intent)
    }


    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onBrowserMediaParsed(event: BrowserMediaParsedEvent) {
        parseBrowserMedia(event)
    }

    private fun parseBrowserMedia(event: BrowserMediaParsedEvent): MediaItem {
        event.media
        // No media item can be built from the event
        throw NullPointerException()
    }

    private fun createClipListener(manager: ClipboardManager): ClipboardManager.OnPrimaryClipChangedListener =
        ClipChangeListener(manager)

    /**
     * Emitter cache image
     */
    internal class ImageCacheEmitter(
        private val event: ViewBrowserImageEvent
    ) : ObservableOnSubscribe<File> {
        // submit().get() blocks until Glide finishes the download, which is why the chain
        // subscribes on Schedulers.io(). One file is emitted, and then the stream completes.
        override fun subscribe(emitter: ObservableEmitter<File>) {
            // The file of Glide's disk cache that holds the downloaded image.
            emitter.onNext(Glide.with(AppHolder.context).downloadOnly().load(event.url).submit().get())
            emitter.onComplete()
        }
    }

    /**
     * Consume cache image event to display ui
     */
    internal object ImageViewerLauncher : Consumer<File> {
        /**
         * The viewer gets the cached file's absolute path, and the hide_button extra is set to
         * true.
         */
        override fun accept(file: File) {
            val intent = Intent(AppHolder.context, ImageViewerActivity::class.java)
            intent.putExtra("com.garlabex.extra.path", file.absolutePath)
            intent.putExtra("com.garlabex.extra.hide_button", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppHolder.context.startActivity(intent)
        }
    }

    internal object ErrorReporter : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // Errors are only recorded; nothing is shown to the user.
            FirebaseCrashlytics.getInstance().recordException(t)
        }
    }

    /**
     * Queues a supported URL copied to the clipboard and opens the main screen with it
     */
    internal class ClipChangeListener(
        private val manager: ClipboardManager
    ) : ClipboardManager.OnPrimaryClipChangedListener {

        /**
         * A null or empty clipboard text returns at once. For example, copying an image gives no
         * text, so nothing happens.
         */
        override fun onPrimaryClipChanged() {
            if (TextUtils.isEmpty(manager.text)) return
            val url = manager.text.toString()
            when {
                // The second argument of isSupportedUrl is passed as false. A supported URL still
                // has no effect when getParser returns null.
                MediaUrlParser.isSupportedUrl(url, false) -> {
                    val parser = MediaUrlParser.getParser(url)
                    if (null != parser) {
                        val entity = DownloadTask()
                        entity.timestamp = System.currentTimeMillis()
                        entity.title = parser.folderName
                        entity.progress = ContextCompat.getColor(
                            AppHolder.context,
                            parser.colorRes
                        )
                        entity.sourceUrl = url
                        // The task is queued before navigation, so the home screen opens with the
                        // entity already queued for that parser.
                        MediaUrlParser.enqueueEntity(parser, entity)
                        // The route path is resolved by ARouter at runtime. The copied URL goes
                        // along as an extra, and NEW_TASK is set because the caller is not an
                        // activity.
                        ARouter.getInstance().build("/home/main")
                            .withString("com.garlabex.extra.url", url)
                            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .navigation()
                    }
                }

                url.startsWith("http") -> {
                    url.startsWith("youtu")
                }
            }
        }
    }
}
