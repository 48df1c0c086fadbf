/*
 * Binds downloadable media entries to list rows, shows live download progress in each row, and
 * routes taps to sharing, deletion, the video player or the image viewer. onBindViewHolder resets
 * the recycled row, loads a thumbnail through Glide, and reads the status from
 * MediaDownloadManager. It also points any existing download task at the row through a weak
 * reference. Library callbacks reach one shared TaskListener, which finds the row still showing
 * that task and passes a numeric status to updateProgress. updateProgress turns that status, or
 * one it looks up, into an icon, a progress fraction and status text.
 */
package com.garlabex.genera_history.binder

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import org.greenrobot.eventbus.EventBus
import com.dradarex.AppHolder
import com.dradarex.AppLauncher
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.BaseDownloadTask
import com.dradarex.FileExtensions
import com.dradarex.FileUtils
import com.dradarex.InterstitialAdManager
import io.reactivex.schedulers.Schedulers
import com.dradarex.Logger2
import io.reactivex.android.schedulers.AndroidSchedulers
import com.dradarex.MediaDownloadManager
import com.dradarex.MediaItem
import com.dradarex.ParseFailedEvent
import com.dradarex.ShareHelper
import com.liulishuo.filedownloader.FileDownloader
import com.dradarex.AppSettings
import com.bumptech.glide.signature.ObjectKey
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.garlabex.genera_base.utils.imageloader.AppGlide
import com.garlabex.genera_history.ImageViewerActivity
import com.garlabex.genera_history.R
import com.garlabex.genera_history.widget.DownloadProgressView
import com.garlabex.player.PlayerActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import com.drakeet.multitype.ItemViewBinder
import com.garlabex.genera_history.binder.BadgeHelper.attachBadge
import com.garlabex.genera_history.binder.BadgeHelper.clearBadge
import com.garlabex.genera_history.binder.BadgeHelper.isUnseen
import java.io.File
import java.lang.ref.WeakReference

/**
 * One binder serves every row of its list, and showOverlay decides whether unseen items get a
 * badge. All tasks started or re-attached here report to this instance's taskListener.
 */
