/*
 * Holds the stored state of one app download session and derives progress and disk-space needs
 * from it. In single-stream mode, bytes go into file. In dual-stream mode, file takes bytes up to
 * splitPosition and viceFile takes the rest, so totals add currentSize and the vice file's on-disk
 * length. Identity rests on pkg, version and ID. The nested converters map state and files to
 * strings and back.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.dao

import android.text.TextUtils
import com.meizu.flyme.appstore.appmanager.install.SessionState
import java.io.Closeable
import java.io.File
import kotlin.math.max

/**
 * Equality and hash use only pkg, version and ID, so two sessions that differ in progress or error
 * fields still compare equal.
 */
data class Session(var pkg: String, var version: Long, var ID: Int): Closeable {
    var name: String? = null
    var versionName: String? = null
    var backupUrls: List<String>? = null
    var url: String? = ""
    var checkContentLength: Long = 0L
    var checkMD5: String? = ""
    var checkUsageSize: Long = 0L
    var MD5: String? = ""
    var state: SessionState = SessionState.CREATED
    var type = 0
    var createdTime: Long = 0
    var file: File? = null
    /**
     * Zero means single-stream mode; a positive value is the byte offset where the vice file's
     * block begins.
     */
    var splitPosition: Long = 0
    var viceFile: File? = null
    var currentSize: Long = 0
    var totalSize: Long = 0
    var speed = 0
    var errorCode = 0
    var errorDes: String? = ""
    var errorMsg: String? = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Session) return false
        return pkg == other.pkg &&
                version == other.version &&
                ID == other.ID
    }

    override fun hashCode(): Int {
        var result = pkg.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + ID
        return result
    }

    /**
     * Backup URLs come first and url last, and the index wraps by modulo. With backups [a, b] and
     * url c, index 3 gives 3 % 3 = 0, which is a. With no URLs at all, the modulo by zero throws
     * ArithmeticException.
     */
    fun getNextUrl(index: Int): String {
        val urls = ArrayList<String>()
        backupUrls?.let {
            urls.addAll(it)
        }
        url?.let {
            urls.add(it)
        }
        return urls[index % urls.size]
    }

    /**
     * In single-stream mode splitPosition is 0, so this is always false there.
     */
    fun isPrimaryBlockFinished(): Boolean {
        return currentSize > 0 && currentSize == splitPosition
    }

    fun isViceBlockFinished(): Boolean {
        return viceFile?.exists() == true &&
                totalSize == (splitPosition + viceFile!!.length())
    }

    /**
     * When a usage size is known, the 50 MiB reserve is added to the remaining bytes. For example,
     * single-stream with checkUsageSize 200 and currentSize 50 gives 150 + 52428800. Without a
     * usage size it is simply totalSize minus currentSize.
     */
    val occupancySpace: Long
        get() = if (checkUsageSize > 0) {
            (max(
                if (isDualStreamMode) totalSize+viceFileTotalSize else checkUsageSize,
                checkUsageSize
            ) - if (isDualStreamMode) allDownloadedSize else currentSize) + OBLIGATE_SIZE
        } else {
            totalSize - currentSize
        }


    val isDualStreamMode: Boolean
        get() = splitPosition > 0

    val allDownloadedSize: Long
        get() = currentSize + viceFileSize

    /**
     * With totalSize 100 and splitPosition 60, the vice block spans 40 bytes.
     */
    val viceFileTotalSize: Long
        get() = if (isDualStreamMode) totalSize - splitPosition else 0L

    val viceFileSize: Long
        get() = viceFile?.run {
            if (exists()) {
                length()
            } else {
                0L
            }
        } ?: 0L

    fun clearError() {
        errorCode = 0
        errorMsg = ""
        errorDes = ""
    }

    /**
     * Counts both streams: 30 of 120 bytes gives 3000 / 120 = 25.
     */
    fun getProgress(): Int {
        return (if (allDownloadedSize > 0) {
            allDownloadedSize * 100 / totalSize
        } else {
            0L
        }).toInt()
    }

    fun isTerminated(): Boolean {
        return state.isTerminated()
    }

    fun isNewTask(): Boolean {
        return currentSize == 0L
    }

    fun needCheckContentLength(): Boolean = checkContentLength > 0

    fun needCheckMD5(): Boolean = !TextUtils.isEmpty(checkMD5)

    override fun toString(): String {
        return "Session{" +
                "appName='" + name + '\''.toString() +
                ", state=" + state +
                ", pkg='" + pkg + '\''.toString() +
                ", version=" + version +
                ", type=" + type +
                ", currentSize=" + currentSize +
                ", splitPos=" + splitPosition +
                ", viceSize=" + viceFileSize +
                ", totalSize=" + totalSize +
                ", speed=" + speed +
                ", errorCode=" + errorCode +
                ", errorDes='" + errorDes + '\''.toString() +
                ", errorMsg='" + errorMsg + '\''.toString() +
                ", ID='" + ID +
                ", cTime='" + createdTime +
                '}'.toString()
    }

    override fun close() {

    }

    class StatusConverter {
        fun toValue(state: SessionState): String {
            return state.name
        }

        /**
         * valueOf throws IllegalArgumentException for a name that matches no SessionState.
         */
        fun toStatus(status: String): SessionState {
            return SessionState.valueOf(status)
        }
    }

    /**
     * Maps a null file to an empty path, and an empty or null path back to null, so a missing file
     * survives a round trip.
     */
    class FileConverter {

        fun toValue(file: File?): String {
            return file?.absolutePath ?: ""
        }

        fun toFile(filePath: String?): File? {
            return filePath?.run {
                if (isNotEmpty())
                    File(this)
                else
                    null
            }
        }
    }

    companion object {

        /**
         * 50 × 1024 × 1024 = 52428800 bytes.
         */
        const val OBLIGATE_SIZE = 50 * 1024 * 1024
    }
}
