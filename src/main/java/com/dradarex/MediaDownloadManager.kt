/*
 * Tracks media downloads run through the FileDownloader library and keeps in-memory lists of them
 * in step with the Room media table. At startup it binds the downloader service, restores every
 * stored item into a downloading or completed list, and installs a global monitor. The monitor's
 * callbacks move items between the lists, update the database and send EventBus events. Counts of
 * active downloads are computed on the IO scheduler, and the handler batches closely spaced
 * progress calls into one recount per item.
 */
package com.dradarex

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.preference.PreferenceManager
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.collection.ArrayMap as CompactMap
import androidx.core.util.forEach
import com.dradarex.ImageBadgePrefs.markPreVersionViewed
import com.dradarex.ImageBadgePrefs.markViewed
import com.garlabex.genera_parser.room.MediaDatabase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.FirebaseFirestore
import com.liulishuo.filedownloader.BaseDownloadTask as DownloadTask
import com.liulishuo.filedownloader.FileDownloadConnectListener as DownloadListener
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloadMonitor
import com.liulishuo.filedownloader.FileDownloader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers as MainSchedulers
import io.reactivex.schedulers.Schedulers as IoSchedulers
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList
import java.util.Collections

object MediaDownloadManager {

    /**
     * Keyed by the downloader's task id, not by MediaItem.id. It is synchronized because
     * onRequestStart and onTaskOver write it from the downloader's callback thread.
     */
    private val taskMap = Collections.synchronizedMap(CompactMap<Int, DownloadTask>())
    /**
     * Keyed by MediaItem.id. An item is normally in only one of this and completedMedia, and
     * onTaskOver moves it across when the status is -3.
     */
    val downloadingMedia = SparseArray<MediaItem>()
    val completedMedia = SparseArray<MediaItem>()
    /**
     * Multimaps from url, and from key in mediaByKey, to every item sharing that value. A list is
     * dropped once it empties, so a present key always has at least one item.
     */
    val mediaByUrl = CompactMap<String, MutableList<MediaItem>>()
    val mediaByKey = CompactMap<String, MutableList<MediaItem>>()
    /**
     * Holds MediaItem.id values that have had their first progress refresh. A missing id reads as
     * -1.
     */
    private val pendingCounts = SparseIntArray()
    /**
     * Runs on the main looper, so posted list changes and delayed refreshes happen on the UI
     * thread.
     */
    private val handler = MessageHandler(Looper.getMainLooper())
    private var downloadListener: DownloadListener? = null
    /**
     * Stays null until restoreDownloads finishes, so onTaskBegin calls made before then add
     * nothing here.
     */
    private var pendingMedia: MutableList<MediaItem>? = null
    private val mediaDao: MediaDao
    /**
     * Persisted under the same preference key that init reads and onTaskOver writes.
     */
    var downloadCount: Int = 0