class MediaViewBinder(private val showOverlay: Boolean = false) :
    ItemViewBinder<MediaItem, MediaViewBinder.MediaViewHolder>() {

    /**
     * Views are looked up by ButterKnife in the holder's init, so the holder is ready to use as
     * soon as it is built.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): MediaViewHolder {
        val root = inflater.inflate(R.layout.item_media_download, parent, false)
        return MediaViewHolder(root)
    }

    /**
     * The steps run in a fixed order: reset views, thumbnail, progress, task hookup, click
     * handlers, then badge. The click handlers capture this item, so every bind replaces them.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(
        holder: MediaViewHolder,
        item: MediaItem
    ) {
        // findHolder compares this id with a task's id to drop callbacks meant for an item the row
        // no longer shows.
        holder.downloadId = item.downloadId
        val status = MediaDownloadManager.getDownloadStatus(item.downloadId, item.path!!)
        // Holders are recycled, so the source label is shown and thumbnail and player hidden. They
        // stay that way until Glide delivers an image for this item.
        holder.source!!.visibility = View.VISIBLE
        holder.player!!.visibility = View.GONE
        holder.thumbnail!!.visibility = View.GONE
        holder.source!!.text = item.source
        holder.source!!.setBackgroundColor(item.sourceColor)
        holder.title!!.text = item.title
        // A video or local file with no thumbnail URL uses the finished file itself as its
        // thumbnail. This only happens once the status is -3.
        if (TextUtils.isEmpty(item.thumbnail) && (item.isVideo || item.isLocal)) {
            // -3: the file is already on disk
            if (status == -3) {
                item.thumbnail = item.path
            }
        }
        // Both tags are read back in setResource to check that the row still wants this thumbnail
        // when the image arrives.
        holder.thumbnail!!.setTag(R.id.holder, holder)
        holder.thumbnail!!.setTag(R.id.thumbnail, item.thumbnail)
        if (item.isLocal || item.isVideo) {
            if (!TextUtils.isEmpty(item.thumbnail)) {
                // ObjectKey(url) is part of Glide's cache key, so entries for the same thumbnail
                // source are kept apart per item URL.
                AppGlide.with(AppHolder.application)
                    .load(item.thumbnail)
                    .dontAnimate()
                    .signature(ObjectKey(item.url!!))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(object : ImageViewTarget<Drawable>(holder.thumbnail!!) {
                        // Glide calls this on the main thread when the image is ready. The tag
                        // check skips rows that were rebound to another thumbnail while it loaded.
                        override fun setResource(resource: Drawable?) {
                            // The view may have been rebound to another item meanwhile
                            if (item.thumbnail == view.getTag(R.id.thumbnail)) {
                                val innerHolder = view.getTag(R.id.holder) as MediaViewHolder
                                innerHolder.source!!.visibility = View.GONE
                                // The Crashlytics key holds the last thumbnail shown, so later
                                // crash reports carry it.
                                FirebaseCrashlytics.getInstance()
                                    .setCustomKey("thumbnail", item.thumbnail!!)
                                innerHolder.thumbnail!!.setImageDrawable(resource)
                                innerHolder.thumbnail!!.visibility = View.VISIBLE
                                if (item.isVideo) {
                                    innerHolder.player!!.visibility = View.VISIBLE
                                }
                            }
                        }
                    })
            }
        } else {
            // Other items get an empty thumbnail area. The source label is hidden here, so it is
            // not shown over a blank image.
            holder.thumbnail!!.setImageDrawable(null)
            holder.thumbnail!!.scaleType = ImageView.ScaleType.FIT_CENTER
            holder.source!!.visibility = View.GONE
            holder.thumbnail!!.visibility = View.VISIBLE
        }
        if (MediaDownloadManager.isDownloaderRunning()) {
            // Status Int.MIN_VALUE and byte counts of -1 make updateProgress read everything from
            // MediaDownloadManager.
            holder.refreshItem(holder, item)
        }
        // A task already known to the manager is re-pointed to this holder and to taskListener, so
        // its later callbacks update the row now showing it.
        val task = MediaDownloadManager.tasks[item.downloadId]
        attachHolder(holder.downloadId, holder)
        if (task != null) {
            task.setListener(taskListener)
        }
        holder.itemView.setTag(R.id.position, holder.adapterPosition)
        holder.more!!.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("RestrictedApi")
            override fun onClick(v: View) {
                val context = v.context
                val popup = PopupMenu(context, holder.more!!)
                popup.inflate(R.menu.menu_download_completed)
                // Repost entries whose target app is not installed are removed from the menu.
                if (!AppLauncher.isInstalled("com.facebook.katana")) {
                    popup.menu.removeItem(R.id.repost_on_fb)
                }
                if (!AppLauncher.isInstalled("com.instagram.android")) {
                    popup.menu.removeItem(R.id.repost_on_ig)
                }
                // Sharing and reposting need the finished file, so they are removed unless the
                // status is -3.
                if (MediaDownloadManager.getDownloadStatus(item.downloadId, item.path!!) != -3) {
                    popup.menu.removeItem(R.id.repost_on_fb)
                    popup.menu.removeItem(R.id.repost_on_ig)
                    popup.menu.removeItem(R.id.share)
                }
                popup.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                        val id = menuItem.itemId
                        if (id == R.id.view_pic) {
                            cacheMedia(item, holder.adapterPosition)
                        } else if (id == R.id.delete) {
                            showDeleteDialog(v, item)
                        } else if (id == R.id.visit_site) {
                            // The source URL is posted on the default EventBus. Whatever
                            // subscribes to ParseFailedEvent handles it.
                            EventBus.getDefault().post(ParseFailedEvent(item.sourceUrl))
                        } else if (id == R.id.share) {
                            ShareHelper.share(AppHolder.application, item.path!!)
                        } else if (id == R.id.repost_on_fb) {
                            ShareHelper.repostOnFb(AppHolder.application, item.path!!)
                        } else if (id == R.id.repost_on_ig) {
                            ShareHelper.repostOnIg(AppHolder.application, item.path!!)
                        }
                        return true
                    }
                })
                // MenuPopupHelper is used so the icons can be forced to show. This restricted API
                // is why the click handler carries SuppressLint.
                val helper = MenuPopupHelper(
                    v.context,
                    popup.menu as MenuBuilder,
                    holder.more!!
                )
                helper.setForceShowIcon(true)
                helper.show()
            }
        })
        holder.controller!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The status picks the action. -3 shares the file, -2, -1 and 0 start a fresh
                // download, and 1, 2, 3, 5 and 6 pause it. Any other value does nothing.
                when (MediaDownloadManager.getDownloadStatus(item.downloadId, item.path!!)) {
                    -3 -> {
                        ShareHelper.share(AppHolder.application, item.path!!)
                    }

                    -2, -1, 0 -> {
                        // TaskListener reads the item from the R.id.task_media tag. Progress
                        // callbacks come at most once every 100 ms.
                        val task = FileDownloader.getImpl().create(item.url)
                            .setPath(item.path)
                            .setCallbackProgressMinInterval(100)
                            .setTag(R.id.task_media, item)
                            .setListener(taskListener)
                        // The plain tag holds the holder only weakly, so a running task does not
                        // keep a recycled row alive. findHolder expects this WeakReference type.
                        task.setTag(WeakReference(holder))
                        task.start()
                    }

                    1, 2, 3, 5, 6 -> {
                        FileDownloader.getImpl().pause(item.downloadId)
                    }

                    else -> {}
                }
            }
        })
        // Taps on rows whose file does not exist do nothing.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val file = File(item.path)
                if (file.exists()) {

                    // Lets other apps through the containing folder and lets them read, not write, the file
                    try {
                        // param is the parent directory, the path up to the last "/". A path with
                        // no "/" makes substring throw, and the catch below absorbs it.
                        val param = file.path.substring(0, file.path.lastIndexOf("/"))
                        var command = arrayOf<String?>("chmod", "771", param)
                        var process = Runtime.getRuntime().exec(command)
                        // Each process finishes and is destroyed before the next command starts,
                        // so the folder's mode is set before the file's.
                        process.waitFor()
                        process.destroy()
                        command = arrayOf("chmod", "644", file.path)
                        process = Runtime.getRuntime().exec(command)
                        process.waitFor()
                        process.destroy()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    var type = item.type
                    // Types 1 and 2 come straight from the item. Any other value is derived from
                    // the URL by FileExtensions before dispatch.
                    if (type != 2 && type != 1) {
                        type = FileExtensions.instance.getTypeFromUrl(item.url!!)
                    }
                    when (type) {
                        1 -> {
                            launchPlayer(holder, item, holder.adapterPosition)
                        }
                        2 -> {
                            val status = MediaDownloadManager.getDownloadStatus(item.downloadId, item.path!!)
                            val intent = Intent(AppHolder.application, ImageViewerActivity::class.java)
                            // Images open in the viewer only when complete. hide_save is true
                            // because the file is already stored locally.
                            if (status == -3) {
                                intent.putExtra("com.garlabex.extra.uri", Uri.fromFile(file))
                                intent.putExtra("com.garlabex.extra.title", item.title)
                                intent.putExtra("com.garlabex.extra.path", item.path)
                                intent.putExtra("com.garlabex.extra.position", holder.adapterPosition)
                                intent.putExtra("com.garlabex.extra.save_dir", item.source)
                                intent.putExtra("com.garlabex.extra.hide_save", true)
                                // The activity is started from the application context, not from
                                // an Activity, so the intent needs FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                AppHolder.application.startActivity(intent)
                            }
                        }
                        else -> FileUtils.openFile(file)
                    }
                }
            }
        })

        // A recycled row may carry the previous item's badge, so it is cleared first. The cast
        // requires the layout's root view to be a FrameLayout.
        clearBadge(holder.itemView as FrameLayout)
        if (this.showOverlay && isUnseen(item)) {
            attachBadge(holder)
        }
    }

    /**
     * Turns library callbacks into the status codes that updateProgress reads. pending passes 1,
     * connected 2, progress 3, started 6, paused -2, completed -3, error -1 and warn -4. Every
     * callback first looks up the row and does nothing when none matches.
     */
    class TaskListener : FileDownloadSampleListener() {
        /**
         * A row is returned only if the weak reference is still alive and the row still shows this
         * task's id. For example, a row rebound from download 7 to download 9 ignores task 7's
         * callbacks.
         */
        private fun findHolder(task: BaseDownloadTask): MediaViewHolder? {
            val reference = task.tag as WeakReference<*>
            val holder = reference.get()
            if (holder != null) {
                val innerHolder = holder as MediaViewHolder
                if (innerHolder.downloadId == task.id) {
                    return innerHolder
                }
            }
            return null
        }

        /**
         * An item with no thumbnail gets the downloaded file as its thumbnail, loaded and checked
         * the same way as in onBindViewHolder. The row is then refreshed as -3, so it shows the
         * file size and the share icon.
         */
        override fun completed(task: BaseDownloadTask?) {
            super.completed(task)
            val holder = findHolder(task!!)
            if (holder != null) {
                val item = task.getTag(R.id.task_media) as MediaItem
                if (TextUtils.isEmpty(item.thumbnail)) {
                    item.thumbnail = item.path
                    holder.thumbnail!!.setTag(R.id.holder, holder)
                    holder.thumbnail!!.setTag(R.id.thumbnail, item.thumbnail)
                    AppGlide.with(AppHolder.application)
                        .load(item.thumbnail)
                        .dontAnimate()
                        .signature(ObjectKey(item.url!!))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(object :
                            ImageViewTarget<Drawable>(holder.thumbnail!!) {
                            override fun setResource(resource: Drawable?) {
                                if (item.thumbnail == view.getTag(R.id.thumbnail)) {
                                    val innerHolder =
                                        view.getTag(R.id.holder) as MediaViewHolder
                                    innerHolder.source!!.visibility = View.GONE
                                    FirebaseCrashlytics.getInstance()
                                        .setCustomKey("thumbnail", item.thumbnail!!)
                                    innerHolder.thumbnail!!.setImageDrawable(resource)
                                    innerHolder.thumbnail!!.visibility = View.VISIBLE
                                    if (item.isVideo) {
                                        innerHolder.player!!.visibility = View.VISIBLE
                                    }
                                }
                            }
                        })
                }
                holder.progress!!.pause()
                holder.refreshItem(holder, item, -3)
            }
        }

        /**
         * The library passes the byte counts here, so updateProgress does not need the manager
         * lookup.
         */
        override fun connected(
            task: BaseDownloadTask?, etag: String?, isContinue: Boolean,
            soFarBytes: Int, totalBytes: Int
        ) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes)
            val holder = findHolder(task!!)
            if (holder != null) {
                val item = task.getTag(R.id.task_media) as MediaItem
                holder.updateProgress(
                    holder, item, 2,
                    soFarBytes.toLong(), totalBytes.toLong()
                )
            }
        }

        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            super.error(task, e)
            // The task URL and the throwable go to Logger2 before the row is marked -1.
            Logger2.log(task!!.url, e)
            val holder = findHolder(task)
            if (holder != null) {
                holder.progress!!.pause()
                val item = task.getTag(R.id.task_media) as MediaItem
                holder.refreshItem(holder, item, -1)
            }
        }

        /**
         * The progress bar freezes at the reported counts. For example, 5 MB of 20 MB gives a
         * fraction of 0.25 and the play icon.
         */
        override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            super.paused(task, soFarBytes, totalBytes)
            val holder = findHolder(task!!)
            if (holder != null) {
                holder.progress!!.pause()
                val item = task.getTag(R.id.task_media) as MediaItem
                holder.updateProgress(
                    holder,
                    item,
                    -2,
                    soFarBytes.toLong(),
                    totalBytes.toLong()
                )
            }
        }

        override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            super.pending(task, soFarBytes, totalBytes)
            val holder = findHolder(task!!)
            if (holder != null) {
                // The progress animation resumes, and status 1 shows the "pending" text instead of
                // byte counts.
                holder.progress!!.resume()
                val item = task.getTag(R.id.task_media) as MediaItem
                holder.updateProgress(
                    holder,
                    item,
                    1,
                    soFarBytes.toLong(),
                    totalBytes.toLong()
                )
            }
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
            super.progress(task, soFarBytes, totalBytes)
            val holder = findHolder(task!!)
            if (holder != null) {
                val item = task.getTag(R.id.task_media) as MediaItem
                holder.updateProgress(
                    holder, item, 3,
                    soFarBytes.toLong(), totalBytes.toLong()
                )
            }
        }

        /**
         * Status 6 is passed without byte counts, so the counts come from the manager.
         */
        override fun started(task: BaseDownloadTask?) {
            super.started(task)
            val holder = findHolder(task!!)
            if (holder != null) {
                val item = task.getTag(R.id.task_media) as MediaItem
                holder.refreshItem(holder, item, 6)
            }
        }

        override fun warn(task: BaseDownloadTask?) {
            super.warn(task)
            val holder = findHolder(task!!)
            if (holder != null) {
                holder.progress!!.pause()
                val item = task.getTag(R.id.task_media) as MediaItem
                // -4 falls in the same group as paused, so the row shows the play icon and a
                // stopped progress animation.
                holder.refreshItem(holder, item, -4)
            }
        }
    }

    class MediaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Stays 0 until the first bind, and is reassigned on every later bind.
         */
        var downloadId = 0

        @BindView(R.id.controller)
        @JvmField
        var controller: ImageView? = null

        @BindView(R.id.item_content)
        @JvmField
        var itemContent: RelativeLayout? = null

        @BindView(R.id.more)
        @JvmField
        var more: ImageView? = null

        @BindView(R.id.player)
        @JvmField
        var player: ImageView? = null

        @BindView(R.id.progress)
        @JvmField
        var progress: DownloadProgressView? = null

        @BindView(R.id.source)
        @JvmField
        var source: TextView? = null

        @BindView(R.id.status)
        @JvmField
        var status: TextView? = null

        @BindView(R.id.thumbnail)
        @JvmField
        var thumbnail: ImageView? = null

        @BindView(R.id.title)
        @JvmField
        var title: TextView? = null

        init {
            // Fills the @BindView fields from itemView. Before this they are null, and the !!
            // accesses throw.
            ButterKnife.bind(this, itemView)
        }

        // Int.MIN_VALUE as status, or -1 as byte counts, means: look it up in the download manager
        fun updateProgress(
            holder: MediaViewHolder,
            item: MediaItem,
            status: Int,
            soFarBytes: Long,
            totalBytes: Long
        ) {
            var downloadStatus = status
            var soFar = soFarBytes
            var total = totalBytes
            // Only the Int.MIN_VALUE marker triggers the lookup. Every other value is taken as
            // given.
            if (downloadStatus == Int.MIN_VALUE) {
                downloadStatus = MediaDownloadManager.getDownloadStatus(item.downloadId, item.path!!)
            }
            var progressValue = 0f
            var progressVisibility = View.VISIBLE
            var pauseProgress = true
            var resumeProgress = false
            var iconRes: Int
            var text: String? = null
            val statusText: String?
            when (downloadStatus) {
                -4, -2, -1, 0 -> {
                    iconRes = R.drawable.ic_play_circle_outline_white_24px
                }
                -3 -> {
                    iconRes = R.drawable.ic_share_white_24px
                    progressVisibility = View.INVISIBLE
                    pauseProgress = false
                }
                1, 2, 6 -> {
                    text = AppHolder.application.getString(R.string.pending)
                    iconRes = R.drawable.ic_pause_circle_outline_white_24px
                    if (iconRes == 0) {
                        iconRes = R.drawable.ic_play_circle_outline_white_24px
                    }
                    resumeProgress = true
                }
                3, 4, 5 -> {
                    iconRes = R.drawable.ic_pause_circle_outline_white_24px
                    if (iconRes == 0) {
                        iconRes = R.drawable.ic_play_circle_outline_white_24px
                    }
                    resumeProgress = true
                }
                else -> {
                    iconRes = 0
                    pauseProgress = false
                }
            }
            // A completed item shows its file's size on disk instead of download counts.
            if (downloadStatus == -3) {
                statusText = FileUtils.formatFileSize(File(item.path).length())
            } else {
                if (soFar == -1L) {
                    soFar = MediaDownloadManager.getSoFarBytes(item.downloadId)
                }
                if (total == -1L) {
                    total = MediaDownloadManager.getTotalBytes(item.downloadId)
                }
                // For example, 3,145,728 of 12,582,912 bytes gives 0.25. A total of 0 or less
                // yields 0 rather than a float division by zero.
                progressValue = if (total > 0) soFar.toFloat() / total else 0f
                // text is set only for statuses 1, 2 and 6. Every other status shows "soFar/total"
                // formatted by FileUtils.
                statusText = if (TextUtils.isEmpty(text)) {
                    FileUtils.formatFileSize(soFar) + "/" + FileUtils.formatFileSize(total)
                } else {
                    text
                }
            }
            holder.progress!!.visibility = progressVisibility
            holder.progress!!.setProgress(progressValue)
            holder.status!!.text = statusText
            // An iconRes of 0, from an unknown status, keeps whatever icon the row showed before.
            if (iconRes != 0) {
                holder.controller!!.setImageResource(iconRes)
            }
            // For statuses 1 to 6, both flags are true, so pause runs and then resume, which
            // leaves the animation running.
            if (pauseProgress) {
                holder.progress!!.pause()
            }
            if (resumeProgress) {
                holder.progress!!.resume()
            }
        }

        /**
         * The defaults ask updateProgress to resolve the status and both byte counts from
         * MediaDownloadManager. Callers that know the status pass it, and the bytes are still
         * looked up.
         */
        fun refreshItem(holder: MediaViewHolder, item: MediaItem, status: Int = Int.MIN_VALUE) {
            updateProgress(holder, item, status, -1L, -1L)
        }
    }

    /**
     * One listener is shared by all tasks this binder starts or re-attaches.
     */
    private val taskListener = TaskListener()

    private fun showDeleteDialog(v: View, item: MediaItem) {
        val builder = AlertDialog.Builder(v.context)
        builder.setTitle("Are you sure?")
        builder.setMessage("Delete File")

        // Confirming deletes the file on disk first and then asks MediaDownloadManager to drop the
        // item. Declining only closes the dialog.
        builder.setPositiveButton("YES") { dialog, which ->
            File(item.path).delete()

            MediaDownloadManager.deleteMediaIfExists(item)
        }
        builder.setNegativeButton("NO") { dialog, which -> }

        builder.show()
    }

    /**
     * Does nothing when the manager has no task under this id.
     */
    private fun attachHolder(id: Int, holder: MediaViewHolder) {
        val task = MediaDownloadManager.tasks[id]
        task?.setTag(WeakReference(holder))
    }

    private fun launchPlayer(holder: MediaViewHolder, item: MediaItem, position: Int) {
        val status = MediaDownloadManager.getDownloadStatus(item.downloadId, item.path!!)

        // A paused (-2) or failed (-1) download is restarted in the background. The player still
        // opens either way.
        if (status == -2 || status == -1) {
            val task = FileDownloader.getImpl().create(item.url)
                .setPath(item.path)
                .setCallbackProgressMinInterval(100)
                .setTag(R.id.task_media, item)
                .setListener(taskListener)
            task.setTag(WeakReference(holder))
            task.start()
        }
        val intent = Intent(AppHolder.application, PlayerActivity::class.java)
        // A finished file plays from local storage. Otherwise the player gets the remote URL.
        if (status == -3) {
            intent.putExtra("com.garlabex.extra.uri", Uri.fromFile(File(item.path)))
        } else {
            intent.putExtra("com.garlabex.extra.uri", Uri.parse(item.url))
        }
        intent.putExtra("com.garlabex.extra.title", item.title)
        intent.putExtra("com.garlabex.extra.path", item.path)
        intent.putExtra("com.garlabex.extra.position", position)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("com.garlabex.extra.download_id", item.downloadId)

        // InterstitialAdManager takes the ad id and the intent. It either shows an ad or launches
        // the player.
        InterstitialAdManager.showAdOrLaunch(AppSettings.getPlayerInterstitialAdId(), intent)
    }

    /**
     * Resolves the item's thumbnail to a file through Glide on an IO thread. It then opens the
     * image viewer with that file's path on the main thread. Failures only go to Crashlytics, so
     * the viewer does not open.
     */
    private fun cacheMedia(item: MediaItem, position: Int) {
        Observable.create(ObservableOnSubscribe<File> { emitter ->
            val request = Glide.with(
                AppHolder.application
            ).asFile()
                .load(item.thumbnail)
            // submit().get() blocks until Glide has the file, which is why the work is subscribed
            // on Schedulers.io().
            val file = request.signature(ObjectKey(item.url!!)).submit()
                .get()
            emitter.onNext(file)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer<File> { file ->
                val intent = Intent(AppHolder.application, ImageViewerActivity::class.java)
                intent.putExtra("com.garlabex.extra.path", file.absolutePath)
                intent.putExtra("com.garlabex.extra.position", position)
                intent.putExtra("com.garlabex.extra.save_dir", item.source)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppHolder.application.startActivity(intent)
            }, Consumer<Throwable> { e ->
                FirebaseCrashlytics.getInstance().recordException(e)
            })
    }
}
