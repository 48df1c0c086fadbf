/*
 * MediaUrlParser matches shared URLs against an ordered list of regex rules to build an extractor,
 * and tracks download tasks in two in-memory indexes that are loaded from the Room database on
 * first access. enqueueEntity inserts a task row, registers the task on the main thread, parses it
 * on a two-thread pool, saves and starts downloads for each media item, then unregisters the task.
 * parseWithRetry runs the same parse for a task that is already registered. Both indexes are
 * guarded by the object's monitor. Parse errors go through ErrorReporter, which sends them to
 * Crashlytics after decorateException reports them.
 */
package com.dradarex

import android.os.Bundle
import android.util.Log
import android.util.SparseArray
import androidx.collection.ArrayMap as EntityCache
import com.alibaba.android.arouter.launcher.ARouter
import com.garlabex.genera_parser.room.MediaDatabase
import com.garlabex.genera_parser.router.DiffBusinessService
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.liulishuo.filedownloader.FileDownloader
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers as IoSchedulers
import org.greenrobot.eventbus.EventBus
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

object MediaUrlParser {

    /**
     * Assigned inside patternParsers' initializer, so it is ready before isSupportedUrl or
     * getParser can run. It is consulted only when allRules is false.
     */
    private lateinit var businessService: DiffBusinessService

    /**
     * Iterated in the order of the put calls: when several patterns match one URL, the one listed
     * first here wins.
     */
    private val patternParsers = object : LinkedHashMap<Pattern, ExtractorFactory>() {
        // The nine built-in rules are added first and diffRules are appended after them. Pattern
        // does not override equals, so an added rule never replaces a built-in one.
        init {
            // The leading (.*)? with DOTALL lets shared text, including newlines, come before the
            // URL, because matches() must cover the whole input.
            put(Pattern.compile("(.*)?https?://((www)|m)\\.facebook\\.com/.+/posts/.+", Pattern.DOTALL), PostParser())
            put(Pattern.compile("(.*)?https?://((www)|m)\\.facebook\\.com/groups/.+", Pattern.DOTALL), PostParser())
            put(Pattern.compile("(.*)?https?://((www)|m)\\.facebook\\.com/events/.+", Pattern.DOTALL), PostParser())
            put(
                Pattern.compile("(.*)?https?://((www)|m)\\.facebook\\.com/((.+/videos/.+)|(watch/\\?v=.+))", Pattern.DOTALL),
                FacebookExtractorFactory()
            )
            put(Pattern.compile("(.*)?https?://fb\\.watch/.+", Pattern.DOTALL), FacebookExtractorFactory())
            put(Pattern.compile("(.*)?https?://((www)|m)\\.facebook\\.com/story\\.php.+", Pattern.DOTALL), StoryParser())
            put(Pattern.compile("(.*)?https?://(www\\.)?instagram.com/(.*/)?(tv|p|reel)/.*", Pattern.DOTALL), ReelParser())
            put(Pattern.compile("(.*)?https?://(www\\.)?instagram.com/(.*/)?(stories)/.*", Pattern.DOTALL), StoriesParser())
            put(Pattern.compile("(.*)?https?://(www\\.)?instagram.com/s/.*", Pattern.DOTALL), HighlightParser())
            businessService = ARouter.getInstance().build("/home/business_supported").navigation() as DiffBusinessService
            businessService.diffRules?.let { putAll(it) }
        }
    }

    /**
     * Two threads cap how many parses run at once, for both parseWithRetry and enqueueEntity.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(2)

    /**
     * Keyed by the database row id, which DbInsertEmitter assigns.
     */
    val entitiesById = SparseArray<DownloadTask>()
    /**
     * Keyed by source URL, so a second task with the same URL replaces the first in this map only.
     */
    val entitiesByKey = EntityCache<String, DownloadTask>()

    @Synchronized
    private fun removeEntity(entity: DownloadTask) {
        entitiesById.remove(entity.index)
        entitiesByKey.remove(entity.sourceUrl)
    }

    @Synchronized
    private fun putEntity(entity: DownloadTask) {
        entitiesById.put(entity.index, entity)
        entitiesByKey.put(entity.sourceUrl, entity)
    }