    init {
        // Must run before any FileDownloader.getImpl() call, including the one in initDownloader.
        FileDownloader.setup(AppHolder.application)
        initDownloader()
        val prefs = PreferenceManager.getDefaultSharedPreferences(AppHolder.application)
        downloadCount = prefs.getInt("com.garlabex.sp.key.download_count", 0)

        // Set before restoreDownloads, so tasks that start after this point reach the callbacks
        // below.
        FileDownloadMonitor.setGlobalMonitor(object : FileDownloadMonitor.IMonitor {
            override fun onRequestStart(count: Int, serial: Boolean, lis: FileDownloadListener) {}

            override fun onRequestStart(task: DownloadTask) {
                // The downloader's id of the task is the one id the row, the list and this manager use
                (task.getTag(LayoutViewIds.task_media) as MediaItem).downloadId = task.id
                // Known before the row is bound, so the row's binder can attach to it
                tasks[task.id] = task
                // List and map changes happen on the main thread, even though the task was stored
                // in tasks on the callback thread above.
                handler.post {
                    val mg = task.getTag(LayoutViewIds.task_media) as MediaItem
                    downloadingMedia.put(mg.id, mg)
                    addToMap(mg.url!!, mg, mediaByUrl)
                    addToMap(mg.key!!, mg, mediaByKey)
                    EventBus.getDefault().post(ListsChangedEvent())
                    scheduleProgress(mg)
                }
            }

            // Called for any ending status. The row is rewritten with a new timestamp whether or
            // not the download finished.
            override fun onTaskOver(task: DownloadTask) {
                tasks.remove(task.id)
                val mg = task.getTag(LayoutViewIds.task_media) as MediaItem
                // The database write runs on IO, and the list and event work waits for it on the
                // main thread.
                Observable.create<Int> { emitter ->
                    mg.timestamp = System.currentTimeMillis()
                    MediaDatabase.getInstance().mediaDao.update(mg)
                    emitter.onNext(0)
                    emitter.onComplete()
                }
                    .subscribeOn(IoSchedulers.io())
                    .observeOn(MainSchedulers.mainThread())
                    .subscribe({
                        // Status -3 marks a finished download
                        if (task.status.toInt() == -3) {
                            downloadingMedia.remove(mg.id)
                            completedMedia.put(mg.id, mg)
                            EventBus.getDefault().post(ListsChangedEvent())
                            val bundle = Bundle()
                            val site = mg.site
                            bundle.putString(
                                "media_site",
                                if ("common" == site) try {
                                    URL(mg.url).host
                                } catch (e: MalformedURLException) {
                                    e.printStackTrace()
                                    site
                                } else site
                            )
                            FirebaseAnalytics.getInstance(AppHolder.application)
                                .logEvent("download_completed", bundle)
                            DownloadNotifier.show(AppHolder.application, mg.path!!)
                            // Only mediaType 1 raises downloadCount, so hasDownloads ignores
                            // finished downloads of other types.
                            if (mg.mediaType == 1) {
                                val downloadPrefs =
                                    PreferenceManager.getDefaultSharedPreferences(AppHolder.application)
                                downloadCount++
                                downloadPrefs.edit().putInt("com.garlabex.sp.key.download_count", downloadCount)
                                    .apply()
                                // Report downloads that ended up suspiciously small
                                if (File(mg.path!!).length() < (5 shl 10)) {
                                    AdTracker.logEvent("pe_too_small")
                                    // The collection name is the configured prefix followed by
                                    // "_pe_too_small", plus "_dev" in debug builds. This applies
                                    // to files under 5 shl 10 = 5120 bytes.
                                    val firestoreDb = FirebaseFirestore.getInstance()
                                    val data = HashMap<String, Any?>()
                                    data["url"] = mg.url
                                    data["timestamp"] = System.currentTimeMillis()
                                    firestoreDb.collection(
                                        StringBuilder()
                                            .append(
                                                AppSettings.getCollectionPrefix()
                                            )
                                            .append("_pe_too_small")
                                            .append(if (AppSettings.isDebug()) "_dev" else "")
                                            .toString()
                                    ).add(data)
                                }
                            }
                            EventBus.getDefault().post(DownloadFinishedEvent(mg))
                        }
                        // Runs for failed or paused tasks too, so the downloading count is
                        // recomputed after every task ends.
                        scheduleProgress(mg)
                    }, { e ->
                        FirebaseCrashlytics.getInstance().recordException(e)
                    })
            }

            // Registers the task again, since onRequestStart may not have run for a task that
            // resumes.
            override fun onTaskBegin(task: DownloadTask) {
                val mg =
                    task.getTag(LayoutViewIds.task_media) as MediaItem
                pendingMedia?.add(mg)
                tasks[task.id] = task
                scheduleProgress(mg)
            }

            override fun onTaskStarted(task: DownloadTask) {}
        })

        // Assigned before restoreDownloads, which reads all media through this DAO on the calling
        // thread.
        mediaDao = MediaDatabase.getInstance().mediaDao
        restoreDownloads()
    }

