package com.dradarex

import android.net.Uri

/** Names the file of a media item. */
object FileNameResolver {
    /** The last segment of the link's path, else the folder name. */
    @JvmStatic
    fun resolveFileName(url: String?, folderName: String?): String {
        val segment = url?.let { Uri.parse(it).lastPathSegment }
        return if (segment.isNullOrEmpty()) folderName.orEmpty() else segment
    }

    /** The last segment of the link's path, given the type's suffix when it has no extension. */
    @JvmStatic
    fun getFileName(url: String?, type: Int): String {
        val segment = url?.let { Uri.parse(it).lastPathSegment }.orEmpty()
        return if (segment.contains('.')) segment else segment + FileExtensions.instance.getSuffixByType(type)
    }
}