    /**
     * Runs synchronously on first access to the object. Status 1 is set by enqueueEntity and
     * status 2 by parseEntity. Both become 4, the value recorded for non-timeout failures, but
     * only the in-memory field changes here.
     */
    init {
        val mediaDb = MediaDatabase.getInstance()
        for (task in mediaDb.parsingDao.allTasks) {
            if (task.status == 2 || task.status == 1) {
                task.status = 4
            }
            putEntity(task)
        }
    }

    /**
     * A pattern that matches but is rejected by isDiffable does not end the scan, so later
     * patterns can still accept the URL.
     */
    fun isSupportedUrl(url: String?, allRules: Boolean = true): Boolean {
        if (url == null) {
            return false
        }
        for ((pattern, extractor) in patternParsers) {
            if (pattern.matcher(url).matches()) {
                if (allRules || businessService.isDiffable(patternParsers[pattern])) {
                    return true
                }
            }
        }
        return false
    }

    fun getParser(url: String?, allRules: Boolean = true): ResourceDownloader? {
        if (url == null) {
            return null
        }
        for ((pattern, extractorFactory) in patternParsers) {
            if (pattern.matcher(url).matches()) {
                if (!allRules && !businessService.isDiffable(patternParsers[pattern])) {
                    continue
                }
                return extractorFactory.create(url)
            }
        }
        return null
    }

    private fun parseEntity(
        parser: ResourceDownloader?,
        mediaDb: MediaDatabase,
        parsingEntity: DownloadTask
    ): List<MediaItem>? {
        // A task removed by delete or by a finished parse is skipped here, and null makes the
        // callers emit no item or an empty list.
        synchronized(this) {
            // skip entities that are no longer registered
            if (entitiesById[parsingEntity.index] == null) {
                return null
            }
        }

        // Status 2 is persisted before the fetch.
        parsingEntity.persistStatus(2)
        try {
            val emitList = parser!!.fetchResourcesWithRetry()
            if (emitList != null) {
                for (mediaEntity in emitList) {
                    saveMediaEntity(mediaEntity)
                }
            }
            // Only the database row is deleted here. ListCompleteConsumer removes the in-memory
            // entry later, on the main thread.
            mediaDb.parsingDao.delete(parsingEntity)
            return emitList
        } catch (e: Exception) {
            // Timeouts are recorded as 3 and other failures as 4. The exception is rethrown so Rx
            // delivers it to ErrorReporter.
            parsingEntity.persistStatus(
                if (e is SocketTimeoutException) 3
                else 4
            )
            // isNetworkError is evaluated first, so its analytics logging happens for every parser
            // type.
            if (!isNetworkError(e) && parser is FacebookParser) {
                EventBus.getDefault().post(
                    ParseFailedEvent(
                        parser.urlWithoutScheme,
                        true,
                        "Facebook"
                    )
                )
            }
            throw e
        }
    }

    /**
     * For any exception outside the five network types, this also logs a "parse" analytics event
     * carrying the exception class name.
     */
    private fun isNetworkError(e: Throwable): Boolean {
        when (e) {
            is UnknownHostException,
            is ConnectException,
            is NoRouteToHostException,
            is HttpException,
            is SocketTimeoutException -> return true
        }

        val bundle = Bundle()
        bundle.putString("parse_exception", e::class.java.name)
        FirebaseAnalytics.getInstance(AppHolder.context).logEvent("parse", bundle)
        return false
    }

