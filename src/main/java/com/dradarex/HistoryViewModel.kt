package com.dradarex

import androidx.core.util.forEach
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The two lists of the home screen's tabs, shared by its fragments: the links being parsed with the
 * media being downloaded, and the downloaded media under a header for each day. Rebuilt whenever the
 * parser or the download manager posts a change.
 */
class HistoryViewModel : ViewModel() {
    private val downloadList = MutableLiveData<List<Any>>()
    private val historyList = MutableLiveData<List<Any>>()
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    init {
        refresh()
        EventBus.getDefault().register(this)
    }

    fun getDownloadList(): LiveData<List<Any>> = downloadList

    fun getHistoryList(): LiveData<List<Any>> = historyList

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onListsChanged(event: ListsChangedEvent) {
        refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDownloaderChanged(event: EmptyHolder) {
        refresh()
    }

    /** Newest first in both lists. */
    private fun refresh() {
        val parsing = ArrayList<DownloadTask>()
        MediaUrlParser.entitiesById.forEach { _, task -> parsing.add(task) }
        parsing.sortByDescending { it.timestamp }
        val downloading = ArrayList<MediaItem>()
        MediaDownloadManager.downloadingMedia.forEach { _, media -> downloading.add(media) }
        downloading.sortByDescending { it.timestamp }
        downloadList.value = parsing + downloading

        val completed = ArrayList<MediaItem>()
        MediaDownloadManager.completedMedia.forEach { _, media -> completed.add(media) }
        completed.sortByDescending { it.timestamp }
        val history = ArrayList<Any>()
        var day: String? = null
        for (media in completed) {
            val mediaDay = dayFormat.format(Date(media.timestamp))
            if (mediaDay != day) {
                history.add(mediaDay)
                day = mediaDay
            }
            history.add(media)
        }
        historyList.value = history
    }

    override fun onCleared() {
        EventBus.getDefault().unregister(this)
    }
}
