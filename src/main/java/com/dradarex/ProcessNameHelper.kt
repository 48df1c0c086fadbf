/*
 * Finds and caches the name of the current process, mainly so isMainProcess can compare it with
 * the package name. getProcessName reads /proc/<pid>/cmdline, trims characters up to and including
 * space from both ends, and falls back to the ActivityManager list when reading fails. The cache
 * is a volatile field filled under a class lock with a second check.
 */
package com.dradarex

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException

object ProcessNameHelper {

    /**
     * An empty result is not treated as cached, so a later call tries again.
     */
    @Volatile
    private var cachedProcessName: String? = null

    @Suppress("NewApi")
    private fun findProcessNameByPid(context: Context, pid: Int): String {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Notice that running processes list is not guarantee
        val procInfoList: List<ActivityManager.RunningAppProcessInfo>? = am.runningAppProcesses
        if (procInfoList != null) {
            for (info in procInfoList) {
                if (info.pid == pid) {
                    return info.processName
                }
            }
        }
        return ""
    }

    fun getProcessName(): String {
        if (cachedProcessName.isNullOrEmpty()) {
            synchronized(ProcessNameHelper::class.java) {
                if (cachedProcessName.isNullOrEmpty()) {
                    // Try better way but my not succeed
                    var bufferedReader: BufferedReader? = null
                    try {
                        val file: File = File("/proc/" + Process.myPid() + "/cmdline")
                        bufferedReader = BufferedReader(FileReader(file))
                        // A null line from an empty file fails the non-null assignment and takes
                        // the fallback path below.
                        val processName: String = bufferedReader.readLine()
                        var i: Int = 0
                        var j: Int = processName.length - 1
                        var found: Boolean = false
                        while (i <= j) {
                            val char: Char = if (found) processName[j] else processName[i]
                            val empty: Boolean = char <= ' '
                            if (found) {
                                if (!empty) {
                                    break
                                }
                                j--
                            } else {
                                if (empty) {
                                    i++
                                } else {
                                    found = true
                                }
                            }
                        }
                        cachedProcessName = processName.subSequence(i, j + 1).toString()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        cachedProcessName = findProcessNameByPid(AppHolder.instance.getContext(), Process.myPid())
                    } finally {
                        try {
                            bufferedReader?.close()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        return cachedProcessName ?: ""
    }

    /**
     * True only when the trimmed process name equals the package name exactly, so secondary
     * processes named like "pkg:worker" return false.
     */
    fun isMainProcess(): Boolean = AppSettings.getPackageName().equals(getProcessName())
}