    /**
     * Unrecognised exceptions are wrapped in EmptyUrlException with the original as cause, and
     * they skip the event tracking and Firestore write. Recognised ones are returned unchanged
     * after being reported.
     */
    private fun decorateException(parser: ResourceDownloader, e: Throwable, url: String): Throwable {
        if (e !is ExtractorException
            && e !is PageParseException
            && e !is VideoParseException
            && e !is ContentNotFoundException
            && e !is MediaLimitException
            && e !is InstagramParseException
        ) {
            return EmptyUrlException(url, e)
        }

        // The name is folderName, plus "_CNE" or "_MLE" for those two exception types.
        var exceptionName = parser.folderName
        when (e) {
            is ContentNotFoundException -> exceptionName += "_CNE"
            is MediaLimitException -> exceptionName += "_MLE"
        }
        Logger2.log("decorateException:$exceptionName")
        AdTracker.trackEvent("pe_" + exceptionName)

        val db = FirebaseFirestore.getInstance()
        // With collectionPrefix 14, folderName "x" and a ContentNotFoundException, the collection
        // is "14_x_CNE", or "14_x_CNE_dev" when isDebug is set.
        db.collection(AppSettings.getCollectionPrefix().toString() + '_' + exceptionName + if (AppSettings.isDebug()) "_dev" else "")
            .add(HashMap<String, Any>().apply {
                // The stored document holds the URL, the epoch-millis time, the full stack trace
                // and the device's country code. The write is asynchronous, and both listeners
                // ignore its outcome.
                put("url", url)
                put("timestamp", System.currentTimeMillis())
                put("error", Log.getStackTraceString(e))
                put("locale", Locale.getDefault().country)
            }).addOnSuccessListener(SuccessLogger).addOnFailureListener(FailureLogger)
        return e
    }