    /**
     * Does nothing while the service is connected. Otherwise it swaps in a fresh connect listener
     * and binds.
     */
    private fun initDownloader() {
        if (!FileDownloader.getImpl().isServiceConnected) {
            // Removing the previous listener keeps repeated calls from stacking listeners that
            // would each post an EmptyHolder.
            if (downloadListener != null) FileDownloader.getImpl()
                .removeServiceConnectListener(downloadListener)
            downloadListener = object : DownloadListener() {
                override fun connected() {
                    EventBus.getDefault().post(EmptyHolder())
                }

                override fun disconnected() {
                    EventBus.getDefault().post(EmptyHolder())
                }
            }
            FileDownloader.getImpl().addServiceConnectListener(downloadListener)
            try {
                // A bind failure is logged and recorded. The manager still starts, and
                // isDownloaderRunning reports false.
                FileDownloader.getImpl().bindService()
            } catch (e: Exception) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * Exposes the synchronized map itself, so callers' writes change the manager's state.
     */
    val tasks: MutableMap<Int, DownloadTask>
        get() = taskMap

    class MessageHandler(looper: Looper) : Handler(looper) {
        /**
         * Only messages carrying a Runnable in obj arrive here, which are the ones sent by
         * scheduleProgress. Runnables from handler.post run as message callbacks and skip this
         * method.
         */
        override fun handleMessage(msg: Message?) {
            if (msg != null) ((msg.obj as Runnable)).run()
        }
    }

    private fun addToMap(
        key: String,
        mg: MediaItem,
        map: MutableMap<String, MutableList<MediaItem>>
    ) {
        // Adding the same item twice stores it twice. removeFromMap drops one occurrence per call.
        var list = map[key]
        if (list == null) {
            list = ArrayList()
            map[key] = list
        }
        list.add(mg)
    }

    private fun removeFromMap(
        key: String,
        mg: MediaItem,
        map: MutableMap<String, MutableList<MediaItem>>
    ) {
        // An unknown key is ignored. The key is removed once its last item goes.
        val list = map[key]
        if (list != null) {
            list.remove(mg)
            if (list.isEmpty()) map.remove(key)
        }
    }

    // The first update for a media item refreshes at once; later ones are throttled via the handler
    private fun scheduleProgress(mg: MediaItem) {
        if (pendingCounts.get(mg.id, -1) == -1) {
            postDownloadingCount()
            pendingCounts.put(mg.id, 0)
            return
        }
        // Each call queues a message whose what is the item id. The first one to fire removes the
        // rest, so calls at 0, 50 and 100 ms give one recount at about 196 ms.
        val message = handler.obtainMessage(mg.id)
        message.obj = Runnable {
            handler.removeMessages(mg.id)
            postDownloadingCount()
        }
        handler.sendMessageDelayed(message, 196L)
    }

    private fun postDownloadingCount() {
        // The clone is taken on the main thread while holding the manager's lock, so the status
        // queries on IO walk a snapshot and not the live array.
        Observable.create<SparseArray<MediaItem>> { emitter ->
            synchronized(this) {
                emitter.onNext(downloadingMedia.clone())
            }
            emitter.onComplete()
        }
            .subscribeOn(MainSchedulers.mainThread())
            .observeOn(IoSchedulers.io())
            .subscribe { clone ->
                val mediaList = ArrayList<MediaItem>()
                clone.forEach { _, item ->
                    mediaList.add(item)
                }
                val iterator = mediaList.iterator()
                while (iterator.hasNext()) {
                    val next = iterator.next()
                    val status = getDownloadStatus(next.downloadId, next.path!!)
                    Logger2.log("getStatus(next.downloadId, next.path!!):$status")
                    // Items whose downloader status is one of these four values are left out of
                    // the posted count.
                    if (status == -2 || status == -1 || status == -4 || status == 0) iterator.remove()
                }
                EventBus.getDefault().post(DownloadingCountEvent(mediaList.size))
            }
    }

    /**
     * Runs once from init. Every stored row goes into a list and both maps, with a status of -3
     * choosing completedMedia.
     */
    private fun restoreDownloads() {
        val preVersionViewed = ImageBadgePrefs.isPreVersionViewed()
        // The flag is read before it is set, so pre-version items are marked viewed only on the
        // first run that sees the flag unset.
        if (!preVersionViewed) markPreVersionViewed()
        val mediaList = Collections.synchronizedList(mediaDao.allMedia)
        var i = 0
        val count = mediaList.size
        while (i < count) {
            val mg = mediaList[i]
            if (FileDownloader.getImpl().getStatus(mg.downloadId, mg.path).toInt() == -3)
                completedMedia.put(mg.id, mg)
            else downloadingMedia.put(mg.id, mg)
            if (mg.isPreVersion && !preVersionViewed) markViewed(mg.path!!)
            addToMap(mg.url!!, mg, mediaByUrl)
            addToMap(mg.key!!, mg, mediaByKey)
            i++
        }
        // The loaded list is wrapped as synchronized, because onTaskBegin and deleteMediaIfExists
        // change it later from other call sites.
        pendingMedia = mediaList
        EventBus.getDefault().post(EmptyHolder())
    }

    /**
     * Deletes the row on IO. Memory is cleaned up only when the DAO reports at least one deleted
     * row, so an unknown item changes nothing.
     */
    fun deleteMediaIfExists(mg: MediaItem?) {
        if (mg == null) return
        Observable.create<Int> { emitter ->
            emitter.onNext(MediaDatabase.getInstance().mediaDao.delete(mg))
            emitter.onComplete()
        }
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainSchedulers.mainThread())
            .subscribe { i ->
                if (i > 0) {
                    // Clears the downloader's record for this task id and path before the item
                    // leaves every list and map.
                    FileDownloader.getImpl().clear(mg.downloadId, mg.path)
                    downloadingMedia.remove(mg.id)
                    completedMedia.remove(mg.id)
                    pendingMedia?.remove(mg)
                    taskMap.remove(mg.downloadId)
                    removeFromMap(mg.url!!, mg, mediaByUrl)
                    removeFromMap(mg.key!!, mg, mediaByKey)
                    EventBus.getDefault().post(ListsChangedEvent())
                }
            }
    }

    /**
     * Recounts at once, skipping the per-item delay in scheduleProgress.
     */
    fun refreshDownloads() {
        postDownloadingCount()
    }

    fun getSoFarBytes(id: Int): Long {
        return FileDownloader.getImpl().getSoFar(id)
    }

    /**
     * The library returns the status as a byte. Widening keeps negative codes such as -3
     * unchanged.
     */
    fun getDownloadStatus(id: Int, path: String): Int {
        return FileDownloader.getImpl().getStatus(id, path).toInt()
    }

    /**
     * True once any mediaType 1 download has finished, including ones from earlier runs, since the
     * count is persisted.
     */
    fun hasDownloads(): Boolean {
        return downloadCount > 0
    }

    fun getTotalBytes(id: Int): Long {
        return FileDownloader.getImpl().getTotal(id)
    }

    fun isDownloaderRunning(): Boolean {
        return FileDownloader.getImpl().isServiceConnected
    }
}