    /**
     * The row is deleted on an io thread, and the task is then unregistered on the main thread. A
     * parse that already passed parseEntity's registration check keeps running.
     */
    fun delete(parsingEntity: DownloadTask) {
        Observable.create<Int>(DbDeleteEmitter(parsingEntity))
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainScheduler.mainThread())
            .subscribe(EntityRemoveConsumer(parsingEntity))
    }

    /**
     * Does nothing when no rule matches. No row is inserted, so the task must already be
     * registered; otherwise ParseEmitter completes without an item.
     */
    fun parseWithRetry(parsingEntity: DownloadTask) {
        val parser = getParser(parsingEntity.sourceUrl) ?: return
        parser.listener = parsingEntity
        val parseObservable: Observable<List<MediaItem>> =
            Observable.create(ParseEmitter(parser, parsingEntity))
                .subscribeOn(IoSchedulers.from(executor))
                .observeOn(MainScheduler.mainThread())
        subscribeParse(parser, parsingEntity, parseObservable)
    }

    /**
     * Status 1 is set before the insert, so the stored row carries it. The task is registered on
     * the main thread before the map step moves to the executor, so parseEntity's registration
     * check passes.
     */
    fun enqueueEntity(parser: ResourceDownloader, entity: DownloadTask) {
        parser.listener = entity
        entity.status = 1
        val mediaDb = MediaDatabase.getInstance()
        val observable = Observable.create<DownloadTask>(DbInsertEmitter(mediaDb, entity))
            .subscribeOn(IoSchedulers.io())
            .observeOn(MainScheduler.mainThread())
            .doOnNext(ParsedEntityHandler)
            .observeOn(IoSchedulers.from(executor))
            .map(EntityParseMapper(parser, mediaDb))
            .observeOn(MainScheduler.mainThread())
        subscribeParse(parser, entity, observable)
    }

    /**
     * A successful list unregisters the task. Errors are reported, and the subscribe consumer
     * itself does nothing.
     */
    private fun subscribeParse(parser: ResourceDownloader, entity: DownloadTask, observable: Observable<List<MediaItem>>) {
        observable.doOnNext(ListCompleteConsumer(entity)).subscribe(EmptyListConsumer,
            ErrorReporter(parser)
        )
    }

    /**
     * This runs on the parse thread. downloadId is set before the insert so the stored row holds
     * it. The download starts only when the insert returns a positive row id, and the tag lets
     * download callbacks find the item.
     */
    fun saveMediaEntity(mediaEntity: MediaItem) {
        val mediaDb = MediaDatabase.getInstance()
        val task = FileDownloader.getImpl().create(mediaEntity.url).setPath(mediaEntity.path)
        mediaEntity.downloadId = task.id
        val ids = mediaDb.mediaDao.insert(mediaEntity)
        if (ids[0] > 0) {
            mediaEntity.id = ids[0].toInt()
            task.setCallbackProgressMinInterval(100)
                .setTag(R.id.task_media, mediaEntity)
                .start()
        }
    }

    /**
     * The emitted 0 only triggers EntityRemoveConsumer, and the emitter never completes.
     */
    private class DbDeleteEmitter(private val entity: DownloadTask) : ObservableOnSubscribe<Int> {
        override fun subscribe(emitter: ObservableEmitter<Int>) {
            val parsingDao = MediaDatabase.getInstance().parsingDao
            parsingDao.delete(entity)
            emitter.onNext(0)
        }
    }

    /**
     * The row id becomes the task's index, which entitiesById is keyed by. Rx ignores the
     * onComplete that follows an onError.
     */
    private class DbInsertEmitter(private val mediaDb: MediaDatabase,
                                  private val entity: DownloadTask
    ) : ObservableOnSubscribe<DownloadTask> {
        override fun subscribe(emitter: ObservableEmitter<DownloadTask>) {
            val ids = mediaDb.parsingDao.insert(entity)
            if (ids[0] > 0) {
                entity.index = ids[0].toInt()
                emitter.onNext(entity)
            } else {
                emitter.onError(RuntimeException("Insert error!"))
            }
            emitter.onComplete()
        }
    }

    /**
     * A null result (an unregistered task) completes without an item, so ListCompleteConsumer does
     * not run on this path.
     */
    private class ParseEmitter(
        private val parser: ResourceDownloader,
        private val parsingEntity: DownloadTask
    ) : ObservableOnSubscribe<List<MediaItem>> {
        override fun subscribe(emitter: ObservableEmitter<List<MediaItem>>) {
            val mediaDb = MediaDatabase.getInstance()
            val parseList = parseEntity(parser, mediaDb, parsingEntity)
            if (parseList != null) {
                emitter.onNext(parseList)
            }
            emitter.onComplete()
        }
    }

    /**
     * RxJava's map cannot emit null, so null becomes an empty list, which still triggers
     * ListCompleteConsumer.
     */
    private class EntityParseMapper(private val parser: ResourceDownloader,
                                    private val mediaDb: MediaDatabase
    ) : Function<DownloadTask, List<MediaItem>> {
        override fun apply(parsingEntity: DownloadTask): List<MediaItem> {
            return parseEntity(parser, mediaDb, parsingEntity) ?: emptyList()
        }
    }

    /**
     * Runs on the main thread, between the insert and the parse.
     */
    private object ParsedEntityHandler : Consumer<DownloadTask> {
        override fun accept(parsingEntity: DownloadTask) {
            putEntity(parsingEntity)
            EventBus.getDefault().post(ListsChangedEvent())
            EventBus.getDefault().post(ParsingStartedEvent())
        }
    }

    private class EntityRemoveConsumer(private val entity: DownloadTask) : Consumer<Int> {
        override fun accept(integer: Int) {
            // This is the same monitor the @Synchronized methods use. It is reentrant, so
            // removeEntity can take it again.
            synchronized(MediaUrlParser) {
                removeEntity(entity)
                EventBus.getDefault().post(ListsChangedEvent())
            }
        }
    }

    private class ListCompleteConsumer(private val entity: DownloadTask) :
        Consumer<List<MediaItem>> {
        override fun accept(list: List<MediaItem>) {
            removeEntity(entity)
            EventBus.getDefault().post(ListsChangedEvent())
        }
    }

    private class ErrorReporter(private val parser: ResourceDownloader) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            val url = parser.urlWithoutScheme
            FirebaseCrashlytics.getInstance().setCustomKey("error_url", url)
            FirebaseCrashlytics.getInstance().recordException(
                decorateException(parser, throwable, url)
            )
        }
    }

    /**
     * The work is done in doOnNext, so this consumer only exists to satisfy subscribe.
     */
    private object EmptyListConsumer : Consumer<List<MediaItem>> {
        override fun accept(list: List<MediaItem>) {}
    }

    private object SuccessLogger : OnSuccessListener<DocumentReference> {
        override fun onSuccess(result: DocumentReference?) {}
    }

    private object FailureLogger : OnFailureListener {
        override fun onFailure(exception: Exception) {}
    }
}
